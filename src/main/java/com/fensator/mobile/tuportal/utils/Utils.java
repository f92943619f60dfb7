/*
 * Static helpers for an Android app, covering saving, loading, deleting and copying image files
 * under the app's external files directory, fetching and tinting images through the ImageLoader
 * singleton, dialog styling, unit conversion, ad requests and a hidden preference toggle. The file
 * helpers first check isSdCardReadable and build their paths from getAppDataPath.
 * putBitmapOnWhiteBgForFacebook relies on scaleIfTooSmall, which runs before it pads the image.
 * setEggs writes the STAT key in the default SharedPreferences and eggs reads it back. Both
 * compare MD5 hex strings from md5 against the stored hash constants. The only shared mutable
 * state is the static Random used by randomName.
 */
package com.fensator.mobile.tuportal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.fensator.mobile.tuportal.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velnoza.androidlogger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Random;

public final class Utils {
    /**
     * Values for the imageType argument of the save methods; any value other than IMAGE_JPG is
     * saved as PNG.
     */
    public static final int IMAGE_JPG = 0, IMAGE_PNG = 1;
    /**
     * Hex MD5 values that setEggs and eggs compare against md5 output; STAT is the preference key
     * that holds the accepted token part.
     */
    private static final String I_STAT = "b9aa0ca0c6e53340b1977c63159264d9";
    private static final String STAT = "TuPortalMobile.Stat";
    private static final String NOT_STAT = "36df72a709276fce2481b830ef4f200f";
    private static final String OK_STAT = "5dbc98dcc983a70728bd082d1a47546e";

    /**
     * One generator shared by every randomName call.
     */
    private static Random random = new Random();
    /**
     * Smallest width and height an image is scaled up to, and the width-to-height ratio of the
     * padded output canvas.
     */
    private static final int FACEBOOK_MIN_WIDTH = 600;
    private static final int FACEBOOK_MIN_HEIGHT = 315;
    private static final float FACEBOOK_RATIO_WITHOUT_CROP = 1.9f;


    //To aby nie można było zainicjalizować tej klasy
    private Utils() {

    }


