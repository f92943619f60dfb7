/*
 * Shows a grid of images, given as file paths, in a titled dialog with a close button.
 * setBitmapPaths must be called before the dialog is created. It supplies the paths, a click
 * listener and a context, and onCreateDialog hands all three to a new ImagePickerAdapter for the
 * grid.
 */
package com.fensator.mobile.tuportal.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.fensator.mobile.tuportal.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerDialog extends DialogFragment {
	
	private Context context;
	private View.OnClickListener onClickListener;
	private GridView gridView; 
	private ImagePickerAdapter adapter;
	/**
	 * Starts as an empty list, so a dialog shown without setBitmapPaths gives the adapter no paths
	 * instead of null.
	 */
	private List<String> bitmapPaths = new ArrayList<String>();
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Retained so the paths, listener and context from setBitmapPaths survive activity
		// recreation.
		setRetainInstance(true); 
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_image_picker, null, false);
        gridView = (GridView)v.findViewById(R.id.image_picker_gridview);
        adapter = new ImagePickerAdapter(bitmapPaths,onClickListener,context);
        gridView.setAdapter(adapter);
        
        builder.setView(v);
        builder.setTitle("Wybierz zdj\u0119cie:");
        ImageView closeImageView = (ImageView) v.findViewById(R.id.image_picker_close);
        final Dialog dialog = builder.create();
        
        closeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes through the Dialog object captured above rather than through the
				// fragment's dismiss().
				dialog.dismiss();
			}
		});
        
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
	
	public void setBitmapPaths(List<String> bitmapPaths, View.OnClickListener onClickListener, Context context){
		this.bitmapPaths = bitmapPaths;
		this.onClickListener = onClickListener;
		this.context = context;
	}

}
