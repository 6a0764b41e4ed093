/*
 * Keeps the local content provider in step with the server for MainActivity. Construction resets
 * movies still marked as downloading and starts a content-list JSON-RPC request on a new thread. A
 * content-list response is written by a ContentListLoader, and after that the activity reloads,
 * purchase prices are looked up and an other-apps request is posted, whose response goes to an
 * AppsLoader. clear() drops the activity, after which the two response handlers skip their work.
 * cancelSubscriptions resets the products for cached subscription ids.
 */
package com.pelvevan.kikoriki.activities.main;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.pelvevan.kikoriki.providers.tables.Article;
import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.kikoriki.providers.tables.Product;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.vod_engine.jsonrpc.AppsJsonRpcMethod;
import com.pelvevan.vod_engine.jsonrpc.BaseJsonRpcMethod;
import com.pelvevan.vod_engine.jsonrpc.ContentListRpcMethod;
import com.pelvevan.vod_engine.jsonrpc.JsonRpcAdapter;
import com.pelvevan.vod_engine.jsonrpc.JsonRpcListener;
import com.pelvevan.vod_engine.jsonrpc.RpcError;
import com.pelvevan.vod_engine.loaders.AppsLoader;
import com.pelvevan.vod_engine.loaders.ContentListLoader;
import com.pelvevan.vod_engine.purchase.PurchasesManager;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.SharedPreferencesSingleton;
import com.pelvevan.vod_engine.utils.Utils;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MainContentManager implements JsonRpcListener {

    private static final String TAG = "MainContentManager";

    /**
     * Set to null by clear(); isAvailableContext reports whether it is still held.
     */
    private MainActivity mainActivity;

    /**
     * updateMovies runs its query and batch on the calling thread before the network request is
     * started.
     */
    public MainContentManager(final MainActivity activity) {
        mainActivity = activity;
        updateMovies();
        updateContentList();
    }

    /**
     * Marks each cached subscription product as not bought with time_end_mc 0 in a single batch,
     * then invalidates the cache for the same ids; a null or empty list does nothing.
     */
    void cancelSubscriptions() {
        List<Integer> subscriptions = CacheUtils.getInstance().getSubscriptions();

        if (subscriptions == null || subscriptions.isEmpty()) {
            return;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (int subscription : subscriptions) {
            ContentProviderOperation operation = ContentProviderOperation.newUpdate(Product.CONTENT_URI)
                    .withValue("status", Product.ProductStatus.PRODUCT_STATUS_NOT_BUYED.ordinal())
                    .withValue("time_end_mc", 0)
                    .withSelection("product_id = " + subscription, null)
                    .build();
            operations.add(operation);
        }
        saveOperations(operations);

        // Runs after the batch, whether or not applying it succeeded.
        CacheUtils.getInstance().invalidateForIds(subscriptions);
    }

    void clear() {
        mainActivity = null;
    }

    private void updateContentList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getContentList();
            }
        }).start();
    }

    /**
     * Every movie whose status is DOWNLOADING is set back to NOT_DOWNLOADED. Statuses are stored
     * as enum ordinals, so reordering MovieStatus changes what stored rows mean.
     */
    private void updateMovies() {
        List<Integer> movies = new ArrayList<>();

        String selection = "status = " + Movie.MovieStatus.MOVIE_STATUS_DOWNLOADING.ordinal();
        Cursor cursor = mainActivity.getContentResolver().query(Movie.CONTENT_URI, new String[]{"movie_id"}, selection, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("movie_id"));
            movies.add(id);
        }
        cursor.close();

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (int movieId : movies) {
            ContentProviderOperation operation = ContentProviderOperation.newUpdate(Movie.CONTENT_URI)
                    .withValue("status", Movie.MovieStatus.MOVIE_STATUS_NOT_DOWNLOADED.ordinal())
                    .withSelection("movie_id = " + movieId, null)
                    .build();
            operations.add(operation);
        }

        saveOperations(operations);
    }

    /**
     * An empty batch is skipped; failures are only logged, so callers never learn whether the
     * update took effect.
     */
    private void saveOperations(ArrayList<ContentProviderOperation> operations) {
        if (!operations.isEmpty()) {
            try {
                mainActivity.getContentResolver().applyBatch(Utils.getInstance().getSettings().getProviderAuthority(), operations);
            } catch (RemoteException e) {
                Logger.e(TAG, "RemoteException with error: " + e.getMessage());
            } catch (OperationApplicationException e) {
                Logger.e(TAG, "OperationApplicationException with error: " + e.getMessage());
            }
        }
    }

    private void getContentList() {

        // Defaults to 0 when nothing has been stored under "lastTimeStamp"; this class only reads
        // the key.
        long lastItemVersion = SharedPreferencesSingleton.getInstance().getLong("lastTimeStamp", 0L);
        Logger.e(TAG, "LASTITEMVERSION START : " + lastItemVersion);

        new JsonRpcAdapter(this)
                .withValue("test", Utils.getInstance().getSettings().isTest())
                .withValue("serviceId", Utils.getInstance().getSettings().getServiceId())
                .withValue("lastItemVersion", lastItemVersion)
                .withValue("displayWidth", Utils.getInstance().getWidth())
                .withValue("displayHeight", Utils.getInstance().getHeight())
                .withValue("forceUseVersions", 0)
                .getContentList()
                .post();
    }

    private void startUpdateAppsList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateAppsList();
            }
        }).start();
    }

    /**
     * Collects the android_app_service_id of each top-level article (parent_id = 0). One
     * getOtherAppsList is chained per id on a single adapter, then it is posted once; ids [5, 9]
     * give two chained calls and one post.
     */
    private void updateAppsList() {
        List<Integer> appServiceIds = new ArrayList<>();

        String selection = "parent_id = 0";
        Cursor cursor = mainActivity.getContentResolver().query(Article.CONTENT_URI, new String[]{"android_app_service_id"}, selection, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("android_app_service_id"));
            appServiceIds.add(id);
        }
        cursor.close();

        if (appServiceIds.isEmpty()) {
            // With no service ids, no apps request is made.
            Logger.w(TAG, "Android appServiceId not found!");
        } else {
            long lastItemVersion = SharedPreferencesSingleton.getInstance().getLong("lastTimeStamp", 0L);
            JsonRpcAdapter adapter = new JsonRpcAdapter(this);

            for (int serviceId : appServiceIds) {
                adapter = adapter
                        .withValue("test", Utils.getInstance().getSettings().isTest())
                        .withValue("serviceId", serviceId)
                        .withValue("lastItemVersion", lastItemVersion)
                        .withValue("displayWidth", Utils.getInstance().getWidth())
                        .withValue("displayHeight", Utils.getInstance().getHeight())
                        .getOtherAppsList();
            }

            adapter.post();
        }
    }

    /**
     * Gathers the distinct non-empty inapp ids of products, with duplicates dropped by the set,
     * and hands them with the public key to PurchasesManager. It runs on the main thread from
     * onPostExecute.
     */
    private void startUpdatePrices() {
        Set<String> prices = new HashSet<>();
        String where = "inapp IS NOT NULL";
        Cursor cursor = mainActivity.getContentResolver().query(Product.CONTENT_URI, new String[]{"inapp"}, where, null, null);
        while (cursor.moveToNext()) {
            String inapp = cursor.getString(cursor.getColumnIndex("inapp"));
            // The where clause already excludes null, so only empty strings need skipping here.
            if (!inapp.isEmpty()) {
                prices.add(inapp);
            }
        }
        cursor.close();

        PurchasesManager.getInstance().start(mainActivity, Utils.getInstance().getSettings().getBase64EncodePublicKey(), prices);
    }

    private boolean isAvailableContext() {
        return mainActivity != null;
    }

    /**
     * Does nothing once clear() has run.
     */
    private void processAppsList(final JsonElement jsonElement, final int serviceId) {
        if (isAvailableContext()) {
            // The loader runs off the main thread, with the activity of now: clear() may run
            // meanwhile. The AppsJsonRpcMethod's service id is passed along so the loader knows
            // which service the list is for.
            final MainActivity activity = mainActivity;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    AppsLoader appsLoader = new AppsLoader(activity, jsonElement, serviceId);
                    appsLoader.loadInBackground();
                    return null;
                }
            }.execute();
        }
    }

    private void processContentList(final JsonElement jsonElement) {
        if (isAvailableContext()) {
            // Captured for the same reason as in processAppsList: doInBackground must not read the
            // field after clear().
            final MainActivity activity = mainActivity;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    ContentListLoader contentListLoader = new ContentListLoader(activity, jsonElement);
                    contentListLoader.loadInBackground();
                    return null;
                }

                // Runs on the main thread after the loader has written the provider, so the
                // reload, price and app-list steps all read fresh rows. A closed activity gets
                // none of them.
                @Override
                protected void onPostExecute(Void aVoid) {
                    if (!isAvailableContext()) {
                        return;
                    }
                    mainActivity.reloadContent();
                    startUpdatePrices();
                    startUpdateAppsList();
                }
            }.execute();
        }
    }

    /**
     * Tag-based callbacks are ignored; all handling goes through the method-based ones.
     */
    @Override
    public void successRequest(int requestTag) {
        //skip
    }

    @Override
    public void success(BaseJsonRpcMethod method, JsonElement response) {
        // Responses are routed by method type; any other method type is ignored.
        if (method instanceof AppsJsonRpcMethod) {
            Logger.w(TAG, "AppsJsonRpcMethod success with result: " + response);
            processAppsList(response, method.getServiceId());
        } else if (method instanceof ContentListRpcMethod) {
            Logger.w(TAG, "ContentListRpcMethod success with result: " + response);
            processContentList(response);
        }
    }

    @Override
    public void errorRequest(int requestTag, RpcError response) {
        //skip
    }

    @Override
    public void error(BaseJsonRpcMethod method, RpcError response) {
        // Errors are only logged, with no retry, so a failed request leaves the provider as it was
        // until a new manager is created.
        if (method instanceof AppsJsonRpcMethod) {
            Logger.e(TAG, "Return AppsJsonRpcMethod with error: " + response);
        } else if (method instanceof ContentListRpcMethod) {
            Logger.e(TAG, "Return ContentListRpcMethod with error: " + response);
        }
    }

}
