/*
 * Inflates the help tab for the released apps and wires its open_apps_page button to start
 * EvvelioApp from the hosting activity.
 */
package com.evvelio.synthdumptrialver;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Help tab: the released apps, with a button that opens their web page in EvvelioApp.
 */
public class AppFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_app, container, false);
        view.findViewById(R.id.open_apps_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EvvelioApp.class));
            }
        });
        return view;
    }
}
