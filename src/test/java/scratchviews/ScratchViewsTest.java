package scratchviews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.view.component.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchViewsTest {
    @Test
    public void crop() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(a);
        CropImageView c = new CropImageView(a);
        root.addView(c, 400, 200);
        a.setContentView(root);
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 100; y++) b.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
        c.setImageBitmap(b);
        View ov = c.findViewById(R.id.CropOverlayView);
        assertEquals(View.GONE, ov.getVisibility());
        ov.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("display " + c.getImageView().getDisplayRect() + " ov " + ov.getWidth() + "x" + ov.getHeight());
        Bitmap r = c.getCroppedImage();
        System.out.println("crop " + r.getWidth() + "x" + r.getHeight() + " " + Integer.toHexString(r.getPixel(10, 10)) + " " + Integer.toHexString(r.getPixel(90, 40)));
        c.getImageView().setZoomable2(false);
        c.clear();
        try { c.getCroppedImage(); fail(); } catch (NullPointerException e) { }
    }

    @Test
    public void footer() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        GridViewWithHeaderAndFooter g = new GridViewWithHeaderAndFooter(a);
        g.setNumColumns(2);
        g.setPadding(10, 10, 10, 10);
        TextView footer = new TextView(a);
        footer.setText("FOOTER");
        g.addFooterView(footer, null, false);
        ArrayAdapter<String> ad = new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, new java.util.ArrayList<>(java.util.Arrays.asList("a", "b", "c")));
        g.setAdapter(ad);
        a.setContentView(g);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("grid " + g.getWidth() + " count " + g.getCount() + " children " + g.getChildCount());
        View fc = (View) footer.getParent();
        System.out.println("footer container " + fc.getLeft() + "," + fc.getTop() + " " + fc.getWidth() + "x" + fc.getHeight() + " footer " + footer.getWidth() + " shown " + footer.isShown());
        System.out.println("item2 bottom " + g.getChildAt(2).getBottom());
        ad.add("d"); ad.add("e");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after add count " + g.getCount() + " footer top " + ((View) footer.getParent()).getTop() + " attached " + (footer.getParent().getParent() == g));
        footer.setVisibility(View.GONE);
        g.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("gone container h " + ((View) footer.getParent()).getHeight());
    }
}
