/*
 * Inflates the app-lock layout and fills its RecyclerView with an AppAdapter laid out as a
 * vertical linear list. The views are wired once for each created view, inside onCreateView.
 */
package com.vellerex.intrudercatcher.ui.main.Applock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.ui.main.Applock.adapter.AppAdapter;
import com.vellerex.intrudercatcher.ui.main.BaseFragment;

// The app-lock tab: the installed apps by category, each locked or unlocked with a tap.
public class ApplockFragment extends BaseFragment {

    public static ApplockFragment newInstance() {
        return new ApplockFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false means the view is not attached here; the fragment machinery adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_applock, container, false);
        initViews(view);
        return view;
    }

    @Override
    protected void initViews(View view) {
        RecyclerView rv_apps = view.findViewById(R.id.rv_apps);
        rv_apps.setLayoutManager(new LinearLayoutManager(getActivity()));
        // getActivity is non-null at this point, because the fragment is already attached while
        // its view is being created.
        rv_apps.setAdapter(new AppAdapter(getActivity(), getActivity()));
    }
}
