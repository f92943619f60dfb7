/*
 * Shares images to Facebook through the SDK's link share dialog after first uploading them to the
 * app's own server. An instance is bound to one Activity, and init must run before any share or
 * fireResult call, since only init creates the callback manager and share dialog and registers the
 * result callback. Both share paths show a progress dialog, place the bitmap on a white
 * background, upload it as a PNG form field, and on a reported status of 200 treat the response
 * text as the stored image name for the link content. The hosting Activity must forward its
 * results to fireResult so the SDK can deliver the outcome to the callback.
 */
package com.fensator.mobile.tuportal.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.LeafletPage;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.http.Header;

/**
 * Facebook utils for sharing stuff
 */
public final class FacebookUtils {

    private static final String TAG = "FACEBOOK";

    /**
     * Footers for various purposes
     */
    public static final String shoppingFeedFooter = "Lista zakupowa wygenerowana z aplikacji Łowca Promocji";
    public static final String leafletFeedFooter = "Wygenerowano przy pomocy aplikacji Łowca Promocji";
    private static final String applicationName = "Łowca Promocji";
    public static final String onClickUrl = "https://fanpage.example/lowca-promocji";
    public static final String downloadLink = "https://lowcapromocji.example/download";
    /**
     * Both this and shareDialog stay null until init runs, so share and fireResult calls made
     * earlier fail.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Only the value held when init runs is registered with the dialog; a later setCallback does
     * not reach an already registered dialog.
     */
    private FacebookCallback<Sharer.Result> callback;
    private Activity activity;

    public FacebookUtils(Activity activity) {
        this.activity = activity;
        // The constructor makes no SDK calls, so it can run before init; the callback only shows a
        // toast for sent, cancelled or failed shares.
        this.callback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Toaster.showLongToast(activity, "Wysłano");
            }


            @Override
            public void onCancel() {
                Toaster.showLongToast(activity, "Anulowano");
            }

            @Override
            public void onError(FacebookException error) {
                Toaster.showLongToast(activity, "Wystąpił błąd");
            }
        };
    }


    /**
     * Initialization of the facebook sdk
     */
    public void init() {
        // The SDK is initialized before the ShareDialog is built on the next lines, and the dialog
        // reports through callbackManager.
        FacebookSdk.sdkInitialize(activity);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, callback);
    }

    public FacebookCallback<Sharer.Result> getCallback() {
        return callback;
    }

    /**
     * Call this before init for the new callback to be registered; afterwards it only changes what
     * getCallback returns.
     */
    public void setCallback(FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }


    /**
     * Shares shoppingCart item main.
     *
     * @param imageBitmap the image bitmap
     */
    public void shareShoppingCartItem(Bitmap imageBitmap) {
        // No title, an indeterminate spinner, and cancelable, so the user can close it while the
        // upload is still pending.
        final ProgressDialog pg = ProgressDialog.show(activity,
                null, "Poczekaj",
                true, true);

        // A null result stops the share before any upload and falls through to the generic error
        // toast below.
        Bitmap sendingBitmap = Utils.putBitmapOnWhiteBgForFacebook(imageBitmap);

        if (sendingBitmap != null) {
            // Uses the same check as canShare; if link content cannot be shown, no upload is
            // attempted.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect; the bytes are wrapped
                // in a stream and sent as the multipart field "file".
                sendingBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] byteArray = baos.toByteArray();
                params.put("file", new ByteArrayInputStream(byteArray));


                // Only onFailure is overridden, so the share dialog opens only from here, when the
                // reported status is 200; any other status shows the upload error string.
                client.post(activity, RestMetaData.REST_SHOPPING_CART_UPLOAD, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (statusCode != 200) {
                            Toaster.showLongToast(activity, R.string.error_image_upload_failed);
                            pg.dismiss();
                        } else {
                            // The response text is used as the image name appended to
                            // REST_SHOPPING_CART_IMAGE in the link content.
                            shareDialog.show(setupShoppingCartItemDialog(responseString));
                            pg.dismiss();
                        }
                    }
                });
            } else {
                Toaster.showLongToast(activity, "Problem z aplikacją Facebook");
                pg.dismiss();
            }
        } else {
            Toaster.showLongToast(activity, "Wystąpił błąd");
            pg.dismiss();
        }
    }

    /**
     * Setup dialog
     *
     * @param imageName the image name
     * @return the share link content
     */
    private ShareLinkContent setupShoppingCartItemDialog(String imageName) {

        // Title and description come from string resources; tapping the post opens onClickUrl.
        return new ShareLinkContent.Builder()
                .setContentDescription(activity.getString(R.string.facebook_shoppingcart_description))
                .setContentUrl(Uri.parse(onClickUrl))
                .setContentTitle(activity.getString(R.string.facebook_app_name))
                .setImageUrl(Uri.parse(RestMetaData.REST_SHOPPING_CART_IMAGE + imageName))
                .build();
    }


    /**
     * Setup dialog
     *
     * @param imageName the image name
     * @return the share link content
     */
    private ShareLinkContent setupLeafletPageDialog(String imageName, String leafletName) {

        // Uses the same image base URL as shopping cart shares; the title is the fixed word plus
        // the leaflet name, and the description is leafletFeedFooter.
        return new ShareLinkContent.Builder()
                .setContentDescription(leafletFeedFooter)
                .setContentUrl(Uri.parse(onClickUrl))
                .setContentTitle("Odwiedź " + leafletName)
                .setImageUrl(Uri.parse(RestMetaData.REST_SHOPPING_CART_IMAGE + imageName))
                .build();
    }

    /**
     * Forwards the activity result to the callback manager
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void fireResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the Activity's result handling after init, otherwise callbackManager
        // is still null.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Can check can share before share.
     */
    public boolean canShare() {
        return ShareDialog.canShow(ShareLinkContent.class);
    }


    /**
     * Share page leaflet
     */
    public void sharePageLeaflet(LeafletPage page, final String titlePart) {
        // titlePart is final because the nested upload handler reads it to build the post title.
        final ProgressDialog pg = ProgressDialog.show(activity,
                null, "Poczekaj",
                true, true);

        if (canShare()) {
            // Uses the small variant of the page image, made absolute with the page image base URL
            // on the next line.
            String imageUrl = Utils.getSmallImage(page.getImageUrl());
            imageUrl = RestMetaData.REST_IMAGES_PAGE_URL + imageUrl;

            // The load is asynchronous; the progress dialog stays up until one of the three
            // listener methods below dismisses it.
            ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Bitmap sendingBitmap = Utils.putBitmapOnWhiteBgForFacebook(loadedImage);

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    sendingBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    params.put("file", new ByteArrayInputStream(byteArray));

                    client.post(activity, RestMetaData.REST_SHOPPING_CART_UPLOAD, params, new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            if (statusCode != 200) {
                                Toaster.showLongToast(activity, R.string.error_image_upload_failed);
                                // Besides the toast, the failure is also printed to the log.
                                throwable.printStackTrace();
                                pg.dismiss();
                            } else {
                                // Here the progress dialog closes before the share dialog opens,
                                // the reverse order of the shopping cart path.
                                pg.dismiss();
                                shareDialog.show(setupLeafletPageDialog(responseString, titlePart));
                            }
                        }
                    });
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed image download ends the share with this toast, so no upload is
                    // attempted.
                    Toaster.showLongToast(activity, "Nie udało się wysłać obrazu");
                    pg.dismiss();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    Toaster.showLongToast(activity, "Anulowano");
                    pg.dismiss();
                }
            });
        } else {

            Toaster.showLongToast(activity, "Problem z aplikacją facebook");
            pg.dismiss();
        }

    }


}
