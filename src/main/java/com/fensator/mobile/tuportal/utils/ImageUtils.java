package com.fensator.mobile.tuportal.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Class with some image operations
 */
public final class ImageUtils {

    private ImageUtils() {}


    /**
     * Define image sizes specifically for smartphones
     * Checks for orientation and maximum resolution available
     * @param context
     * @param image take it size and define other
     * @return
     */
    public static final int[] defineImageSizes(Context context, Bitmap image) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float pxSize;
        int imageWidth;
        int imageHeight;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the screen width, capped at 2000 px, sets the image width, and the
            // height keeps the aspect ratio. For example, a 1080 px wide screen and a 540x800
            // image give 1080x1600.
            pxSize = metrics.widthPixels > 2000 ? 2000 : metrics.widthPixels;
            float scale = pxSize / image.getWidth();
            imageWidth = (int) pxSize;
            imageHeight = (int) (image.getHeight() * scale);
        } else {
            // In landscape the screen height, capped at 2000 px, sets the height instead.
            pxSize = metrics.heightPixels > 2000 ? 2000 : metrics.heightPixels;
            float scale = pxSize / image.getHeight();
            imageHeight = (int) pxSize;
            imageWidth = (int) (image.getWidth() * scale);
        }

        if (imageWidth > 2000) {
            // extreme ultra long
            float scale = 2000f / imageWidth;
            imageWidth = 2000;
            // The compound assignment truncates the scaled result back to int.
            imageHeight *= scale;
        }

        // Only heights above 2048 are reduced, and then to 2000. For example, a height of 3000
        // becomes 2000 and the width is multiplied by 2/3.
        if (imageHeight > 2048) {
            // extreme ultra height
            float scale = 2000f / imageHeight;
            imageHeight = 2000;
            imageWidth *= scale;
        }

        int[] tab = new int[2];
        tab[0] = imageWidth;
        tab[1] = imageHeight;


        return tab;
    }

    /**
     * Upscale if needed and keeps aspect ratio
     * @param unscaledBitmap
     * @param scaledSize
     * @return
     */
    public static Bitmap scaleUpLeavingAspectRatio(Bitmap unscaledBitmap, int scaledSize) {

        int outWidth = unscaledBitmap.getWidth();
        int outHeight = unscaledBitmap.getHeight();

        // upscale
        if(scaledSize>outHeight) {
            float quotient =  (float) scaledSize / outWidth;
            outHeight = (int) (outHeight * quotient);
        }

        if(scaledSize>outWidth) {
            float quotient =  (float) scaledSize / outWidth;
            outWidth = (int) (outWidth * quotient);
        }

        // Filtering is on, so the result is smoothed rather than pixel-duplicated.
        return Bitmap.createScaledBitmap(unscaledBitmap, outWidth ,outHeight ,true);
    }


}
