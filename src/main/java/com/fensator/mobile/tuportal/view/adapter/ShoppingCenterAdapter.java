/*
 * Shows shopping centres as rows with an image, a name and a city, using a holder cached in each
 * row's tag. The adapter is tied to a ShoppingCenterFragment, which supplies the inflater through
 * its activity and the screen metrics used to size each image. On every bind the image is resized
 * from fixed reference sizes scaled by the screen width.
 */
package com.fensator.mobile.tuportal.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.ShoppingCenter;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.fragment.ShoppingCenterFragment;

import java.util.List;

/**
 * Adapter customizado para la lista de centro comerciales
 *
 */
public class ShoppingCenterAdapter extends BaseAdapter {

    private List<ShoppingCenter> shoppingCenters;
    /**
     * The fragment is held instead of a Context. Its activity provides the inflater, and its
     * resources provide the display width.
     */
    private ShoppingCenterFragment context;
    private LayoutInflater mInflater;

    public ShoppingCenterAdapter(ShoppingCenterFragment context, List<ShoppingCenter> list) {
        this.shoppingCenters = list;
        this.context = context;
        mInflater = (LayoutInflater) context.getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return shoppingCenters.size();
    }

    public Object getItem(int i) {
        return shoppingCenters.get(i);
    }

    /**
     * The id is the centre's server id rather than the position.
     */
    public long getItemId(int i) {
        return shoppingCenters.get(i).getServerId();
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder viewHolder;
        // A recycled row is reused only if it carries a ViewHolder; otherwise the layout is
        // inflated without a parent and its views are cached.
        if (view != null && view.getTag() != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_shopping_center, null);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.shopping_center_image);
            viewHolder.nameTextView = (TextView) view.findViewById(R.id.shopping_center_name);
            viewHolder.cityTextView = (TextView) view.findViewById(R.id.shopping_center_city);
            view.setTag(viewHolder);
        }

        ShoppingCenter shoppingCenter = shoppingCenters.get(i);

        viewHolder.imageView.setImageResource(R.drawable.ic_action_picture);
        Utils.loadImageFromUrlInto(RestMetaData.REST_IMAGES_NETWORK_URL, shoppingCenter.getImage(), viewHolder.imageView);

        viewHolder.nameTextView.setText(shoppingCenter.getName());
        viewHolder.cityTextView.setText(shoppingCenter.getCity());

        // Medidas de referencia en px para redimensionar la imagen
        final int rounedWidthDpi = 200;
        final int height = 150;
        final int width = 120;

        // The width ratio is the screen width in pixels over 200, e.g. 1080 px gives 5.4.
        double widthProportion = context.getResources().getDisplayMetrics().widthPixels / (double) rounedWidthDpi;
        // Only the fractional part of the ratio, plus 1, scales the 150×120 reference, so the
        // factor stays in [1, 2): 5.4 gives 1.4, so 210×168, and exactly 800 px gives 4.0, so
        // 150×120.
        int newHeight = (int) (height * (widthProportion - Math.floor(widthProportion) + 1));
        int newWidth = (int) (width * (widthProportion - Math.floor(widthProportion) + 1));

        ViewGroup.LayoutParams lp = viewHolder.imageView.getLayoutParams();
        lp.height = newHeight;
        lp.width = newWidth;

        viewHolder.imageView.setLayoutParams(lp);

        // Visibility is forced on for every bound row, whatever state the recycled view had.
        view.setVisibility(View.VISIBLE);
        return view;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView nameTextView;
        TextView cityTextView;
    }
}
