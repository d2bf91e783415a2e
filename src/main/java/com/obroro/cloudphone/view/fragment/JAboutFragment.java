/*
 * Inflates the About tab's layout and keeps no state, so each getInstance call returns a fresh
 * fragment with no arguments.
 */
package com.obroro.cloudphone.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obroro.cloudphone.R;

/**
 * About tab: its button calls JMainActivity.clickAbout, which opens JAboutActivity.
 */
public class JAboutFragment extends Fragment {

    public static JAboutFragment getInstance() {
        return new JAboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
