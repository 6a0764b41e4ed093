/*
 * Shows a single app entry as the fragment's whole view. newInstance packs the app id and service
 * id into the arguments, and onCreate reads them back. onCreateView then runs a query against the
 * App content provider for the row matching both ids. It copies that row into an AppItem and hands
 * it to a freshly built AppCell, which becomes the returned view.
 */
package com.pelvevan.kikoriki.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.cells.AppCell;
import com.pelvevan.kikoriki.providers.items.AppItem;
import com.pelvevan.kikoriki.providers.tables.App;

public class AppCellFragment extends Fragment {
    private static final String TAG = "AppCellFragment";

    private static final String APP_ID_KEY = "app_id_key";
    private static final String APP_SERVICE_ID_KEY = "app_service_id_key";

    private String appId;
    private int appServiceId;

    /**
     * The ids travel in the argument Bundle so that a fragment recreated by the framework gets the
     * same app and service.
     */
    public static AppCellFragment newInstance(String appId, int appServiceId) {
        Bundle args = new Bundle();
        args.putString(APP_ID_KEY, appId);
        args.putInt(APP_SERVICE_ID_KEY,appServiceId);

        AppCellFragment appCellFragment = new AppCellFragment();
        appCellFragment.setArguments(args);

        return appCellFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the fields keep their defaults, a null appId and a service id of 0.
        if (args != null) {
            appId = args.getString(APP_ID_KEY);
            appServiceId = args.getInt(APP_SERVICE_ID_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreate has already run by this point, so appId and appServiceId hold the argument
        // values.
        AppItem appItem = getAppItem(appId);

        AppCell appCell = new AppCell(getActivity(), inflater, R.layout.app_cell);
        appCell.setAppItem(appItem);

        return appCell;
    }

    /**
     * Reads only the first matching row; appItem stays null when no row matches both ids, and
     * AppCell receives that null.
     */
    private AppItem getAppItem(String appID) {
        AppItem appItem = null;

        // The app id is bound through the selection argument while the service id is spliced in as
        // a number; with service 3 the clause becomes "app_id = ?  AND android_app_service_id =
        // 3".
        String where = "app_id = ? " + " AND " + "android_app_service_id = " + appServiceId;
        Cursor cursor = getActivity().getContentResolver().query(App.CONTENT_URI, App.ALL_COLUMNS, where, new String[] {appID}, null);
        if (cursor.moveToFirst()) {
            appItem = new AppItem();
            appItem.setApp_id(cursor.getString(cursor.getColumnIndex("app_id")));
            appItem.setDescription(cursor.getString(cursor.getColumnIndex("appDescription")));
            appItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            appItem.setImage(cursor.getString(cursor.getColumnIndex("image_url")));
            appItem.setUrl(cursor.getString(cursor.getColumnIndex("playMarket_url")));
            appItem.setPath(cursor.getString(cursor.getColumnIndex("path")));
            appItem.setServiceId(cursor.getInt(cursor.getColumnIndex("android_app_service_id")));
        }

        // Closed on both paths, whether a row was found or not.
        cursor.close();

        return appItem;
    }
}
