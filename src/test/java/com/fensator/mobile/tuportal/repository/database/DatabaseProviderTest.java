/*
 * Robolectric tests that run the NetworkTable and KeywordsTable helpers against the app's database
 * through the application context. One test takes a network row with server id 7 through insert,
 * lookup, update and delete while watching the network content URI. The other bulk-inserts three
 * keywords, finds them by prefix and clears them.
 */
package com.fensator.mobile.tuportal.repository.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.fensator.mobile.tuportal.model.Retailers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void networkRowsAreInsertedQueriedUpdatedAndDeleted() {
        final List<Uri> changed = new ArrayList<>();
        // With a null Handler, onChange runs on the notifying thread, so the list is already
        // filled when insertNetwork returns.
        context.getContentResolver().registerContentObserver(NetworkTable.MetaData.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
        Uri uri = NetworkTable.insertNetwork(context, 7, "Sklep", "logo.png", 0);
        // an insert tells the list's observers to reload, as update and delete do
        assertEquals(1, changed.size());
        // The row id is the last segment of the returned URI; the update and delete below use it.
        long id = ContentUris.parseId(uri);
        assertEquals(id, NetworkTable.isNetworkExist(context, 7));
        // The last argument, 42, is what getLastLeafletServId reads back.
        assertEquals(1, NetworkTable.updateNetwork(context, id, 7, "Sklep 2", "logo.png", 42));
        Retailers stored = NetworkTable.getNetworkByServID(context, 7);
        assertEquals("Sklep 2", stored.getName());
        assertEquals(42, stored.getLastLeafletServId());
        assertEquals(1, NetworkTable.deleteNetwork(context, id));
        assertNull(NetworkTable.getNetwork(context, id));
    }

    @Test
    public void keywordsAreBulkInsertedFoundByPrefixAndCleared() {
        assertEquals(3, KeywordsTable.insertKeywords(context, Arrays.asList("mleko", "masło", "chleb")));
        // Prefix "m" matches two of the three words and leaves out "chleb"; the expected list also
        // fixes their order.
        assertEquals(Arrays.asList("mleko", "masło"), KeywordsTable.getKeywords(context, "m"));
        assertEquals(3, KeywordsTable.clearKeywordsTable(context));
        assertEquals(0, KeywordsTable.getKeywords(context, "").size());
    }
}
