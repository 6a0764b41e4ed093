/*
 * Brings the app table for one service id in line with a JSON list of apps. It reads the app_id
 * values already stored for that service. Ids already stored get update operations, new ids get
 * inserts, and stored ids missing from the input get deletes. These run as three batches in the
 * order delete, update, insert. Each entry's position in the input becomes its ord value, so
 * stored rows follow the input order.
 */
package com.pelvevan.vod_engine.loaders;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import com.pelvevan.kikoriki.providers.tables.App;
import com.pelvevan.vod_engine.jsonrpc.gson.items.AppsItem;
import com.pelvevan.vod_engine.jsonrpc.gson.results.AppsListResult;
import com.pelvevan.vod_engine.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class AppsLoader extends Loader {
    private static final String TAG = "AppsLoader";
    /**
     * Raw response, parsed on each load by getAppsListResult.
     */
    private JsonElement jsonElement;
    private ArrayList<ContentProviderOperation> appsUpdated;
    private ArrayList<ContentProviderOperation> appsDeleted;
    private ArrayList<ContentProviderOperation> appsInserted;
    /**
     * Written to every inserted or updated row, and used to limit the read, update and delete
     * selections to this service.
     */
    private int serviceId;

    public AppsLoader(Context context, JsonElement jsonElement, int appServiceId) {
        super(context);
        serviceId = appServiceId;
        this.jsonElement = jsonElement;
        appsUpdated = new ArrayList<ContentProviderOperation>();
        appsDeleted = new ArrayList<ContentProviderOperation>();
        appsInserted = new ArrayList<ContentProviderOperation>();
    }

    @Override
    public Void loadInBackground() {
        // A missing result or a missing ads list ends the load before any table change, so stored
        // rows are kept and not deleted.
        AppsListResult appsResult = getAppsListResult();
        if (appsResult == null || appsResult.ads == null) {
            Logger.e(TAG, "ads result is null.");
            return null;
        }

        // Position counter: for input [a, b, c] the rows get ord 0, 1 and 2, whether they are
        // updated or inserted.
        int orderCount = 0;
        // Ids already stored for this service; whether an id is in this list decides update or
        // insert.
        List<String> appIds = appsList();
        // Every input id, used after the loop to find stored ids that the response no longer
        // lists.
        List<String> appIdsInput = new ArrayList<String>();

        for (AppsItem item : appsResult.ads) {
            String appId = item.app_id;
            appIdsInput.add(appId);
            // List.contains scans the list each time, so this loop costs the input size times the
            // stored count.
            if (appIds.contains(appId)) {
                // The service id is a bound argument, so an app_id shared by two services updates
                // only this service's row.
                String selection = "app_id = ?  AND android_app_service_id = ?";
                ContentProviderOperation apps = ContentProviderOperation
                        .newUpdate(
                                App.CONTENT_URI)
                        .withValue("appDescription",
                                item.description)
                        .withValue("image_url", item.image)
                        .withValue("playMarket_url", item.url)
                        .withValue("title", item.title)
                        .withValue("ord", orderCount)
                        .withValue("android_app_service_id", serviceId)
                        .withSelection(selection,
                                new String[]{appId,
                                        String.valueOf(serviceId)}).build();
                appsUpdated.add(apps);
            } else {
                // New rows set app_id explicitly. Updates leave app_id unchanged because their
                // selection already fixes it.
                ContentProviderOperation apps = ContentProviderOperation
                        .newInsert(
                                App.CONTENT_URI)
                        .withValue("app_id",
                                appId)
                        .withValue("appDescription",
                                item.description)
                        .withValue("image_url", item.image)
                        .withValue("playMarket_url", item.url)
                        .withValue("title", item.title)
                        .withValue("ord", orderCount)
                        .withValue("android_app_service_id", serviceId).build();
                appsInserted.add(apps);
            }
            orderCount++;
        }

        // Example: stored [a, b] and input [b, c] give an update for b, an insert for c and a
        // delete for a.
        for (String id : appIds) {
            if (!appIdsInput.contains(id)) {
                String selection = "app_id = ?  AND android_app_service_id = ? ";
                ContentProviderOperation apps = ContentProviderOperation
                        .newDelete(
                                App.CONTENT_URI)
                        .withSelection(selection,
                                new String[]{id, String.valueOf(serviceId)}).build();
                appsDeleted.add(apps);
            }
        }

        // Stale rows are removed before updates and inserts run. Each list goes through its own
        // batch, and Loader logs and swallows batch failures, so one failed batch does not stop
        // the next.
        delete(appsDeleted);
        update(appsUpdated);
        insert(appsInserted);
        // Returns null because the loader's result type is Void; its only effect is on the content
        // provider.
        return null;
    }

    /**
     * Gson maps the ads array onto AppsListResult. A null jsonElement makes fromJson return null,
     * which loadInBackground checks.
     */
    private AppsListResult getAppsListResult() {
        Gson gson = new Gson();
        return gson.fromJson(jsonElement, AppsListResult.class);
    }

    /**
     * Collects the app_id values of stored rows for this service; the selection excludes rows
     * whose app_id is null.
     */
    private List<String> appsList() {
        List<String> list = new ArrayList<String>();
        // serviceId is joined into the SQL text here, while updates and deletes pass it as a bound
        // argument.
        String selection = "app_id IS NOT NULL AND android_app_service_id = " + serviceId;
        Cursor cursor = getContext()
                .getContentResolver()
                .query(
                        App.CONTENT_URI,
                        null,
                        selection,
                        null,
                        null);

        while (cursor.moveToNext()) {
            String id = cursor
                    .getString(cursor
                            .getColumnIndex("app_id"));
            list.add(id);
        }
        cursor.close();
        return list;
    }
}
