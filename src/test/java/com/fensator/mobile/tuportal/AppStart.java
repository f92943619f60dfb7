/*
 * Drives one launch through AppDriver and lets the main looper settle. It then renders the decor
 * view into a bitmap the size of the laid-out window and walks the view tree for shown text. A
 * dialog that is still showing is painted over the same bitmap, and its text is added under a
 * marker.
 */
package com.fensator.mobile.tuportal;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the stub server runs, the launcher opens StartingActivity, which hands over to
 * MainActivity; the screen shown is written as a PNG under target/ and its visible text printed.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity main = AppDriver.launch().get();
		// A condition that already holds makes waitUntil only drain the main looper, so posted
		// layout and drawing work is done before measuring.
		AppDriver.waitUntil(() -> true);
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		StringBuilder text = new StringBuilder();
		visibleText(root, text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			// Centres the dialog's window on the screen: at 360x640 dp and xhdpi the root is
			// 720x1280 px, so a 600x400 px window is drawn from (60, 440).
			canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			visibleText(window, text.append("\n  [dialog]"));
		}
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
		System.out.println("Visible text:" + text);
	}

	private static void visibleText(View view, StringBuilder text) {
		// A hidden view hides its whole subtree, so the walk stops here rather than visiting its
		// children.
		if (!view.isShown()) {
			return;
		}
		// Only non-empty texts are listed, one per line, in depth-first layout order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
