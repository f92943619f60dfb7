/*
 * Displays one leaflet page in a CropImageView inside a retained fragment. The page string travels
 * in the arguments bundle written by newInstance and is read back in onCreate. A host can register
 * a click listener on the image once the view exists. It can also register a listener for
 * horizontal scroll limits, which is notified as soon as it is set.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.cropper.CropImageView;
import com.fensator.mobile.tuportal.R;

public class LeafletPageFragment extends Fragment {
    /**
     * Null until onCreateView runs; setOnSingleClickListener depends on that.
     */
    public CropImageView leafletPageImage;
    private static final String EXTRA_PAGE = "EXTRA_LEFLET_PAGE";
    private String page = "";
    private Bitmap image;

    private OnHorizontalPositionChangedListener listener;

    private Handler handler = new Handler();

    @Deprecated
    public LeafletPageFragment() {

    }

    public static LeafletPageFragment create() {
        // With arguments, as onCreate reads them; the page stays empty.
        return newInstance("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() has a value only for instances built by newInstance or create; the plain
        // constructor sets none.
        page = getArguments().getString(EXTRA_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leaflet_page, container, false);
        // Keeps this instance, with fields such as page and listener, across configuration changes
        // of the activity.
        setRetainInstance(true);
        leafletPageImage = (CropImageView) rootView.findViewById(R.id.image_view_pager_image);
        return rootView;
    }

    public void onPositionChanged() {
        if(isAdded()){
        }
        if(listener != null){
            // Always reports that scrolling is possible in both directions.
            listener.onPositionChanged(true, true);
        }
    }

    private boolean isTouchingRightBorder(float right, int viewRight) {
        // Allows 5 pixels of slack: with viewRight at 1080, a right edge of 1084 counts as
        // touching and 1085 does not.
        return right < viewRight + 5;
    }

    private boolean isTouchingLeftBorder(float left) {
        // Same 5-pixel slack: a left of -4 counts as touching and -5 does not.
        return left > -5;
    }

    public void setOnHorizontalPositionChangedListener(
            OnHorizontalPositionChangedListener listener) {
        this.listener = listener;
        // The new listener gets a callback at once instead of waiting for the next position
        // change.
        onPositionChanged();
    }

    public void setOnSingleClickListener(View.OnClickListener onClickListener) {
        // If this is called before onCreateView, the click listener is dropped without notice.
        if (leafletPageImage != null) {
            leafletPageImage.setOnClickListener(onClickListener);
        }
    }

    public interface OnHorizontalPositionChangedListener {
        /**
         * This method is called by fragment if horizontal position changed. It informs listener about ability to continue horizontal scrolling.
         *
         * @param left  true if scrolling to the left is still possible
         * @param right true if scrolling to the right is still possible
         */
        public void onPositionChanged(boolean left, boolean right);
    }

    public static final LeafletPageFragment newInstance(String page) {
        LeafletPageFragment f = new LeafletPageFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_PAGE, page);
        f.setArguments(bdl);
        return f;
    }
}
