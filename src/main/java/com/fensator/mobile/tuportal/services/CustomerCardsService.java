package com.fensator.mobile.tuportal.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.fensator.mobile.tuportal.model.CustomerCard;
import com.fensator.mobile.tuportal.repository.database.CustomerCardsTable;
import com.fensator.mobile.tuportal.repository.file.Path;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.velnoza.androidlogger.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Customer cards: their barcodes, their rows in CustomerCardsTable and the retailers' logos kept
 * in the retailers_logos folder, one "<retailerId>.png" per retailer.
 */
public class CustomerCardsService {
    private static final String LOGOS_FOLDER = "/retailers_logos/";
    private static final int BARCODE_WIDTH = 600, BARCODE_HEIGHT = 300;

    private Context context;

    public CustomerCardsService(Context context) {
        this.context = context;
    }

    /**
     * Drops the cards' logos from the image caches, so the grid shows the files as they are now.
     */
    public void refreshRetailersIcons() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        for (CustomerCard card : CustomerCardsTable.getCardsList(context)) {
            MemoryCacheUtils.removeFromCache(card.retailerLogoPath, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache(card.retailerLogoPath, imageLoader.getDiskCache());
        }
    }

    /**
     * The barcode of the number in the given format (a zxing BarcodeFormat name), or null when it
     * cannot be drawn.
     */
    public Bitmap createBarcode(String number, String format) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(number, BarcodeFormat.valueOf(format), BARCODE_WIDTH, BARCODE_HEIGHT);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            Logger.debug("createBarcode", number, format, e.getMessage());
            return null;
        }
    }

    /**
     * The scanned format, or CODE_128 (which holds any text) for a number typed by hand.
     */
    public String obtainBarcodeFormat(String name, String scannedFormat) {
        return scannedFormat != null ? scannedFormat : BarcodeFormat.CODE_128.toString();
    }

    /**
     * Downloads the logo on a new thread and writes it as a PNG to the retailer's icon file.
     */
    public void saveRetailerIcon(final long retailerId, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
                if (bitmap == null) {
                    return;
                }
                Path.createDirectory(getLogosFolder());
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(getLogosFolder() + retailerId + ".png");
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The icon file's URI, as the image loader reads it.
     */
    public String getRetailerIconPath(long retailerId) {
        return "file://" + getLogosFolder() + retailerId + ".png";
    }

    /**
     * Removes the retailer's icon unless another card of that retailer still shows it.
     */
    public void deleteRetailersIcon(long retailerId) {
        int cards = 0;
        for (CustomerCard card : CustomerCardsTable.getCardsList(context)) {
            if (card.retailerId == retailerId) {
                cards++;
            }
        }
        if (cards <= 1) {
            Path.delete(getLogosFolder() + retailerId + ".png");
        }
    }

    public void delete(CustomerCard card) {
        CustomerCardsTable.deleteCard(context, card.id);
    }

    private String getLogosFolder() {
        return Path.getAppFilesPath(context) + LOGOS_FOLDER;
    }
}
