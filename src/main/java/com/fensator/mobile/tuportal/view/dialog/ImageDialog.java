/*
 * Shows a bitmap in a dialog with a close button and an optional remove button, scaled to a size
 * that ImageUtils picks. The caller sets the bitmap. For removal, it also sets a listener and the
 * shopping-cart item; pressing remove passes that item to the listener and then dismisses. A null
 * bitmap becomes a 1×1 ARGB bitmap, so the scaling step always has input.
 */
package com.fensator.mobile.tuportal.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.ShoppingCartItem;
import com.fensator.mobile.tuportal.utils.ImageUtils;

public class ImageDialog extends DialogFragment {
	
	/**
	 * Implemented by callers that can delete the shown item; setting one is what makes the remove
	 * button visible.
	 */
	public static interface ImageDialogListener {
		void onItemDelete(ShoppingCartItem shoppingCartItem);
	}
	
	private Bitmap bitmap = null;
	private ShoppingCartItem shoppingCartItem;
	private ImageDialogListener listener;
	/**
	 * Target width at index 0 and height at index 1 for the displayed bitmap.
	 */
	private int[] dimes;
	
	public static ImageDialog create() {
		return new ImageDialog();
	}
	
	public void setListener(ImageDialogListener listener) {
		this.listener = listener;
	}
	
	public void setShoppingCartItem(ShoppingCartItem shoppingCartItem) {
		this.shoppingCartItem = shoppingCartItem;
	}
	
	public void setBitmap(Bitmap bitmap){
		if(bitmap!=null)
			this.bitmap = bitmap;
		else
			this.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Retaining the instance keeps the bitmap, item and listener across activity recreation;
        // after this method runs, the bitmap field holds the scaled copy.
        setRetainInstance(true);  
        // Covers a dialog that is shown without setBitmap ever being called.
        if(bitmap ==null)
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_image, null, false);
        
        dimes = ImageUtils.defineImageSizes(getActivity(), bitmap);
        
		// With filtering off, scaling samples the nearest pixels instead of blending them.
		bitmap = Bitmap.createScaledBitmap(bitmap, dimes[0], dimes[1], false);
        
        ImageView imageView = (ImageView)v.findViewById(R.id.dialog_ad_big);
        imageView.setImageBitmap(bitmap);
        
        final ImageView closeButton = (ImageView) v.findViewById(R.id.dialog_image_close);
        final ImageView removeButton = (ImageView) v.findViewById(R.id.dialog_image_remove);
        // Remove shows only for a caller that handles it, such as the shopping list.
        removeButton.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        
        closeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        // This can only be tapped when a listener was set, because the button is gone otherwise.
        removeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				listener.onItemDelete(shoppingCartItem);
				dismiss();
			}
		});
        
        builder.setView(v);

        Dialog dialog = builder.create();
        // Tapping outside the dialog closes it, just as the close button does.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
