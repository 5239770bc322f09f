package com.vellerex.intrudercatcher.ui.main;

import android.view.View;

import androidx.fragment.app.Fragment;

// Base of the app's fragments: each looks up its views in initViews.
public abstract class BaseFragment extends Fragment {
    protected abstract void initViews(View view);
}
