/*
 * Checks three jobs that need no server, all inside Robolectric's application context. Location
 * fixes built by fix() are passed to LocationUtils.isBetterLocation in both argument orders.
 * Barcodes drawn by CustomerCardsService are read back with ZXing to show that the number and the
 * format survive. A boot broadcast to BootReceiver is judged by which receiver each scheduled
 * alarm would start, and the settings it reads are written just before the broadcast, so each boot
 * case sets both settings itself.
 */
package com.fensator.mobile.tuportal.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;

import com.fensator.mobile.tuportal.services.CustomerCardsService;
import com.fensator.mobile.tuportal.utils.LocationUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs with no server: the better location fix, a card's barcode, alarms re-armed after a boot. */
@RunWith(RobolectricTestRunner.class)
public class CardsBootLocationTest {

    /**
     * The service, the preferences and the receiver all use this one application, so the receiver
     * reads exactly the settings the test wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only time in milliseconds and accuracy in metres are set, and the provider is the same for
     * every fix, so only age and accuracy differ between two fixes.
     */
    private static Location fix(long time, float accuracy) {
        Location location = new Location("network");
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void betterLocationByAgeThenAccuracy() {
        // more than two minutes newer wins even when far less accurate; older loses
        assertTrue(LocationUtils.isBetterLocation(fix(180_000, 500f), fix(0, 10f)));
        // Swapping the arguments shows the order matters: 180 000 ms is three minutes, so the 10 m
        // fix counts as too old against the new one.
        assertFalse(LocationUtils.isBetterLocation(fix(0, 10f), fix(180_000, 500f)));
        // close in time: the more accurate wins, a newer one far less accurate loses
        assertTrue(LocationUtils.isBetterLocation(fix(0, 5f), fix(10_000, 50f)));
        // A 10 s gap falls inside the two-minute window, so accuracy decides, and 300 m against 50
        // m is bad enough that being newer does not help.
        assertFalse(LocationUtils.isBetterLocation(fix(10_000, 300f), fix(0, 50f)));
    }

    @Test
    public void cardBarcodeDecodesToItsNumber() throws Exception {
        CustomerCardsService service = new CustomerCardsService(context);
        // The format is whatever the service picks for a card named Karta with no stated format,
        // so the second card tests that default path rather than a fixed format.
        String typedFormat = service.obtainBarcodeFormat("Karta", null);
        // Each row holds a card number and the expected ZXing format name; the second number has a
        // hyphen and a space, which EAN-13 could not encode.
        String[][] cards = {{"5901234123457", "EAN_13"}, {"KL-2024 77", typedFormat}};
        for (String[] card : cards) {
            Bitmap bitmap = service.createBarcode(card[0], card[1]);
            // getPixels fills ARGB ints row by row with the stride equal to the width, which is
            // the layout RGBLuminanceSource reads.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // HybridBinarizer turns the luminance into black and white, and MultiFormatReader is
            // given no format hint, so the format it reports is the one actually drawn.
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
            assertEquals(card[0], result.getText());
            // BarcodeFormat.toString() yields the enum name, so card[1] must be written as that
            // name.
            assertEquals(card[1], result.getBarcodeFormat().toString());
        }
    }

    /**
     * Stores both settings with commit(), which writes synchronously, then sends the boot intent.
     * It returns the class name of the component each scheduled alarm would start, in the order
     * the shadow lists them.
     */
    private List<String> armedAfterBoot(boolean newLeaflets, int gallery) {
        context.getSharedPreferences("fensator.tuportal.SETTINGS", Context.MODE_PRIVATE).edit()
                .putBoolean("fensator.tuportal.SETTINGS_NEW_LEAFLETS", newLeaflets)
                .putInt("fensator.tuportal.SETTINGS_GALLERY_NOTIFICATIONS", gallery).commit();
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<String> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The PendingIntent's shadow hands back the Intent it was built from, and that
            // Intent's component names the receiver the alarm would wake.
            armed.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return armed;
    }

    @Test
    public void bootArmsOnlyTheMallAlarmWhenNewLeafletsAreOff() {
        // With new leaflets off and the gallery setting at 0, only the shopping-centre receiver is
        // scheduled.
        assertEquals(List.of(NearShoppingCenterReceiver.class.getName()), armedAfterBoot(false, 0));
    }

    @Test
    public void bootArmsOnlyTheNewLeafletsAlarmWhenMallsAreOff() {
        // With leaflets on and the gallery setting at 1, only the new-leaflets receiver is
        // scheduled, so 1 is the value that leaves the shopping-centre alarm out.
        assertEquals(List.of(NewLeafletsReceiver.class.getName()), armedAfterBoot(true, 1));
    }
}