    public static void saveImageToSdAsync(final Context context, final Bitmap mBitmap, final String filename, final int imageType) {
        // The caller returns at once; the write happens later on a new thread, so the bitmap must
        // not be recycled or changed by the caller until then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isSdCardReadable()) {
                    return;
                }
                // A bitmap recycled before this thread runs is not written, so an existing file
                // keeps its image.
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    FileOutputStream fos = null;
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (!mBitmap.isRecycled()) {
                        // Compression happens in memory first, so the file is only opened once the
                        // bytes are ready; PNG is lossless and ignores the quality value of 90.
                        if (imageType == Utils.IMAGE_JPG) {
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                        } else {
                            mBitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes);
                        }
                    }

                    String path = getAppDataPath(context);
                    // filename is appended to the directory path with no separator, so callers
                    // pass it with a leading separator.
                    File file = new File(path + filename);

                    try {
                        // createNewFile returns false when the file already exists, and the stream
                        // below then truncates and overwrites it.
                        file.createNewFile();

                        fos = new FileOutputStream(file);

                        fos.write(bytes.toByteArray());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();

    }


    /**
     * Same steps as saveImageToSdAsync, but on the calling thread, so it blocks until the file is
     * written and should stay off the main thread.
     */
    public static void saveImageToSdSync(final Context context, final Bitmap mBitmap, final String filename, final int imageType) {
        String path = getAppDataPath(context);
        if (!isSdCardReadable()) {
            return;
        }
        if (mBitmap != null) {
            Log.i("Save to sd:", filename + " " + mBitmap);
            FileOutputStream fos = null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (imageType == Utils.IMAGE_JPG) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            } else {
                mBitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes);
            }

            File file = new File(path + filename);

            try {
                file.createNewFile();

                fos = new FileOutputStream(file);

                fos.write(bytes.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns false when storage is not mounted, when path is null, or when File.delete fails, for
     * example because the file is missing or is a non-empty directory.
     */
    public static boolean removeFileFromPath(String path) {
        if (!isSdCardReadable()) {
            return false;
        }
        if (path != null) {
            File file = new File(path);
            Log.d("DELETE:", path);
            return file.delete();
        }
        return false;
    }

    /**
     * Packs two positions into one id, e.g. group 3 and child 7 give 3007, and getGroupPosition
     * and getChildPosition split it back into 3 and 7. The round trip holds only for childPosition
     * 0 to 999; child 1000 of group 2 also gives 3000, the same id as group 3, child 0.
     */
    public static int getItemViewId(int groupPosition, int childPosition) {
        return groupPosition * 1000 + childPosition;
    }

    /**
     * Returns null when no file exists at path, and also when BitmapFactory cannot decode it.
     */
    public static Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        File file = new File(path);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        return bitmap;
    }

    public static int getGroupPosition(int id) {
        return id / 1000;
    }

    public static int getChildPosition(int id) {
        return id % 1000;
    }

    public static void setDialogDividerColor(AlertDialog dialog) {
        int color = dialog.getContext().getResources().getColor(R.color.color_primary);
        setDialogDividerColor(dialog, color);
    }

    public static void setDialogDividerColor(AlertDialog dialog, int color) {
        // The divider is found by the platform resource name "titleDivider" at runtime; where that
        // id or view does not exist, findViewById returns null and the dialog is left unchanged.
        int dividerId = dialog.getContext().getResources().getIdentifier("titleDivider",
                "id", "android");
        View divider = dialog.findViewById(dividerId);
        if (divider != null)
            divider.setBackgroundColor(color);
    }

    /**
     * A null context gives false, as does having no active network or an active network that is
     * not connected.
     */
    public static boolean isOnline(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return (netInfo != null && netInfo.isConnected());
        }
        return false;
    }

    public static String randomName() {
        // Joins a random int, which may be negative and add a leading minus sign, with the current
        // millisecond time, e.g. "-12345" and "1700000000000".
        return "" + random.nextInt() + System.currentTimeMillis();
    }

    public static int dpToPx(Context context, int dp) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses the horizontal physical dpi, not the density bucket, divided by the 160 dpi
        // baseline; at an xdpi of 320, 10 dp gives 20 px. pxToDp reverses this with the same
        // factor.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int pxToDp(Context context, int px) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * An empty subset gives true, and repeated entries in subset are checked one by one against
     * superset.
     */
    public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String p : subset) {
            if (!superset.contains(p)) {
                return false;
            }
        }
        return true;
    }

    public static void loadImageFromUrlInto(String imageUrl, String localImageUrl, ImageView image) {
        // The relative path is appended to the base URL; when it is null or empty nothing is
        // loaded and the view keeps its current image.
        if (!(TextUtils.isEmpty(localImageUrl))) {
            ImageLoader.getInstance().displayImage(imageUrl.concat(localImageUrl), image);
        }
    }

    public static void loadCategoryImageFromUrlInto(final String imageUrl, String localImageUrl, final ImageView image) {
        if (!(TextUtils.isEmpty(localImageUrl))) {
            ImageLoader.getInstance().displayImage(imageUrl.concat(localImageUrl), image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null && view != null) {
                        // Copies the loaded image without its last row and column into a mutable
                        // ARGB_8888 bitmap, so a canvas can draw onto it.
                        Bitmap alteredBitmap = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth() - 1, loadedImage.getHeight() - 1)
                                .copy(Bitmap.Config.ARGB_8888, true);
                        Paint paint = new Paint();
                        // SRC_IN keeps each pixel's alpha but replaces its colour with grey_80,
                        // tinting the image's shape grey.
                        ColorFilter filter = new PorterDuffColorFilter(view.getContext().getResources().getColor(R.color.grey_80),
                                PorterDuff.Mode.SRC_IN);
                        paint.setColorFilter(filter);
                        ((ImageView) view).setImageBitmap(alteredBitmap);
                        Canvas canvas = new Canvas(alteredBitmap);
                        canvas.drawBitmap(alteredBitmap, 0, 0, paint);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    public static String convertNullToEmpty(String string) {
        return string == null ? "" : string;
    }

    public static boolean isAdultChecked(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.fensator.tuportal.MYACCOUNT", Context.MODE_PRIVATE);
        return settings.getBoolean("MYACCOUNT_OVER18", false);
    }

    /**
     * Powiększa zbyt małe obrazki do minimalnego rozmiaru (600x315), a następnie umieszcza je
     * na białym tle w proporcjach 1.9.
     */
    public static Bitmap putBitmapOnWhiteBgForFacebook(Bitmap bitmap) {

        if (bitmap == null) {
            return null;
        }

        // Both checks run on the scaled size; e.g. 400x400 is first scaled to 600x600.
        bitmap = scaleIfTooSmall(bitmap);

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();


        // Worked cases: 1200x400 gives destHeight 631, wider than tall and 631 >= 400, so the
        // canvas is 1200x631. For 600x600, destHeight 315 is less than 600, so the canvas is
        // 1140x600.
        int destHeight = (int) (srcWidth / FACEBOOK_RATIO_WITHOUT_CROP);
        int destWidth;
        if (srcWidth > srcHeight && destHeight >= srcHeight) {
            destWidth = srcWidth;
        } else {
            destHeight = srcHeight;
            destWidth = (int) (srcHeight * FACEBOOK_RATIO_WITHOUT_CROP);
        }


        // srcx i srcy do ktorego miejsca na prostokacie source zaczynamy rysowac
        float srcX = (destWidth - bitmap.getWidth()) / (float) 2;
        // Centres the image; for 1200x400 on 1200x631, srcX is 0 and srcY is 115.5, leaving white
        // bands above and below.
        float srcY = (destHeight - bitmap.getHeight()) / (float) 2;
        // RGB_565 has no alpha channel, so any transparency in the source ends up over the white
        // fill.
        Bitmap dst = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Canvas canvas = new Canvas(dst);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, srcX, srcY, paint);
        return dst;
    }


    /**
     * Scales up while keeping the aspect ratio, matching whichever side is further below its
     * minimum. E.g. 300x200 is 300 short in width and 115 short in height, so width becomes 600
     * and height 600 / 1.5 = 400. Images already at least 600x315 are returned unchanged.
     */
    private static Bitmap scaleIfTooSmall(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width < FACEBOOK_MIN_WIDTH || height < FACEBOOK_MIN_HEIGHT) {
            float ratio = (float) width / height;
            if (FACEBOOK_MIN_WIDTH - width > FACEBOOK_MIN_HEIGHT - height) {
                width = FACEBOOK_MIN_WIDTH;
                height = (int) (width / ratio);
            } else {
                height = FACEBOOK_MIN_HEIGHT;
                width = (int) (height * ratio);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }


    public static void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because a directory can only be deleted once it is empty;
        // delete failures are ignored.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }


    /**
     * Pobiera bitmape - synchronicznie - więc ten co go wywołuje
     * i tak musi być wieloprocesowy.
     *
     * @return bitmapka
     */
    public static Bitmap getBitmapFromUrlSync(String url) {
        // Blocks until ImageLoader has downloaded and decoded the image, returning null when
        // loading fails.
        return ImageLoader.getInstance().loadImageSync(url);
    }

    @Nullable
    public static String getAppDataPath(@NonNull Context context) {
        File rootPath = context.getExternalFilesDir(null);
        // Null when external storage is not available; callers concatenate this path directly with
        // a file name.
        return rootPath != null ? rootPath.getAbsolutePath() : null;
    }

    public static void getImageFromAppData(int default_res_id, String url, @NonNull ImageView image) {
        image.setImageResource(default_res_id);
        if (isSdCardReadable()) {
            ImageLoader.getInstance().displayImage("file://" + getAppDataPath(image.getContext()) + url, image);
        }
    }

    public static boolean isSdCardReadable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Bitmap extractBitmapFromImage(ImageView image) {
        // The view's drawable must be a BitmapDrawable; any other drawable type fails the cast.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) image.getDrawable();
        return bitmapDrawable.getBitmap();
    }

    @Nullable
    public static Bitmap getBitmapFromUrlAsync(final String url) {
        // A one-element array lets the anonymous Runnable write back its result, since captured
        // locals must be final.
        final Bitmap[] result = {null};
        // Fetched on its own thread, so a main-thread caller does no network I/O, and waited for.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                result[0] = getBitmapFromUrlSync(url);
            }
        });
        thread.start();
        try {
            // Despite the name, the caller waits here until the download ends; join also makes
            // result[0] visible to this thread. If interrupted, the interrupt flag is restored and
            // whatever result[0] holds, possibly null, is returned.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return result[0];
    }

    /**
     * Copies directories recursively, creating missing target directories; failures to create them
     * are logged and the copy goes on.
     */
    public static void copyDirectory(File sourceLocation, File targetLocation) {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                if (targetLocation.mkdirs() == false)
                    Logger.error("Cannot create dir " + targetLocation.getAbsolutePath());
            }

            String[] children = sourceLocation.list();
            for (String child : children) {
                copyDirectory(new File(sourceLocation, child), new File(targetLocation, child));
            }
        } else {
            File parentTargetLocation = targetLocation.getParentFile();
            if (parentTargetLocation != null && !parentTargetLocation.exists()) {
                if (parentTargetLocation.mkdirs() == false) {
                    Logger.error("Cannot create dir " + parentTargetLocation.getAbsolutePath());
                }
            }


            InputStream in;
            try {
                in = new FileInputStream(sourceLocation);
                OutputStream out = new FileOutputStream(targetLocation);

                // Copies in 1 KB chunks until read reports end of file; an IOException is printed
                // and stops the copy of that file only.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public static boolean isXLarge(Context context) {
        // Masks out the screen-size bits of screenLayout and matches only the extra-large size
        // class.
        return ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    public static AdRequest makeAdRequest() {
        // Each device id listed, plus any emulator, is registered as a test device, so requests
        // from it get test ads.
        return new AdRequest.Builder()
                .addTestDevice("9508EB2F664135112461AF09F762D404")
                .addTestDevice("33395B806EEA7023D3D1F113741572EA")
                .addTestDevice("4EEFF0CD071A33077A2EF8FC72D685B5")
                .addTestDevice("0F357CB0D39895F78FE8394D19B25F3E")
                .addTestDevice("0E76AA33E98D5F6C0DAC33B16D544C58")
                .addTestDevice("84C57EEF3F75DDB2B023F155E628D36A")
                .addTestDevice("174A790F7B524D17DEC7432737C04F32")
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
    }

    /**
     * Only the first matching word is swapped, at every place it occurs; e.g. "img/medium/a.jpg"
     * becomes "img/mini/a.jpg", and a URL with both "medium" and "big" keeps "big".
     */
    public static String getSmallImage(String imageUrl) {
        String smallImage = imageUrl;
        if (smallImage.contains("medium")) {
            smallImage = smallImage.replace("medium", "mini");
        } else if (smallImage.contains("big")) {
            smallImage = smallImage.replace("big", "mini");
        }
        return smallImage;
    }

    public static final String md5(final String s) {
        final String MD5 = "MD5";
        String result;
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // getBytes uses the platform default charset, so non-ASCII input hashes by that
            // encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads each byte to two lowercase hex digits, e.g. byte 0x0A gives "0a", so the
                // result is always 32 characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            result = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty string is returned when MD5 is not available.
            result = "";
        }
        return result;
    }

    /**
     * True only for code 0 when the MD5 of the stored STAT value equals NOT_STAT; a missing key is
     * read as an empty string before hashing.
     */
    public static final boolean eggs(Context context, int code) {
        if (code == 0) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String tmp = prefs.getString(STAT, "");
            tmp = md5(tmp);
            return NOT_STAT.equals(tmp);
        }
        return false;
    }

    public static final void setEggs(Activity context, String token) {
        if (token == null || context == null) {
            return;
        }
        // String.split drops trailing empty parts, so the token must have exactly one ';' with
        // text on both sides, e.g. "x;y".
        String[] strings = token.split(";");
        if (strings.length == 2) {
            // The separator is put back before hashing, so the first part is checked together with
            // its trailing ';'.
            strings[0] = strings[0] + ";";
            String tmp = md5(strings[0]);
            if (I_STAT.equals(tmp)) {
                tmp = md5(strings[1]);
                if (NOT_STAT.equals(tmp)) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // The second part is stored unhashed, so eggs later hashes it again and gets
                    // the same NOT_STAT match.
                    prefs.edit().putString(STAT, strings[1]).apply();
                    Toast.makeText(context, "Załatwione", Toast.LENGTH_SHORT).show();

                } else if (OK_STAT.equals(tmp)) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // A token whose second part matches OK_STAT clears the key, after which eggs
                    // returns false.
                    prefs.edit().remove(STAT).apply();
                    Toast.makeText(context, "Przywrócono", Toast.LENGTH_SHORT).show();
                }


            }

        }

    }

}
