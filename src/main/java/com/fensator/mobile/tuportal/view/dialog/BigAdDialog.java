/*
 * Shows an advertisement image in a borderless alert dialog. Before showing it, the caller sets
 * the bitmap and a string array; element 2 is treated as a link and element 0 as a numeric id. If
 * the link passes the checks, tapping the image reports the click to the server in the background
 * and opens the link in a browser. Otherwise tapping shows a short toast. On start, the dialog's
 * title divider is tinted red if the theme has one.
 */
package com.fensator.mobile.tuportal.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.repository.api.asynctask.NotifyServerAdClickedAsyncTask;

public class BigAdDialog extends DialogFragment{
	
	private Bitmap bitmap = null;
	String[] adData;
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	
	public void setAdData(String[] adData){
		this.adData = adData;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogNoBorder);

        // Retaining the instance keeps the bitmap and array from the setters across activity
        // recreation, since neither is stored in the arguments bundle.
        setRetainInstance(true);  
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_big_ad, null, false);

        ImageView imageView = (ImageView)v.findViewById(R.id.dialog_ad_big);
        imageView.setImageBitmap(bitmap);
        
        if(adData != null && adData.length > 2 && !adData[2].equals("")){
	        if(!adData[2].startsWith("http://") && !adData[2].startsWith("https://")){
				adData[2] = "http://" + adData[2];
			}
	         if(URLUtil.isValidUrl(adData[2])){
	 	        if(adData[2].length()>8){
	 		         imageView.setOnClickListener(new View.OnClickListener() {
	 					
	 		     	@Override
	 		     	public void onClick(View v) {
	 		        	NotifyServerAdClickedAsyncTask notify = new NotifyServerAdClickedAsyncTask(getActivity());
	 		 			// adData[0] must parse as a long, or the tap throws NumberFormatException
	 		 			// before the browser opens.
	 		 			notify.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,Long.parseLong(adData[0]));
	 					 
	 					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData[2]));
	 					startActivity(browserIntent);
	 		     	}
	 		     });
	 	        }
	     }
        }
         
        // setOnClickListener makes a view clickable, so the ImageView is still unclickable here
        // only when no link handler was attached.
        if(!imageView.isClickable()){
	         imageView.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), "Brak \u0142\u0105cza do strony!", Toast.LENGTH_SHORT).show();
				}
			});
        }
        
        builder.setView(v);
        builder.setTitle("Tropiciel Okazji Poleca");

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Now update the divider color
        Resources res = getResources();
        int color = res.getColor(R.color.red);
        // getIdentifier looks up the platform's own divider id at run time; if no such view
        // exists, the null check leaves the dialog unchanged.
        int titleDividerId = res.getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(titleDividerId);
        if (titleDivider != null)
            titleDivider.setBackgroundColor(color);
    }

}
