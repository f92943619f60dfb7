package com.fensator.mobile.tuportal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.DrawerItem;
import com.fensator.mobile.tuportal.model.DrawerSection;
import com.fensator.mobile.tuportal.view.adapter.NavDrawerListAdapter;
import com.fensator.mobile.tuportal.view.component.PhotoViewPager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewClassesTest {

    @Test
    public void drawerShowsTheThreeSectionsWithAllTheirItems() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        int[][] arrays = {{R.array.main_menu_icons, R.array.main_menu_items},
                {R.array.categories_menu_icons, R.array.categories_menu_items},
                {R.array.preferences_menu_icons, R.array.preferences_menu_items}};
        DrawerSection[] sections = DrawerSection.values();
        for (int i = 0; i < 3; i++) {
            TypedArray icons = res.obtainTypedArray(arrays[i][0]);
            sections[i].setItems(icons, res.getStringArray(arrays[i][1]));
            icons.recycle();
        }
        // a server category goes before the static "downloaded" item, as MainActivity adds it
        DrawerSection.CATEGORIES.addItems(Collections.singletonList(new DrawerItem(0, 7, "Elektronika", 3, "7.png")));

        NavDrawerListAdapter adapter = new NavDrawerListAdapter(context, Arrays.asList(sections));
        ExpandableListView list = new ExpandableListView(context);
        assertEquals(3, adapter.getGroupCount());
        for (int g = 0; g < 3; g++) {
            View group = adapter.getGroupView(g, true, null, list);
            assertEquals(context.getString(sections[g].getTitleResource()),
                    ((TextView) group.findViewById(R.id.drawer_group_title)).getText().toString());
            String[] titles = res.getStringArray(arrays[g][1]);
            if (g == 1) {
                titles = new String[]{"Elektronika", titles[0]};
            }
            assertEquals(titles.length, adapter.getChildrenCount(g));
            for (int c = 0; c < titles.length; c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                assertEquals(View.VISIBLE, row.getVisibility());
                assertEquals(titles[c], ((TextView) row.findViewById(R.id.drawer_item_title)).getText().toString());
                if (!adapter.getChild(g, c).isCategory()) {
                    assertNotNull(((ImageView) row.findViewById(R.id.drawer_item_icon)).getDrawable());
                }
            }
        }
    }

    @Test
    public void lockedPagerIgnoresSwipes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoViewPager pager = new PhotoViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();

        pager.setLocked(true);
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());

        pager.setLocked(false);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        int w = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
