/*
 * Exercises the map-service lookups and the upload tasks against the stub server. Place search and
 * city lookup are called directly and return at once. Opening hours and the uploads run as
 * AsyncTasks, and the test polls with AppDriver.waitUntil until a callback fires or the server has
 * recorded the expected request. Each upload is checked by comparing the form fields last received
 * on its path with an exact map, so an extra, missing or renamed field keeps the check from
 * passing.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.AppDriver;
import com.fensator.mobile.tuportal.TestServer;
import com.fensator.mobile.tuportal.model.Place;
import com.fensator.mobile.tuportal.model.Survey;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.utils.LocationUtils;

import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The map-service lookups (places, a point's city, opening hours) and the uploads, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MapsAndUploadsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }


    @Test
    public void placeIsFoundAndLocatedAndUnknownOneIsNot() {
        Place place = PlacesAutoCompleteTask.getPlace("kraków");
        assertEquals("Kraków", place.getCity());
        assertEquals("Kraków, Polska", place.getDescription());
        // getPlace returns a Place without coordinates, and getLocation is a second call that
        // fills them into that same object.
        assertFalse(place.hasLocation());
        PlacesAutoCompleteTask.getLocation(place);
        assertTrue(place.hasLocation());
        assertEquals(50.0647, place.getLatitude(), 1e-6);
        assertEquals(19.9450, place.getLongitude(), 1e-6);
        // An unknown name yields null rather than an empty Place.
        assertNull(PlacesAutoCompleteTask.getPlace("Atlantyda"));
    }

    @Test
    public void cityOfPointIsTheNearestCityOrNone() {
        assertEquals("Warszawa", LocationUtils.getLocationCityName(52.25, 21.05));
        // A point with no city near it gives an empty name rather than null.
        assertEquals("", LocationUtils.getLocationCityName(53.0, 15.0));
    }

    private Object[] openingHours(String placeId) throws InterruptedException {
        // An array is used because the anonymous listener can only write to effectively final
        // locals. Slots 0 and 1 hold the phone and the hours, and slot 2 marks completion.
        final Object[] got = new Object[3];
        GetOpeningHoursAsyncTask task = new GetOpeningHoursAsyncTask(context, placeId);
        task.setListener(new GetOpeningHoursAsyncTask.OnFinishTaskListener() {
            @Override
            public void onFinish(String phoneNumber, String[] hours) {
                got[0] = phoneNumber;
                got[1] = hours;
                // The flag is written last and even when phone and hours are null, so waitUntil
                // stops only after both values are stored, and a failed lookup still ends the
                // wait.
                got[2] = true;
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        AppDriver.waitUntil(() -> got[2] != null);
        return got;
    }

    @Test
    public void openingHoursOfAShopOrNullsWhenTheServerFails() throws InterruptedException {
        Object[] hours = openingHours("shop-10");
        assertEquals("22 500 50 10", hours[0]);
        // Seven entries in a fixed order, one per day of the week, each passed through as text
        // from the server.
        assertArrayEquals(new String[]{"pon: 8-20", "wt: 8-20", "śr: 8-20", "czw: 8-20", "pt: 8-20", "sob: 9-15",
                "nd: nieczynne"}, (String[]) hours[1]);
        // The server fails for an unknown place id, yet the listener still fires, with both values
        // null.
        hours = openingHours("no-such-shop");
        assertNull(hours[0]);
        assertNull(hours[1]);
    }

    /**
     * Polls until the newest request the server recorded on this path equals expected exactly.
     * Earlier requests on the same path are ignored.
     */
    private static void assertLastUpload(String path, Map<String, String> expected) throws InterruptedException {
        AppDriver.waitUntil(() -> {
            List<Map<String, String>> received = TestServer.server().received(path);
            return !received.isEmpty() && expected.equals(received.get(received.size() - 1));
        });
    }

    @Test
    public void eachUploadArrivesWithItsFields() throws InterruptedException {
        final boolean[] emailSent = {false};
        new UploadEmailAsyncTask(context, new AsyncTaskListener<Void>() {
            @Override
            public void onSuccess(Void result, JSONObject json1, JSONArray json2) {
                emailSent[0] = true;
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BasicNameValuePair("mail", "jan@example.com"),
                new BasicNameValuePair("isActive", "1"), new BasicNameValuePair("isAdult", "0"));
        // The first argument arrives at the server as y and the second as x.
        new UploadLocationAsyncTask(context).execute(21.01, 52.23);
        // Of the three numbers passed to the constructor, only 5 and 9 reach the server, as
        // surveyId and leafletId; setAnswer(true) is sent as answer=true.
        Survey survey = new Survey(3, 5, 9, false);
        survey.setAnswer(true);
        // The postal code and the coordinates are passed as 52.23, 21.01 and are sent as x and y
        // in that order.
        new UploadSurveyAsyncTask(context, survey, "00-950", 52.23, 21.01).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new UploadUsersUtilsAsyncTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new BasicNameValuePair("json", "[{\"userCity\":\"Radom\"}]"));

        // The four uploads are not awaited one after another, so each path is checked on its own
        // rather than in the order the uploads were sent.
        assertLastUpload("user/email/", Map.of("mail", "jan@example.com", "isActive", "1", "isAdult", "0"));
        assertLastUpload("user/location/", Map.of("x", "52.23", "y", "21.01"));
        assertLastUpload("survey/answer/", Map.of("surveyId", "5", "leafletId", "9", "answer", "true",
                "postalCode", "00-950", "x", "52.23", "y", "21.01"));
        assertLastUpload("user/stats/", Map.of("json", "[{\"userCity\":\"Radom\"}]"));
        // onFailed does nothing, so a failed email upload leaves this flag false.
        AppDriver.waitUntil(() -> emailSent[0]);
    }
}
