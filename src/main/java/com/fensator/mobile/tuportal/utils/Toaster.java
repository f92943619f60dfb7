/*
 * Shows Android toasts from either a message string or a string resource id, with LENGTH_SHORT or
 * LENGTH_LONG as each method name says. Four named shortcuts each show one fixed string resource
 * as a short toast. Each call builds a new Toast and shows it at once, and no state is kept
 * between calls.
 */
package com.fensator.mobile.tuportal.utils;

import android.content.Context;
import android.widget.Toast;

import com.fensator.mobile.tuportal.R;

public final class Toaster {

    private Toaster() {
    }

    public static final void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static final void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static final void showShortToast(Context context, int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }

    public static final void showLongToast(Context context, int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_LONG).show();
    }

    /**
     * The shortcuts go through the int overload, so the text is looked up in the resources of the
     * given context.
     */
    public static final void showNoBiggerImageAvailable(Context context) {
        showShortToast(context, R.string.error_no_better_image);
    }

    public static final void showNoInternetConnectionAvailable(Context context) {
        showShortToast(context, R.string.error_no_internet_connection);
    }

    public static final void showNoLocalizationFound(Context context) {
        showShortToast(context, R.string.error_no_localization_set);
    }

    public static final void showPressBackAgain(Context context) {
        showShortToast(context, R.string.info_press_back_again_to_close);
    }
}
