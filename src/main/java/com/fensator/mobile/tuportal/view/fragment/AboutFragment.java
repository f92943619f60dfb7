/*
 * Inflates the about screen and fills its version label with the versionName that the package
 * manager reports for the app's own package.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensator.mobile.tuportal.R;
import com.velnoza.androidlogger.Logger;

/**
 * Static screen about the app, with the installed version.
 */
public class AboutFragment extends Fragment {
    /**
     * The framework needs a public no-argument constructor to re-create the fragment; callers use
     * create() instead.
     */
    @Deprecated
    public AboutFragment() {
        super();
    }

    public static AboutFragment create() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        TextView version = (TextView) rootView.findViewById(R.id.about_version);
        try {
            version.setText(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed lookup the label keeps its layout text, and the error is only logged at
            // debug level.
            Logger.debug(e);
        }
        return rootView;
    }
}
