/*
 * Robolectric tests of starting the app and of its settings screens: before each test AppDriver
 * installs the app, then the tests start StartingActivity or MainActivity, drive alert dialogs and
 * the drawer, and check the SharedPreferences files, the LocationHelper singleton, component
 * states in the package manager and the requests TestServer recorded. Helpers wrap the latest
 * dialog, its message and button clicks, and opening a drawer item by group and child.
 */
package com.fensator.mobile.tuportal;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensator.mobile.tuportal.receiver.BootReceiver;
import com.fensator.mobile.tuportal.receiver.NearShoppingCenterReceiver;
import com.fensator.mobile.tuportal.utils.LocationHelper;
import com.fensator.mobile.tuportal.view.activity.MainActivity;
import com.fensator.mobile.tuportal.view.activity.StartingActivity;
import com.fensator.mobile.tuportal.view.fragment.NewestLeafletsListFragment;
import com.fensator.mobile.tuportal.view.fragment.SettingsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** J1-J4, J21-J23: the start, the first launch, the location, the settings and their footer, terms/about/rate. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSettingsJobsTest {

	/**
	 * Used for preference files, system services and the package manager.
	 */
	private Application app;

	@After
	public void closeActivities() {
		AppDriver.closeAll();
	}

	@Before
	public void setUp() {
		app = AppDriver.install();
	}

	private SharedPreferences prefs(String name) {
		// Preferences are read by file name, e.g. "fensator.tuportal.SETTINGS" or
		// "com.fensator.tuportal.MYACCOUNT".
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static AlertDialog dialog() {
		// The cast assumes the latest dialog is a support AlertDialog; any other dialog throws
		// ClassCastException.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static void click(AlertDialog dialog, int button) {
		// The wait lets the work started by the button run before the test goes on.
		dialog.getButton(button).performClick();
		AppDriver.waitUntil(() -> true);
	}

	private static String city() {
		return LocationHelper.getInstance().getLocationName();
	}

	private static void drawer(MainActivity main, int group, int child) {
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list_slidermenu);
		// The group and child are packed and turned into a flat position; no view is passed, so
		// only that position identifies the item.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		AppDriver.waitUntil(() -> true);
	}

	@Test
	public void startOffersANewVersionOnceStoresConfigAndNewLeafletIds() {
		SharedPreferences settings = prefs("fensator.tuportal.SETTINGS");
		// Stored version 0 makes the starting activity show the new-version dialog; once shown,
		// the stored version is 1.
		settings.edit().putInt("sp.version", 0).commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		StartingActivity start = Robolectric.buildActivity(StartingActivity.class, launcher).setup().get();
		AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Nowa wersja z poprawkami wyszukiwania.", message(dialog()));
		assertEquals(1, settings.getInt("sp.version", 0));
		// While the dialog is open the main activity is not started yet.
		assertNull(shadowOf(start).peekNextStartedActivity());
		click(dialog(), BUTTON_NEGATIVE);
		SharedPreferences account = prefs("com.fensator.tuportal.MYACCOUNT");
		// After the dialog is declined, the start fetches the image URLs and the lists of leaflet
		// ids per retailer.
		AppDriver.waitUntil(() -> settings.contains("ad_image_url_mobile") && settings.contains("lealfet_image_url_mobile")
				&& account.contains("MYACCOUNT_LEAFLETS_WITH_RETAILERS3"));
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertEquals(TestServer.server().getBaseUrl() + "img/pages/", settings.getString("lealfet_image_url_mobile", ""));
		// Ids per retailer are joined with ';', e.g. "101;102" for retailer 1 and "105" for
		// retailer 3.
		assertEquals("101;102", account.getString("MYACCOUNT_LEAFLETS_WITH_RETAILERS1", ""));
		assertEquals("105", account.getString("MYACCOUNT_LEAFLETS_WITH_RETAILERS3", ""));
		// the same version is not offered twice: the next start goes straight on
		ShadowDialog.reset();
		StartingActivity next = Robolectric.buildActivity(StartingActivity.class, launcher).setup().get();
		AppDriver.waitUntil(() -> shadowOf(next).peekNextStartedActivity() != null);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void firstLaunchAcceptsTermsEnablesBootAndAsksForLocation() {
		// A plain launch stores term acceptance, enables the boot receiver, opens the settings
		// fragment and shows a dialog whose message contains "BRAK".
		MainActivity main = AppDriver.launch().get();
		assertTrue(prefs("fensator.tuportal.SETTINGS").getBoolean("term_accept", false));
		assertEquals(COMPONENT_ENABLED_STATE_ENABLED,
				app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
		assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof SettingsFragment);
		assertTrue(dialog().isShowing());
		assertTrue(message(dialog()).contains("BRAK"));
		// the next start opens the welcome screen without asking
		ShadowDialog.reset();
		// The launch after that opens the newest leaflets list with no dialog.
		MainActivity again = AppDriver.launch().get();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(again.getFragmentManager().findFragmentById(R.id.frame_container) instanceof NewestLeafletsListFragment);
	}

	@Test
	public void automaticLocationSavesAndUploadsTheCityOfTheFix() {
		MainActivity main = AppDriver.launchReturningUser();
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// With both providers off, the automatic choice only toasts that the location sensors are
		// unavailable.
		locations.setProviderEnabled(NETWORK_PROVIDER, false);
		locations.setProviderEnabled(GPS_PROVIDER, false);
		drawer(main, 0, MainActivity.DEVICE_LOCALIZATION);
		click(dialog(), BUTTON_POSITIVE);
		assertEquals("Czujniki lokalizacji niedostępne!", ShadowToast.getTextOfLatestToast());

		// A network fix at Kraków's coordinates; the toast announces the lookup, then the city and
		// latitude are saved.
		Location fix = new Location(NETWORK_PROVIDER);
		fix.setLatitude(50.0647);
		fix.setLongitude(19.945);
		fix.setTime(System.currentTimeMillis());
		locations.setProviderEnabled(NETWORK_PROVIDER, true);
		locations.setLastKnownLocation(NETWORK_PROVIDER, fix);
		drawer(main, 0, MainActivity.DEVICE_LOCALIZATION);
		click(dialog(), BUTTON_POSITIVE);
		assertEquals("Określanie lokalizacji...", ShadowToast.getTextOfLatestToast());
		AppDriver.waitUntil(() -> "Kraków".equals(city()));
		assertEquals(50.0647, LocationHelper.getInstance().getLatitude(), 1e-4);
		AppDriver.waitUntil(() -> {
			List<Map<String, String>> sent = TestServer.server().received("user/location/");
			// Only the last request is checked, and its "x" field carries the latitude as
			// "50.0647".
			return !sent.isEmpty() && "50.0647".equals(sent.get(sent.size() - 1).get("x"));
		});
	}

	/**
	 * The negative button of the location dialog opens the manual entry dialog; the text is typed
	 * without confirming.
	 */
	private AlertDialog manualLocation(MainActivity main, String text) {
		drawer(main, 0, MainActivity.DEVICE_LOCALIZATION);
		click(dialog(), BUTTON_NEGATIVE);
		AlertDialog manual = dialog();
		((AutoCompleteTextView) manual.findViewById(R.id.autocomplete_textView)).setText(text);
		return manual;
	}

	@Test
	public void manualLocationSavesATypedOrPickedCityAndRefusesAnUnknownOne() {
		MainActivity main = AppDriver.launchReturningUser();
		// A typed lowercase "gdańsk" is saved as "Gdańsk" with a latitude of about 54.352.
		click(manualLocation(main, "gdańsk"), BUTTON_POSITIVE);
		AppDriver.waitUntil(() -> "Gdańsk".equals(city()));
		assertEquals(54.352, LocationHelper.getInstance().getLatitude(), 1e-3);

		// The prefix "Pozn" fills the suggestion adapter; picking its first entry puts "Poznań" in
		// the field.
		AlertDialog manual = manualLocation(main, "Pozn");
		AutoCompleteTextView input = (AutoCompleteTextView) manual.findViewById(R.id.autocomplete_textView);
		AppDriver.waitUntil(() -> input.getAdapter().getCount() > 0);
		input.showDropDown();
		ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		AppDriver.waitUntil(() -> suggestions.getChildCount() > 0);
		suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
		assertEquals("Poznań", input.getText().toString());
		click(manual, BUTTON_POSITIVE);
		AppDriver.waitUntil(() -> "Poznań".equals(city()));

		// Reset so a toast count above zero means the refusal toast was shown.
		ShadowToast.reset();
		click(manualLocation(main, "Atlantyda"), BUTTON_POSITIVE);
		AppDriver.waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Nie znaleziono lokalizacji", ShadowToast.getTextOfLatestToast());
		// An unknown city leaves the saved city as it was.
		assertEquals("Poznań", city());
	}

	private static List<String> settingValues(ListView list) {
		List<String> values = new ArrayList<>();
		// getView builds each of the seven rows fresh with no recycled view, so the values are
		// read whether or not the row is on screen.
		for (int i = 0; i < 7; i++) {
			values.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.settings_item_value)).getText().toString());
		}
		return values;
	}

	@Test
	public void eachSettingStoresTheChosenValue() {
		MainActivity main = AppDriver.launchReturningUser();
		drawer(main, 2, MainActivity.DRAWER_SETTINGS);
		ListView list = (ListView) main.findViewById(R.id.settings_list);
		for (int option = 0; option < 7; option++) {
			// For each of the seven options the item at index 1 in its choice dialog is picked.
			list.performItemClick(null, option, option);
			dialog().getListView().performItemClick(null, 1, 1);
		}
		SharedPreferences settings = prefs("fensator.tuportal.SETTINGS");
		// The picks give welcome screen 4, a 20 km radius, no new-leaflet or gallery
		// notifications, no alarm and a disabled boot receiver, a large screen and adult content
		// shown.
		assertEquals(4, settings.getInt("fensator.tuportal.SETTINGS_WELCOME_SCREEN", 0));
		assertEquals(20.0, LocationHelper.getInstance().getRadius(), 0);
		assertFalse(settings.getBoolean("fensator.tuportal.SETTINGS_NEW_LEAFLETS", true));
		assertEquals(1, settings.getInt("fensator.tuportal.SETTINGS_GALLERY_NOTIFICATIONS", 0));
		assertFalse(NearShoppingCenterReceiver.isAlarmManagerSet(app));
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED,
				app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
		assertTrue(settings.getBoolean("large_screen", false));
		assertEquals(1, settings.getInt("manual_screen_size", 0));
		assertTrue(prefs("com.fensator.tuportal.MYACCOUNT").getBoolean("MYACCOUNT_OVER18", false));
		List<String> shown = Arrays.asList("Ulubione", "20 km", "Nie powiadamiaj", "Nie powiadamiaj", "Nie uruchamiaj",
				"Wysoka", "Pokaż treści dla dorosłych (18+)");
		assertEquals(shown, settingValues(list));
		// opened again, the list reads the stored values
		drawer(main, 2, MainActivity.DRAWER_SETTINGS);
		assertEquals(shown, settingValues((ListView) main.findViewById(R.id.settings_list)));
	}

	@Test
	public void accountFooterSendsAValidEmailAndRefusesAnEmptyOne() {
		MainActivity main = AppDriver.launchReturningUser();
		drawer(main, 2, MainActivity.DRAWER_SETTINGS);
		EditText email = (EditText) main.findViewById(R.id.myaccount_email_field);
		((CheckBox) main.findViewById(R.id.myaccount_mailing)).setChecked(true);
		List<Map<String, String>> sent = TestServer.server().received("user/email/");
		// With mailing checked and the address empty, submit sets an error on the field.
		main.findViewById(R.id.myaccount_submit).performClick();
		assertEquals("Nieprawidłowy adres email", email.getError().toString());

		// The request count so far, so later waits count only this test's requests.
		int before = sent.size();
		email.setText("jan@example.com");
		main.findViewById(R.id.myaccount_submit).performClick();
		AppDriver.waitUntil(() -> TestServer.server().received("user/email/").size() == before + 1);
		assertEquals("Zapisano ustawienia!", ShadowToast.getTextOfLatestToast());
		assertEquals("jan@example.com", prefs("com.fensator.tuportal.MYACCOUNT").getString("MYACCOUNT_EMAIL", ""));
		// a new address first deactivates the stored one
		email.setText("ewa@example.com");
		main.findViewById(R.id.myaccount_submit).performClick();
		AppDriver.waitUntil(() -> TestServer.server().received("user/email/").size() == before + 3);
		sent = TestServer.server().received("user/email/").subList(before, before + 3);
		// Each line is mail, isActive and isAdult: the first save, then the old address
		// deactivated before the new one is activated.
		assertEquals("jan@example.com 1 0|jan@example.com 0 0|ewa@example.com 1 0", String.join("|",
				emailLine(sent.get(0)), emailLine(sent.get(1)), emailLine(sent.get(2))));
		// leaving the screen before the answers come keeps the save going
		email.setText("ola@example.com");
		main.findViewById(R.id.myaccount_submit).performClick();
		drawer(main, 2, MainActivity.DRAWER_TERMS);
		// Two more requests: the previous address deactivated and the new one activated, the new
		// one last at index before + 4.
		AppDriver.waitUntil(() -> TestServer.server().received("user/email/").size() == before + 5);
		assertEquals("ola@example.com 1 0", emailLine(TestServer.server().received("user/email/").get(before + 4)));
	}

	private static String emailLine(Map<String, String> sent) {
		return sent.get("mail") + " " + sent.get("isActive") + " " + sent.get("isAdult");
	}

	@Test
	public void termsAboutAndRateFromTheDrawer() {
		// An open count of 4 makes this launch show the rate prompt; declining it stores enabled
		// as false.
		prefs("ratePreferences").edit().putInt("open_count", 4).commit();
		MainActivity main = AppDriver.launchReturningUser();
		assertEquals("Oceń aplikację", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
		click(dialog(), BUTTON_NEGATIVE);
		assertFalse(prefs("ratePreferences").getBoolean("enabled", true));

		// Terms start with "Regulamin", about shows version "1.0" and rate opens the market page
		// for the app's package.
		drawer(main, 2, MainActivity.DRAWER_TERMS);
		assertTrue(((TextView) main.findViewById(R.id.terms_textview)).getText().toString().startsWith("Regulamin"));
		drawer(main, 2, MainActivity.DRAWER_ABOUT);
		assertEquals("1.0", ((TextView) main.findViewById(R.id.about_version)).getText().toString());
		drawer(main, 2, MainActivity.DRAWER_RATE);
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
	}
}
