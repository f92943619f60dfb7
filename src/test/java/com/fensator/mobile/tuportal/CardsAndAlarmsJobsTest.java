/*
 * Exercises the card and alarm features end to end against the stub server that AppDriver.install
 * starts. Card tests open the cards screen from the drawer and tap rows that start
 * CustomerCardActivity for a result. Because Robolectric only records such a start, the test
 * builds that activity itself and hands its result back by hand. Alarm tests either cancel the
 * scheduled alarms and watch which receivers get re-armed, or call a receiver directly and wait
 * for its background work. They then read the posted notifications through the shadowed
 * NotificationManager.
 */
package com.fensator.mobile.tuportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensator.mobile.tuportal.model.CustomerCard;
import com.fensator.mobile.tuportal.receiver.BootReceiver;
import com.fensator.mobile.tuportal.receiver.NearShoppingCenterReceiver;
import com.fensator.mobile.tuportal.receiver.NewLeafletsReceiver;
import com.fensator.mobile.tuportal.repository.database.CustomerCardsTable;
import com.fensator.mobile.tuportal.view.activity.CustomerCardActivity;
import com.fensator.mobile.tuportal.view.activity.MainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J19, J20 loyalty cards; J25, J26 notification alarms; J27 alarms re-armed after a boot. */
@RunWith(RobolectricTestRunner.class)
public class CardsAndAlarmsJobsTest {

	/**
	 * Set fresh before each test; every helper reaches system services and the database through
	 * it.
	 */
	private Application app;

	/**
	 * Runs after each test, a failed one included, so the next test starts with no open windows.
	 */
	@After
	public void closeActivities() {
		AppDriver.closeAll();
	}

