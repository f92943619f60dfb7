package com.fensator.mobile.tuportal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.fensator.mobile.tuportal.utils.LocationHelper;
import com.fensator.mobile.tuportal.view.activity.MainActivity;
import com.fensator.mobile.tuportal.view.activity.StartingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Does the device's part for the job tests and the start: install, launch, wait. */
public final class AppDriver {

	/** The activities a test opened; closed after it, so late image loads and task results reach no window of the next test. */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	private AppDriver() {
	}

	public static <T extends android.app.Activity> ActivityController<T> opened(ActivityController<T> activity) {
		opened.add(activity);
		return activity;
	}

	/** For each job test's @After. */
	public static void closeAll() {
		for (ActivityController<?> activity : opened) {
			activity.close();
		}
		opened.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stub server runs and RestMetaData points at it; storage is mounted and the manifest's permissions granted. */
	public static Application install() {
		TestServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
				Manifest.permission.VIBRATE, Manifest.permission.CAMERA);
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		return app;
	}

	/** Launches StartingActivity as the launcher does and returns the MainActivity it hands over to. */
	public static ActivityController<MainActivity> launch() {
		install();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final StartingActivity start = opened(Robolectric.buildActivity(StartingActivity.class, launcher)).setup().get();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(start).peekNextStartedActivity() != null;
			}
		});
		return opened(Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity())).setup();
	}

	/** Launches as a returning user: the terms accepted and Warsaw saved as the location. */
	public static MainActivity launchReturningUser() {
		install().getSharedPreferences("fensator.tuportal.SETTINGS", Context.MODE_PRIVATE).edit().putBoolean("term_accept", true).commit();
		LocationHelper.getInstance().saveLocation(52.229676f, 21.012229f);
		LocationHelper.getInstance().saveLocationName("Warszawa");
		return launch().get();
	}

	/** Runs the main looper, and the clock, until the condition holds; fails after 20 s. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				assertTrue("condition not met in time", System.currentTimeMillis() < end);
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
