/*
 * Supplies the user-guide help tab, the page the help screen shows first, by inflating
 * fragment_user_guide with no listeners or state.
 */
package com.evvelio.synthdumptrialver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Help tab: a short guide to the app.
 */
public class UserGuideFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_guide, container, false);
    }
}
