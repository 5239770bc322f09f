package com.vellerex.intrudercatcher.common_interface;

import androidx.fragment.app.Fragment;

// What a hosted fragment asks of its activity.
public interface OnFragmentInteractionListener {
    void changeToolBarTitle(String title);

    void showProgressIndicator(boolean isToShowProgress, String message);

    void replaceFragment(Fragment fragment);
}
