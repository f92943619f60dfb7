/*
 * Placeholder screen that shows an image and a message when a list has nothing to display. It also
 * remembers the class of the fragment it stands in for. create packs the drawable id, the text and
 * that class name into the arguments, and onCreateView reads them back. isFromFragment compares a
 * class against the stored name, so callers can check which fragment produced it.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensator.mobile.tuportal.R;

public class EmptyListFragment extends Fragment {

    private static final String EXTRA_BACK_TARGET = "back_target";
    private static final String EXTRA_DESCRIPTION = "description";
    private static final String EXTRA_IMAGE_RES = "image_res";

    private int imageRes;
    private String description;
    private String lastFragment;

    @Deprecated
    public EmptyListFragment() {
    }

    public static EmptyListFragment create(int imageRes, String description, Class<? extends Fragment> lastFragment) {
        EmptyListFragment fragment = new EmptyListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_DESCRIPTION, description);
        args.putInt(EXTRA_IMAGE_RES, imageRes);
        // Only the class name is stored, since a Class object cannot go into the Bundle directly.
        args.putString(EXTRA_BACK_TARGET, lastFragment.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_empty_list, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.empty_list_imageView);
        TextView textView = (TextView) rootView.findViewById(R.id.empty_list_textView);
        Bundle args = getArguments();
        if (args != null) {
            imageRes = args.getInt(EXTRA_IMAGE_RES, 0);
            description = args.getString(EXTRA_DESCRIPTION, "");
            // With arguments present but no target, the name becomes NONE, which matches no real
            // class.
            lastFragment = args.getString(EXTRA_BACK_TARGET, "NONE");
        }

        // The default of 0 skips setImageResource, so the layout's own image stays.
        if (imageRes > 0) {
            imageView.setImageResource(imageRes);
        }
        textView.setText(description);


        return rootView;
    }

    public boolean isFromFragment(Class<? extends Fragment> clazz) {
        // Without arguments, lastFragment stays null and equals returns false for any class.
        return clazz.getName().equals(lastFragment);
    }
}
