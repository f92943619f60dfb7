/*
 * Three fixed drawer sections, each with a title string resource and a mutable item list. Because
 * enum constants are single instances, these lists are process-wide state shared by every caller.
 */
package com.fensator.mobile.tuportal.model;

import android.content.res.TypedArray;

import com.fensator.mobile.tuportal.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public enum DrawerSection {

    MAIN_MENU(R.string.main_menu),
    CATEGORIES(R.string.categories_menu),
    PREFERENCES(R.string.preferences_menu);


    private List<DrawerItem> items = new ArrayList<>();
    private int titleResource;

    DrawerSection(int titleResource){
        this.titleResource = titleResource;
    }

    public List<DrawerItem> getItems(){
        return items;
    }

    public int getSize(){
        return items.size();
    }

    public void setItems(List<DrawerItem> items){
        // Stores the caller's list itself, so later changes to that list show here.
        this.items = items;
    }

    public int getTitleResource() {
        return titleResource;
    }

    public DrawerItem getItem(int index) {
        return items.get(index);
    }

    public void addItems(TypedArray icons, String[] titles) {
        for (int i = 0; i < titles.length; i++) {
            // getResourceId falls back to 0 when entry i is not a resource. Such an item then
            // counts as a category and is dropped by removeCategories.
            items.add(new DrawerItem(titles[i], icons.getResourceId(i, 0)));
        }
    }

    public void addItems(List<DrawerItem> drawerItemListWithLeaflets) {
        // Inserts at the front, ahead of the existing items.
        items.addAll(0, drawerItemListWithLeaflets);
    }

    public void removeCategories() {

        // Removes through the iterator, which a for-each loop could not do without a
        // ConcurrentModificationException.
        Iterator<DrawerItem> iterator = items.iterator();

        while (iterator.hasNext()) {

            DrawerItem item = iterator.next();

            if (item.isCategory()) {
                iterator.remove();
            }

        }

    }

    public void setItems(TypedArray icons, String[] titles) {

        items.clear();

        addItems(icons, titles);
    }
}
