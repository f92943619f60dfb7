/*
 * Shows one leaflet element: its thumbnail, name and price, plus buttons to close, add it to the
 * shopping cart, share the image and open the shop link. The caller sets the leaflet, and usually
 * the element, before showing. The thumbnail loads from a copy on external storage and falls back
 * to the server; tapping it opens ImageDialog when the image is large enough. A cart entry may
 * need the leaflet's description, which is fetched by network id. The add tap and that fetch
 * therefore meet through the sem gate before the item is written to the database.
 */
package com.fensator.mobile.tuportal.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.LeafletElement;
import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetImageFromPathAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetNetworkAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.NotifyServerPinUrlClicked;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.repository.database.LeafletElementTable;
import com.fensator.mobile.tuportal.utils.LeafletUtils;
import com.fensator.mobile.tuportal.utils.Toaster;
import com.fensator.mobile.tuportal.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeafletItemDialog extends DialogFragment {
	
	private Leaflet leaflet;
	private LeafletElement leafletElement;
	private View v;
	private ImageView thumbnail, addToCart;
	/**
	 * Two-party gate between the add tap and the description fetch: 0 means neither has arrived, 1
	 * means one has. Whichever arrives second writes the cart item. Example: the fetch returns
	 * first and sets 1, so a later tap adds; or the tap comes first and sets 1, so the fetch
	 * result adds.
	 */
	private int sem = 0;
	
	public LeafletItemDialog() {
	}
	
	public void setLeaflet(Leaflet leaflet){
		this.leaflet = leaflet;
	}
	
	public void setLeafletElement(LeafletElement leafletElement){
		this.leafletElement = leafletElement;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        setRetainInstance(true);  
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        v = inflater.inflate(R.layout.dialog_leaflet_item, null, false);
        
        // A stored row for this element marks it as already in the cart, and its presence decides
        // whether the add button is enabled.
        LeafletElement e = null;
        
        if(leafletElement!=null)
        	e = LeafletElementTable.getLeafletElementByServId(getActivity(), leafletElement.getServId());
              
        thumbnail = (ImageView)v.findViewById(R.id.dialog_leaflet_item_image);
        // Copied to a final local so the asynchronous callbacks below can reach it.
        final Leaflet leaflet = this.leaflet;
        // A missing or empty description triggers a fetch of the name by network id; otherwise the
        // gate opens at once, so a tap adds directly.
        if(leaflet.getDescription() == null || TextUtils.isEmpty(leaflet.getDescription())){
		    GetNetworkAsyncTask task = new GetNetworkAsyncTask(getActivity());
		    task.setListener(new AsyncTaskListener<Retailers>() {

				@Override
				public void onSuccess(Retailers object, JSONObject jsonObject,
						JSONArray jsonArray) {
					// The fetched name becomes the leaflet's description before the gated database
					// write reads the leaflet.
					String name=JSONParser.getString(jsonObject, "name");
					leaflet.setDescription(name);
					if(sem == 1)
				        LeafletUtils.addShoppingCartItemToDatabase(getActivity(), leaflet, leafletElement);
					else
						sem=1;
				}

				@Override
				public void onFailed(int status, String message) {
					// Without the network name the gate still opens, so an add tap is not lost.
					if(sem == 1)
				        LeafletUtils.addShoppingCartItemToDatabase(getActivity(), leaflet, leafletElement);
					else
						sem=1;
				}
			});
            
        	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,leaflet.getNetworkId()+"");
        	
        }else{
        	sem = 1;
        }
        
        // Handles the result of the local image load; it is also called directly when storage is
        // not mounted.
        GetImageFromPathAsyncTask.BitmapLoaderListener listener = new GetImageFromPathAsyncTask.BitmapLoaderListener() {
			
			@Override
			public void onSuccess(final Bitmap bitmap, ImageView imageView) {
				if(bitmap!=null){
					thumbnail.setImageBitmap(bitmap);
		            
		            thumbnail.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The enlarge threshold is an area: if 200 dp is 400 px, the limit is
							// 160,000 pixels, so a 500×300 bitmap (150,000) only shows a toast.
							int size = Utils.dpToPx(getActivity(), 200);
								
							if(bitmap.getWidth()*bitmap.getHeight() > size*size){
								ImageDialog imageDialog = new ImageDialog();
								imageDialog.setBitmap(bitmap);
								imageDialog.show(getFragmentManager(), "image");
							}else{
								Toaster.showNoBiggerImageAvailable(getActivity());
							}
						}
					});
				}
			}
			
			@Override
			public void onFailed(int status, String message) {
				
				// Fallback when the local copy cannot be read: the image loads from the server,
				// and the enlarge threshold is 150 dp. Without an element there is no image.
				if (leafletElement == null) return;
				ImageLoader.getInstance().displayImage(RestMetaData.REST_IMAGES_PAGE_URL+leafletElement.getImageUrl(), thumbnail);
	            thumbnail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Read from the view at tap time because ImageLoader fills it
						// asynchronously; the cast needs the view to hold a BitmapDrawable.
						Bitmap bitmap = ((BitmapDrawable)thumbnail.getDrawable()).getBitmap();
						int size = Utils.dpToPx(getActivity(), 150);
						
						if(bitmap!=null && bitmap.getWidth()*bitmap.getHeight() > size*size){
			            	ImageDialog imageDialog = new ImageDialog();
							imageDialog.setBitmap(bitmap);
			    			imageDialog.show(getFragmentManager(), "image");
						}
					}
				});
			}
		};
			
		// Without mounted external storage there is no local copy to read, so the server fallback
		// runs synchronously here.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			listener.onFailed(1, null);
		} else {
			// With no element, nothing is loaded here and onFailed returns early, so the thumbnail
			// keeps whatever the layout sets.
			if(leafletElement!=null){
				GetImageFromPathAsyncTask getImageFromSdcardAsyncTask = new GetImageFromPathAsyncTask(listener);
				// Looks in images/shopping_cart_items, the same relative folder the add-to-cart
				// handler passes when it saves the element's image.
				getImageFromSdcardAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,Utils.getAppDataPath(getActivity()) + "/" + "images/shopping_cart_items/" + leafletElement.getImageUrl());		  	
		    }
		}
		
		
        ImageView close = (ImageView)v.findViewById(R.id.dialog_leaflet_item_close);
        close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        addToCart = (ImageView)v.findViewById(R.id.dialog_leaflet_item_add_to_shoppingcart);
        
        // Add is offered only when the element is not yet stored in the database.
        if(e == null){
        	addToCart.setEnabled(true);
        	addToCart.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			// Disabled straight away, because a second tap would otherwise find the gate
        			// at 1 and write the item again.
        			addToCart.setEnabled(false);
        			Context c = getActivity();
        			
		    		if(leafletElement == null)
		    			Toast.makeText(c, "Wystąpił błąd", Toast.LENGTH_SHORT).show();
		    		else{
		    			// Fetches the element's server image and saves it under the cart image
		    			// folder, named by its image url.
		    			Bitmap object = Utils.getBitmapFromUrlAsync(RestMetaData.REST_IMAGES_PAGE_URL+leafletElement.getImageUrl());
						Utils.saveImageToSdAsync(getActivity(), object, "/images/shopping_cart_items/"+leafletElement.getImageUrl(), Utils.IMAGE_JPG);
			
		    			if(sem == 1)
		    				LeafletUtils.addShoppingCartItemToDatabase(getActivity(), leaflet, leafletElement);
		    			else
		    				sem=1;
		    		}
	        	}
		    });
        }else{
        	addToCart.setEnabled(false);
        }
        
        ImageView share = (ImageView)v.findViewById(R.id.dialog_leaflet_item_share);
        share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes first; the thumbnail still holds its image, which is written
				// to images/temp.jpg for the share intent.
				dismiss();
				
				final Bitmap bitmap = Utils.extractBitmapFromImage(thumbnail);
				Utils.saveImageToSdAsync(getActivity(), bitmap, "/images/temp.jpg",Utils.IMAGE_JPG);
			
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("image/*");
				// The attached file path is built from the app data path and the same temp.jpg
				// name the save call above uses.
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Utils.getAppDataPath(getActivity()) + "/" + "images/temp.jpg")));
				// Request code 100 is delivered back to this fragment's onActivityResult.
				startActivityForResult(Intent.createChooser(emailIntent, "Udostępnij poprzez..."), 100);
					
			}
		});
        
        final ImageView gotoShop = (ImageView)v.findViewById(R.id.dialog_leaflet_item_goto_shop);
        
        if(leafletElement!=null){
        	
            // A null or empty link leaves the shop button disabled.
            if(leafletElement.getLink()!=null && !leafletElement.getLink().equals("")){
            
		        gotoShop.setOnClickListener(new View.OnClickListener() {
					
		        	
					@Override
					public void onClick(View v) {
						String url = leafletElement.getLink(); //pobieramy url sklepu
						if(!url.startsWith("http://") && !url.startsWith("https://")){ //upewniamy sie, ze link zaczyna sie od http://
							url = "http://" + url;
						}
						// The click is reported with the leaflet's server id only when online; the
						// browser opens either way.
						if(Utils.isOnline(getActivity())){
							NotifyServerPinUrlClicked notifyServerPinUrlClicked = new NotifyServerPinUrlClicked(getActivity());
							notifyServerPinUrlClicked.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,leaflet.getServId());
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));	//tworzymy intencje wywolania przegladarki internetowej, by przejsc do sklepu
						startActivity(browserIntent);					//uruchamiamy przegladarke
					}
				});
            }else{
            	gotoShop.setEnabled(false);
            }
	        
	        TextView name = (TextView) v.findViewById(R.id.dialog_leaflet_item_name);
	        TextView price = (TextView) v.findViewById(R.id.dialog_leaflet_item_price);
	        
	        name.setText(leafletElement.getName());
	        
	        // A price of zero or below leaves the label empty; 4.5, for example, shows as "4.5
	        // zł.".
	        double cena = leafletElement.getPrice();
	        if(cena>0)
	        	price.setText(cena+" zł.");
	        else
	    		price.setText("");
        }
        
        builder.setTitle(null);
        builder.setView(v);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
	}

	private void cleanupOnFail() {
		
	}

}