	@Before
	public void install() {
		app = AppDriver.install();
		// the device's SD card, where the app keeps its files (else they land in ./null/)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A returning user (terms accepted) opens the app and taps drawer MAIN_MENU 1, the cards. */
	private MainActivity openCards() {
		MainActivity main = AppDriver.launchReturningUser();
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		// Drains the main looper so the drawer's rows are laid out before one is looked up.
		AppDriver.waitUntil(() -> true);
		ExpandableListView drawer = main.findViewById(R.id.list_slidermenu);
		// Turns group 0, child 1 into the flat row position the ExpandableListView uses.
		int pos = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		// getChildAt counts only the rows now on screen, so the flat position is shifted by the
		// first visible one; e.g. flat 2 with row 0 on top is child 2.
		drawer.performItemClick(drawer.getChildAt(pos - drawer.getFirstVisiblePosition()), pos, 0);
		// The cards fragment is swapped in after the click, so its list appears only once queued
		// work has run.
		AppDriver.waitUntil(() -> main.findViewById(R.id.customer_cards) != null);
		return main;
	}

	/**
	 * Depth-first, so texts come in layout order; a matching view is cast to TextView. Children of
	 * a hidden view are still walked, but they are hidden too and add nothing.
	 */
	private static List<String> texts(View view, int id, List<String> into) {
		if (view.getId() == id && view.isShown()) {
			into.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), id, into);
		}
		return into;
	}

	private static List<String> cardNames(Activity main) {
		return texts(main.findViewById(R.id.customer_cards), R.id.card_name, new ArrayList<>());
	}

	/** Taps row pos of the list and opens the activity it starts for a result. */
	private static CustomerCardActivity tap(Activity main, AdapterView<?> list, int pos) {
		// getChildAt(pos) takes pos as an index among the on-screen rows, so this holds while the
		// list is scrolled to its top.
		list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The card screen must be started for a result under request code 6, the code its result
		// is later matched by.
		assertEquals(6, started.requestCode);
		// Robolectric records the start without running it, so the card screen is built and set up
		// here from the recorded intent.
		return Robolectric.buildActivity(CustomerCardActivity.class, started.intent).setup().get();
	}

	@Test
	public void j19CardsShowTheirBarcodeAndOneIsDeleted() throws Exception {
		// Two cards of retailers 1 and 3 with different barcode formats, EAN_13 and CODE_128.
		CustomerCard[] cards = {new CustomerCard(0, 1, "Koszyk", "5901234123457", "EAN_13", ""),
				new CustomerCard(0, 3, "Elektro", "KL-2024 77", "CODE_128", "")};
		for (CustomerCard card : cards) {
			// Written straight to the database before the screen opens, so the list only has to
			// read them.
			CustomerCardsTable.insertCard(app, card);
		}
		MainActivity main = openCards();
		// Listed in insertion order.
		assertEquals(List.of("Koszyk", "Elektro"), cardNames(main));

		CustomerCardActivity open = tap(main, main.findViewById(R.id.customer_cards), 0);
		assertEquals("5901234123457", ((TextView) open.findViewById(R.id.barcode_number)).getText().toString());
		Bitmap barcode = ((BitmapDrawable) ((ImageView) open.findViewById(R.id.barcode_placeholder)).getDrawable()).getBitmap();
		// One int per pixel, row by row, as RGBLuminanceSource expects.
		int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
		barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
		// Decoding the drawn barcode with ZXing checks that the image itself encodes the number,
		// not only the label under it.
		assertEquals("5901234123457", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)))).getText());

		// Deleting asks for confirmation, and the positive button of the latest dialog confirms
		// it.
		open.findViewById(R.id.delete_card).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitUntil(open::isFinishing);
		// Hands the card screen's result back to the list by hand, matched through the intent it
		// was started with.
		shadowOf(main).receiveResult(open.getIntent(), shadowOf(open).getResultCode(), null);
		AppDriver.waitUntil(() -> true);
		assertEquals(List.of("Elektro"), cardNames(main));
	}

	@Test
	public void j20CardsAddedByScanAndByHand() {
		MainActivity main = openCards();
		// Adding a card first shows the retailer list, which holds the stub server's 9 retailers
		// once loaded.
		main.findViewById(R.id.button_add_new_card).performClick();
		AppDriver.waitUntil(() -> main.findViewById(R.id.network_list) != null);
		AdapterView<?> retailers = main.findViewById(R.id.network_list);
		AppDriver.waitUntil(() -> retailers.getCount() == 9);
		assertEquals("Zielony Koszyk", texts(retailers, R.id.favorite_leaflet_company_name, new ArrayList<>()).get(0));

		// The scanned card's retailer; its id, 1, is checked against the database at the end.
		CustomerCardActivity scanned = tap(main, retailers, 0);
		EditText number = scanned.findViewById(R.id.customer_card_number);
		number.setText("59012");
		// The photo button hands off to the ZXing scanner app through IntentIntegrator, started
		// for a result.
		scanned.findViewById(R.id.make_photo).performClick();
		IntentForResult scan = shadowOf(scanned).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
		// the user backs out of the scanner: the number typed so far stays
		shadowOf(scanned).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		assertEquals("59012", number.getText().toString());
		// A successful scan returns the number and its format as extras, and the number replaces
		// the typed one.
		shadowOf(scanned).receiveResult(scan.intent, Activity.RESULT_OK, new Intent()
				.putExtra("SCAN_RESULT", "5901234123457").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
		assertEquals("5901234123457", number.getText().toString());
		((EditText) scanned.findViewById(R.id.customer_card_name)).setText("Koszyk");
		scanned.findViewById(R.id.save_card).performClick();
		// Saving closes the card screen at once.
		assertTrue(scanned.isFinishing());

		// Row 2 is retailer id 3: a card typed by hand and never scanned.
		CustomerCardActivity typed = tap(main, retailers, 2);
		((EditText) typed.findViewById(R.id.customer_card_name)).setText("Elektro");
		((EditText) typed.findViewById(R.id.customer_card_number)).setText("KL-2024 77");
		typed.findViewById(R.id.save_card).performClick();

		main.findViewById(R.id.button_my_cards).performClick();
		// Switching back rebuilds the cards list, so it is waited for again.
		AppDriver.waitUntil(() -> main.findViewById(R.id.customer_cards) != null);
		assertEquals(List.of("Koszyk", "Elektro"), cardNames(main));
		List<CustomerCard> rows = CustomerCardsTable.getCardsList(app);
		// Rows 0 and 2 of the retailer list belong to retailers 1 and 3.
		assertEquals(List.of(1L, 3L), List.of(rows.get(0).retailerId, rows.get(1).retailerId));
		// The typed card still gets a format, CODE_128, though nothing was scanned for it.
		assertEquals(List.of("EAN_13", "CODE_128"), List.of(rows.get(0).barcodeFormat, rows.get(1).barcodeFormat));
		AppDriver.waitUntil(() -> new File(rows.get(0).retailerLogoPath.substring("file://".length())).isFile());
	}

	/**
	 * Short class names are relative to the app's package, hence the leading dot in
	 * ".receiver.NewLeafletsReceiver".
	 */
	private List<String> armedReceivers() {
		List<String> armed = new ArrayList<>();
		for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			armed.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
		}
		return armed;
	}

	/** The alarm's broadcast; waits until the check ends, which re-arms the one-shot alarm. */
	private void newLeafletsAlarm() {
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// Clears the alarms first, so an alarm found afterwards can only have been set by this run
		// of the check.
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			alarms.cancel(alarm.operation);
		}
		// An explicit broadcast straight to NewLeafletsReceiver.
		app.sendBroadcast(new Intent("com.fensator.mobile.tuportal.NewLeafletsReceiver").setClass(app, NewLeafletsReceiver.class));
		// The re-armed alarm marks that the check has finished.
		AppDriver.waitUntil(() -> armedReceivers().contains(".receiver.NewLeafletsReceiver"));
	}

	@Test
	public void j25NewLeafletsNotificationNamesTheirRetailers() {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// The receiver keeps the id of the newest leaflet seen in the default shared preferences.
		SharedPreferences seen = PreferenceManager.getDefaultSharedPreferences(app);
		// nothing seen yet: the first check only records the newest regular leaflet
		newLeafletsAlarm();
		// On the first run there is nothing to compare with, so no notification is posted.
		assertEquals(0, shadowOf(manager).size());
		// The stored id is 101, not 105, which tops the newest list, because 105 is promoted.
		assertEquals(101, seen.getLong("NewLeafletsReceiver.newestId", -1));

		// the user last saw the newest list when leaflet 102 was on top
		seen.edit().putLong("NewLeafletsReceiver.newestId", 102).commit();
		newLeafletsAlarm();
		// Read back by the fixed id the new-leaflets notification is posted under.
		Notification shown = shadowOf(manager).getNotification(2736026);
		assertEquals("Nowe gazetki", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// 101 and 104 are new; 105 is a promoted one
		List<String> named = List.of(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().split(", "));
		assertEquals(2, named.size());
		assertTrue(named.containsAll(List.of("Zielony Koszyk", "Dom i Ogród Plus")));
		// Tapping the notification opens MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** The alarm's broadcast (one receiver each, as on a device), then a GPS fix here; waits until the check ends. */
	private BroadcastReceiver.PendingResult nearMallAlarm(double latitude, double longitude) {
		// Calling onReceive directly, with a PendingResult set first, lets the test check
		// afterwards that the receiver finished the broadcast it held.
		NearShoppingCenterReceiver receiver = new NearShoppingCenterReceiver();
		BroadcastReceiver.PendingResult broadcast = new BroadcastReceiver.PendingResult(0, null, null, 0, false, false, null, 0, 0);
		receiver.setPendingResult(broadcast);
		receiver.onReceive(app, new Intent(app, NearShoppingCenterReceiver.class));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the listeners registered with the shadowed
		// LocationManager.
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		// Each round drains the main looper, then queues a marker on AsyncTask's serial executor
		// and waits for it, so every task queued before the marker has run. The second round also
		// covers a task queued during the first.
		for (int task = 0; task < 2; task++) {
			AtomicBoolean done = new AtomicBoolean();
			AppDriver.waitUntil(() -> true);
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
			AppDriver.waitUntil(done::get);
		}
		return broadcast;
	}

	@Test
	public void j26NearMallNotificationOpensTheMall() {
		// The check runs with GPS reported as enabled.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// the broadcast is held until the check ends, then finished
		assertTrue(shadowOf(nearMallAlarm(52.2298, 21.0031)).getFuture().isDone());
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// The welcome is read back by its fixed id.
		Notification shown = shadowOf(manager).getNotification(13564986);
		assertEquals("Witamy w Galeria Centrum", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Zobacz promocje", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// The tap carries the mall's id as the gallery extra, 1 for this first mall.
		assertEquals(1L, tap.getLongExtra("gallery", -1));

		// still in the mall at the next alarm: no second welcome the same day
		manager.cancelAll();
		// The same place again, with the notifications cleared.
		nearMallAlarm(52.2298, 21.0031);
		assertEquals(0, shadowOf(manager).size());

		// the first welcome untapped, the next mall's welcome opens that mall
		nearMallAlarm(52.1801, 21.0031);
		// The second spot is further south, at 52.1801; its welcome is posted under the same id
		// and points at mall 2.
		Intent next = shadowOf(shadowOf(manager).getNotification(13564986).contentIntent).getSavedIntent();
		assertEquals(2L, next.getLongExtra("gallery", -1));
	}

	@Test
	public void j27BootRearmsTheAlarmsTheSettingsAsk() {
		// Launching runs the app's start, after which BootReceiver is expected to be enabled.
		AppDriver.launch();
		ComponentName boot = new ComponentName(app, BootReceiver.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));
		// With default settings, both receivers are armed after a boot.
		assertEquals(List.of(".receiver.NearShoppingCenterReceiver", ".receiver.NewLeafletsReceiver"), reboot());
		// mall notifications turned off in Settings (option 3)
		app.getSharedPreferences("fensator.tuportal.SETTINGS", Context.MODE_PRIVATE).edit()
				.putInt("fensator.tuportal.SETTINGS_GALLERY_NOTIFICATIONS", 1).commit();
		// With mall notifications off, only the new-leaflets alarm comes back.
		assertEquals(List.of(".receiver.NewLeafletsReceiver"), reboot());
	}

	/** A reboot drops every alarm; then BOOT_COMPLETED is broadcast. Returns the receivers armed. */
	private List<String> reboot() {
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// Removes each alarm from AlarmManager and cancels its PendingIntent too, as a reboot
		// drops both; the app's own check must then see no mall alarm.
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			alarms.cancel(alarm.operation);
			alarm.operation.cancel();
		}
		assertFalse(NearShoppingCenterReceiver.isAlarmManagerSet(app));
		// BOOT_COMPLETED goes out as an implicit broadcast, the way the system sends it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Lets the receiver's work run on the main looper.
		AppDriver.waitUntil(() -> true);
		List<String> armed = armedReceivers();
		// A null comparator sorts by natural order, so the result compares as sorted names
		// whatever order the alarms were set in.
		armed.sort(null);
		return armed;
	}
}
