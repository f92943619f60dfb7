/*
 * Static helpers connect a leaflet's screen actions to local database tables, background tasks and
 * stored image files. Nearby-shop lookups start a task, retry it once on failure and show the
 * result in a dialog. Downloads share a map from Global keyed by server id. An outside request
 * starts a task only when its leaflet is the sole entry; otherwise it waits in the map. Each
 * finished task removes its entry and starts the next, all under the lock on DOWNLOAD_LABEL.
 * Leaflet rows move between downloaded, cart-only and both statuses as downloads and cart items
 * are added or removed, and favouriting a leaflet can raise its network's stored last-leaflet
 * server id.
 */
package com.fensator.mobile.tuportal.utils;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.LeafletElement;
import com.fensator.mobile.tuportal.model.LeafletPage;
import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.model.Shop;
import com.fensator.mobile.tuportal.model.ShoppingCartItem;
import com.fensator.mobile.tuportal.repository.api.asynctask.DownloadLeafletAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetLeafletListByNetworkAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetNearbyShopsAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetNearbyShopsFlatsAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetNetworkAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.NotifyServerAdClickedAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.repository.database.LeafletElementTable;
import com.fensator.mobile.tuportal.repository.database.LeafletPageTable;
import com.fensator.mobile.tuportal.repository.database.LeafletTable;
import com.fensator.mobile.tuportal.repository.database.NetworkTable;
import com.fensator.mobile.tuportal.repository.database.ShoppingCartItemTable;
import com.fensator.mobile.tuportal.view.Global;
import com.fensator.mobile.tuportal.view.dialog.NearbyShopsDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LeafletUtils {

    private LeafletUtils(){}

    /**
     * Loads shops near the leaflet through the plain nearby-shops task; v is re-enabled when the
     * lookup ends, whatever the outcome.
     */
    public static void onNearbyClick(final View v, final Leaflet leaflet, final Context context, final FragmentManager fragmentManager) {
        downloadShops(v, leaflet, context, fragmentManager, false);
    }

    /**
     * Same flow as onNearbyClick, but built on GetNearbyShopsFlatsAsyncTask.
     */
    public static void onNearbyFlatsClick(final View v, final Leaflet leaflet, final Context context, final FragmentManager fragmentManager) {
        downloadShops(v, leaflet, context, fragmentManager, true);
    }

    private static void downloadShops(final View v, final Leaflet leaflet, final Context context, final FragmentManager fragmentManager, final boolean isFromFlats) {
        // Offline, no dialog or task is created and v is re-enabled at once so the user can tap
        // again.
        if(!Utils.isOnline(context)) {
            Toaster.showNoInternetConnectionAvailable(context);
            v.setEnabled(true);
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(context, 0);
            progressDialog.setMessage("Wczytywanie listy najbliższych sklepów");
            progressDialog.show();

            // tryAgainOnFail starts as true, so one failed request is retried once while the same
            // progress dialog stays on screen.
            onNearbyClickHelper(v, leaflet, context, fragmentManager, true, progressDialog, isFromFlats);
        }
    }

    private static void onNearbyClickHelper(final View v, final Leaflet leaflet, final Context context, final FragmentManager fragmentManager,
                                     final boolean tryAgainOnFail, final ProgressDialog progressDialog, final boolean isFromFlats) {

        final GetNearbyShopsAsyncTask getNearbyShopsAsyncTask;
        if(!isFromFlats) {
            getNearbyShopsAsyncTask = new GetNearbyShopsAsyncTask(context);
        } else {
            // GetNearbyShopsFlatsAsyncTask is assignable to GetNearbyShopsAsyncTask, so both
            // variants share the listener and execution code below.
            getNearbyShopsAsyncTask = new GetNearbyShopsFlatsAsyncTask(context);
        }

        final AsyncTaskListener<List<Shop>> listener = new AsyncTaskListener<List<Shop>>() {
            @Override
            public void onSuccess(List<Shop> object, JSONObject jsonObject, JSONArray jsonArray) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if(object != null) {
                    // Any non-null list, even an empty one, logs the CLOSEST_SHOP event and opens
                    // the dialog; a null result goes to the error toast instead.
                    UsersUtils.getInstance(context).nextEventWithLeaflet(leaflet.getServId(), UsersUtils.ActionCodes.CLOSEST_SHOP, "");
                    NearbyShopsDialog dialog = NearbyShopsDialog.newInstance(context, object);
                    dialog.show(fragmentManager, "frytki_z_kebabem");
                } else {
                    Toast.makeText(context, "Nieznany błąd!", Toast.LENGTH_SHORT).show();
                }

                // Success, a null result and a second failure all re-enable v; the retry path
                // leaves it as it is until the retried request ends.
                v.setEnabled(true);
            }

            @Override
            public void onFailed(int status, String message) {
                // A first failure builds a fresh task with tryAgainOnFail false, so a second
                // failure ends in the else branch with the server message; at most two attempts
                // are made.
                if(tryAgainOnFail) {
                    onNearbyClickHelper(v, leaflet, context, fragmentManager, false, progressDialog, isFromFlats);
                } else {
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    v.setEnabled(true);
                }
            }
        };

        getNearbyShopsAsyncTask.setListener(listener);
        // Runs on the thread pool rather than the default serial executor, so the lookup is not
        // queued behind AsyncTasks started with execute().
        getNearbyShopsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, leaflet);
    }

    /**
     * A string literal used as the monitor for every change to the download map; literals are
     * interned, so every block here that locks it shares one lock.
     */
    private static final String DOWNLOAD_LABEL = "download_leaflet";
    public static void downloadLeaflet(final Context context, final Leaflet leaflet) {
        final Map<Long, Leaflet> map = Global.getInstance().getDownloadingLeaflets();
        // Skips leaflets already in the map or whose stored row is exactly STATUS_DOWNLOADED; a
        // missing, cart-only or STATUS_BOTH_ABOVE row still passes to the private overload.
        if(!isInQueue(leaflet, map) && !isDownloaded(context, leaflet)) {
            downloadLeaflet(context, leaflet, false);
        }
    }

    // Status: 1 = downloaded, 2 = kept for the shopping cart only, 3 = both
    private static boolean isDownloaded(Context context, Leaflet leaflet) {
        // The row is read twice; when the first read is null, the && stops before getStatus is
        // called.
        return LeafletTable.getLeafletByServId(context, leaflet.getServId()) != null
                && LeafletTable.getLeafletByServId(context, leaflet.getServId()).getStatus() == Leaflet.STATUS_DOWNLOADED;
    }

    /**
     * Checks every leaflet with status downloaded or both and removes its files, pages and row
     * when the stored page-row count differs from getPages(). Example: getPages() returns 12 but
     * only 9 page rows exist, so that leaflet is removed; 12 and 12 keeps it.
     */
    public static void removeCorruptedLeaflets(Context context) {
        List<Leaflet> leaflets = new ArrayList<>();
        leaflets.addAll(LeafletTable.getLeafletList(context, Leaflet.STATUS_DOWNLOADED));
        leaflets.addAll(LeafletTable.getLeafletList(context, Leaflet.STATUS_BOTH_ABOVE));
        for(Leaflet leaflet : leaflets) {
            int pages = LeafletPageTable.getLeafletPageCount(context, leaflet.getServId());
            if(pages != leaflet.getPages()) {
                removeDownloadedLeaflet(context.getApplicationContext(), leaflet);
            }
        }
    }

    private static boolean isInQueue(Leaflet leaflet, Map<Long, Leaflet> map) {
        return map.containsKey(leaflet.getServId());
    }
    /**
     * internal is true only when called from downloadNextLeaflet after a task finishes; it lets
     * the next queued leaflet start even while other leaflets remain in the map.
     */
    private static void downloadLeaflet(final Context context, final Leaflet leaflet, final boolean internal) {
        synchronized (DOWNLOAD_LABEL) {
            final Map<Long, Leaflet> map = Global.getInstance().getDownloadingLeaflets();
            // Offline clears the whole queue, not just this request: the files, pages and row of
            // every queued leaflet are removed, and the map is emptied so later requests are not
            // treated as queued.
            if(!Utils.isOnline(context)) {
                Toaster.showNoInternetConnectionAvailable(context);
                final Collection<Leaflet> collection = map.values();
                for (Leaflet l : collection) {
                    removeDownloadedLeaflet(context, l);
                }
                map.clear();
                // notifyAll must run while the DOWNLOAD_LABEL monitor is held, as it is inside
                // this synchronized block, or it throws IllegalMonitorStateException; it wakes any
                // thread waiting on that monitor.
                DOWNLOAD_LABEL.notifyAll();
            } else {

                // Added before the start decision so that needSkip counts this leaflet.
                map.put(leaflet.getServId(), leaflet);

                Leaflet l = LeafletTable.getLeafletByServId(context, leaflet.getServId());
                // The in-memory status follows whether a row exists: no row means a plain
                // download, and any existing row means download plus cart.
                if (l == null) {
                    leaflet.setStatus(Leaflet.STATUS_DOWNLOADED);
                } else {
                    leaflet.setStatus(Leaflet.STATUS_BOTH_ABOVE);
                }

                // Only a missing row or a cart-only row is written here; a row with another status
                // is left as stored. A new row gets its id from the insert Uri, and a cart-only
                // row keeps its id and is updated with the new status.
                if (l == null || l.getStatus() == Leaflet.STATUS_SHOPPING_CART) {
                    if (l == null) {
                        Uri uri = LeafletTable.insertLeaflet(context, leaflet);
                        leaflet.setID(ContentUris.parseId(uri));
                    } else {
                        leaflet.setID(l.getID());
                        LeafletTable.updateLeaflet(context, leaflet);
                    }
                    map.put(leaflet.getServId(), leaflet);
                }
                // Trace: with an empty map, request A makes the size 1, so A's task starts.
                // Request B while A runs makes the size 2 with internal false, so B only waits in
                // the map. When A ends it is removed, and downloadNextLeaflet calls back with B
                // and internal true, which starts B.
                if (!needSkip(internal, map)) {
                    UsersUtils.getInstance(context).nextEventWithLeaflet(leaflet.getServId(), UsersUtils.ActionCodes.SAVED, "1");
                    startDownloadLeafletTask(context, leaflet);
                    DOWNLOAD_LABEL.notifyAll();
                }
            }
        }
    }

    /**
     * True for an outside call when the map holds more than the current leaflet; internal calls
     * never skip.
     */
    private static boolean needSkip(boolean internal, Map<Long, Leaflet> map) {
        return (map.keySet().size() > 1 && !internal);
    }

    /**
     * Both callbacks take the same lock as downloadLeaflet, so removing the finished entry and
     * choosing the next one cannot interleave with a new request that adds to the map.
     */
    private static void startDownloadLeafletTask(final Context context, final Leaflet leaflet) {
        final AsyncTaskListener<Leaflet> downloadLeafletAsyncTaskListener = new AsyncTaskListener<Leaflet>() {
            @Override
            public void onSuccess(Leaflet object, JSONObject jsonObject, JSONArray jsonArray) {
                synchronized (DOWNLOAD_LABEL) {
                    downloadSuccess(context, leaflet);
                    DOWNLOAD_LABEL.notifyAll();
                }
            }

            @Override
            public void onFailed(int status, String message) {
                synchronized (DOWNLOAD_LABEL) {
                    downloadFailed(context, leaflet);
                    DOWNLOAD_LABEL.notifyAll();
                }
            }
        };

        DownloadLeafletAsyncTask downloadLeafletAsyncTask;
        downloadLeafletAsyncTask = new DownloadLeafletAsyncTask(context, downloadLeafletAsyncTaskListener, leaflet);
        downloadLeafletAsyncTask.execute();
    }

    /**
     * The finished leaflet must leave the map before downloadNextLeaflet runs, or the same leaflet
     * would be picked again.
     */
    private static void downloadSuccess(Context context, Leaflet leaflet) {
        removeFromDownloadQueue(leaflet);
        downloadNextLeaflet(context);
    }

    private static void downloadFailed(Context context, Leaflet leaflet) {
        removeFromDownloadQueue(leaflet);
        // A failed download also rolls back its files, page rows and database row, so a partial
        // download is not left marked as downloaded.
        removeDownloadedLeaflet(context, leaflet);
        downloadNextLeaflet(context);
    }

    private static void removeFromDownloadQueue(Leaflet leaflet) {
        Map<Long, Leaflet> map = Global.getInstance().getDownloadingLeaflets();
        map.remove(Long.valueOf(leaflet.getServId()));
    }

    /**
     * Picks whichever entry the map's iterator returns first; an empty map ends the chain.
     */
    private static void downloadNextLeaflet(Context context) {
        final Map<Long, Leaflet> map = Global.getInstance().getDownloadingLeaflets();
        if(map.keySet().size() > 0) {
            // This re-enters downloadLeaflet's synchronized block while the callback already holds
            // DOWNLOAD_LABEL; Java monitors are reentrant, so it does not deadlock.
            downloadLeaflet(context, map.values().iterator().next(), true);
        }
    }

    /**
     * The row is read before anything is deleted so that its status decides what remains:
     * STATUS_BOTH_ABOVE drops to cart-only and is kept, because cart items store its id, and any
     * other status deletes the row. A missing row still gets file and page cleanup and the SAVED
     * "0" event.
     */
    public static void removeDownloadedLeaflet(Context context, Leaflet leaflet) {
        Leaflet oldLeaflet = LeafletTable.getLeafletByServId(context, leaflet.getServId());
        removeLeafletFiles(context, leaflet);
        LeafletPageTable.deleteLeafletPages(context, leaflet.getServId());
        UsersUtils.getInstance(context).nextEvent(UsersUtils.ActionCodes.SAVED, "0");
        if (oldLeaflet != null) {
            if(oldLeaflet.getStatus() == Leaflet.STATUS_BOTH_ABOVE) {
                oldLeaflet.setStatus(Leaflet.STATUS_SHOPPING_CART);
                LeafletTable.updateLeaflet(context, oldLeaflet);
            } else {
                LeafletTable.deleteLeaflet(context, oldLeaflet.getID());
            }
        }
    }

    private static void removeLeafletFiles(final Context context,final Leaflet leaflet) {
        // The page list is read on the calling thread before the worker starts, because
        // removeDownloadedLeaflet deletes these page rows right after this method returns.
        final List<LeafletPage> pages = LeafletPageTable.getLeafletPageList(context, leaflet.getServId());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Priority 2 is below Thread.NORM_PRIORITY (5), so file deletion yields to the
                // other threads.
                Thread.currentThread().setPriority(2);

                removePages(pages);
                removeThumbnails(leaflet);
            }

            private void removePages(List<LeafletPage> pages) {
                if(pages != null && !pages.isEmpty()) {
                    for(LeafletPage page : pages) {
                        // Each page delete has its own try, so one failure does not stop the rest.
                        try {
                            Utils.removeFileFromPath(Utils.getAppDataPath(context) + "/images/leaflets/" + page.getImageUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            private void removeThumbnails(Leaflet leaflet) {
                String appDataImagePath = Utils.getAppDataPath(context) + "/images/leaflets/";
                if(leaflet != null) {
                    // Two thumbnail files are removed: the one named by getThumbnailUrl and one
                    // named from the server id with the _miniatura.jpg suffix.
                    Utils.removeFileFromPath(appDataImagePath + leaflet.getThumbnailUrl());
                    Utils.removeFileFromPath(appDataImagePath + leaflet.getServId() + "_miniatura.jpg");
                }
            }
        }).start();
    }

    /**
     * Returns -1 when offline and 1 otherwise; the network work below runs in the background and
     * does not change the result.
     */
    public static int addLeafletToFavorite(final Context context, final Leaflet favoriteLeaflet) {
        int result = 1;
        if (!Utils.isOnline(context)) {
            Toast.makeText(context, "Brak połączenia z Internetem.", Toast.LENGTH_SHORT).show();
            result = -1;
        } else {
            // Only for a positive network id with no stored row: a placeholder row holding just
            // the server id and this leaflet as the last leaflet is inserted at once, then the
            // full network is fetched.
            if(NetworkTable.isNetworkExist(context, favoriteLeaflet.getNetworkId()) == 0L && favoriteLeaflet.getNetworkId() > 0) {
                final Leaflet leaflet = new Leaflet(favoriteLeaflet);
                Retailers attachedNetwork = new Retailers();
                attachedNetwork.setServId(favoriteLeaflet.getNetworkId());
                attachedNetwork.setLastLeafletServId(leaflet.getServId());
                NetworkTable.insertNetwork(context, attachedNetwork);
                GetNetworkAsyncTask task = new GetNetworkAsyncTask(context);
                task.setListener(new AsyncTaskListener<Retailers>() {
                    @Override
                    public void onSuccess(Retailers object, JSONObject jsonObject, JSONArray jsonArray) {
                        // If a row for this server id exists, such as the placeholder, the fetched
                        // data updates it by id; otherwise a new row is inserted.
                        long id = NetworkTable.isNetworkExist(context, object.getServId());
                        if(id == 0L) {
                            NetworkTable.insertNetwork(context, object);
                        } else {
                            object.setID(id);
                            NetworkTable.updateNetwork(context, object);
                        }

                        // Then fetches the network's leaflet list to raise its stored last-leaflet
                        // server id.
                        updateLastLeaflet(context, leaflet);
                    }

                    @Override
                    public void onFailed(int status, String message) {

                    }
                });
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + leaflet.getNetworkId());
            }
        }
        return result;
    }

    public static void onAdClicked(Leaflet leaflet, Context context) {
        if(Utils.isOnline(context)) {
            String url = leaflet.getOnClickAdUrl();
            if(url == null) {
                Toast.makeText(context, "Błąd, brak linku!", Toast.LENGTH_SHORT).show();
            } else {
                if(!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }

                NotifyServerAdClickedAsyncTask notify = new NotifyServerAdClickedAsyncTask(context);
                // The click report is fire-and-forget: no listener is set, and the browser opens
                // without waiting for it.
                notify.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, leaflet.getAdId());

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(browserIntent);
            }
        } else {
            Toast.makeText(context, "Nie masz połączenia z internetem", Toast.LENGTH_SHORT).show();
        }
    }

    //Inserts into database
    public static void addShoppingCartItemToDatabase(Context context, Leaflet leaflet, LeafletElement leafletElement) {

        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();

        // Status changes: no row gives a new cart-only row, STATUS_DOWNLOADED becomes
        // STATUS_BOTH_ABOVE, and a cart-only or both row stays as it is; in every case the cart
        // item points at that row's id.
        Leaflet oldLeaflet = LeafletTable.getLeafletByServId(context, leaflet.getServId());
        if (oldLeaflet == null) {
            leaflet.setStatus(Leaflet.STATUS_SHOPPING_CART);
            Uri leaf = LeafletTable.insertLeaflet(context, leaflet);
            long leafID = ContentUris.parseId(leaf);
            shoppingCartItem.setLeafletId(leafID);
            Log.d("LeafletDialog", "New shopping list");
        } else {
            if(oldLeaflet.getStatus() == Leaflet.STATUS_DOWNLOADED) {
                oldLeaflet.setStatus(Leaflet.STATUS_BOTH_ABOVE);
                LeafletTable.updateLeaflet(context, oldLeaflet);
                Log.d("LeafletDialog", "Append to list");
            } else {
                Log.d("LeafletDialog", "Already offline and in cart");
            }
            shoppingCartItem.setLeafletId(oldLeaflet.getID());
        }

        // Each call inserts a new element row and a new cart item, so adding the same element
        // twice gives two cart items.
        Uri elem = LeafletElementTable.insertLeafletElement(context, leafletElement);
        long elemID = ContentUris.parseId(elem);
        shoppingCartItem.setLeafletElementId(elemID);

        shoppingCartItem.setName(leafletElement.getName());
        shoppingCartItem.setImagePath(leafletElement.getImageUrl());

        ShoppingCartItemTable.insertShoppingCartItem(context, shoppingCartItem);

        Toast.makeText(context, "Dodano do koszyka", Toast.LENGTH_SHORT).show();
    }

    public static void updateLastLeaflet(Context context, Leaflet leaflet) {
        // Returns without fetching anything when the leaflet's network has no stored row.
        Retailers network = NetworkTable.getNetworkByServID(context, leaflet.getNetworkId());
        if (network != null) {
            updateLastLeaflet(context, network);
        }
    }

    public static void updateLastLeaflet(Context context, Retailers retailers) {
        // Re-reads the stored row so that the later update carries its database id and its current
        // last-leaflet server id.
        final Retailers network = NetworkTable.getNetworkByServID(context, retailers.getServId());

        if (network != null) {
            // The adult flag from the account preferences, false if never set, is passed to the
            // list request.
            boolean adult = context.getSharedPreferences("com.fensator.tuportal.MYACCOUNT", Context.MODE_PRIVATE).getBoolean("MYACCOUNT_OVER18", false);
            GetLeafletListByNetworkAsyncTask leafletsAsyncTask = new GetLeafletListByNetworkAsyncTask(context, network, adult);
            leafletsAsyncTask.setListener(new AsyncTaskListener<GetLeafletListByNetworkAsyncTask>() {
                @Override
                public void onSuccess(GetLeafletListByNetworkAsyncTask object, JSONObject jsonObject, JSONArray jsonArray) {
                    List<Leaflet> newLeaflets = object.getObjects();
                    updateLastLeaflet(context, newLeaflets, network);
                }

                @Override
                public void onFailed(int status, String message) {

                }
            });
            leafletsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Raises lastLeafletServId to the highest server id in the list that exceeds it, and writes
     * the row only if it changed. Example: stored 100 and list ids 98, 105, 103; 98 is skipped,
     * 105 sets it, 103 is not above 105, so one update writes 105.
     */
    private static void updateLastLeaflet(Context context, List<Leaflet> leafletList, Retailers network) {
        if(leafletList != null && !leafletList.isEmpty()) {
            boolean change = false;
            for(Leaflet leaflet : leafletList) {
                if(network != null && leaflet != null) {
                    if(leaflet.getServId() > network.getLastLeafletServId()) {
                        network.setLastLeafletServId(leaflet.getServId());
                        change = true;
                    }
                }
            }

            if(change) {
                NetworkTable.updateNetwork(context, network);
            }
        }
    }
}
