/*
 * Base for loaders that do their work in loadInBackground and write the results through
 * ContentProvider batches. insert, update and delete all pass their list to the same applyBatch.
 * applyBatch sends it to the provider authority taken from the app settings.
 */
package com.pelvevan.vod_engine.loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.Utils;

import java.util.ArrayList;

public abstract class Loader extends AsyncTaskLoader<Void> {

    private static final String TAG = "Loader";

    public Loader(Context context) {
        super(context);
    }

    protected void insert(ArrayList<ContentProviderOperation> operations) {
        applyBatch(operations);
    }

    protected void update(ArrayList<ContentProviderOperation> operations) {
        applyBatch(operations);
    }

    protected void delete(ArrayList<ContentProviderOperation> operations) {
        applyBatch(operations);
    }

    /**
     * A null list is logged and skipped. RemoteException and OperationApplicationException are
     * logged and swallowed, so callers cannot tell whether a batch was applied, and a later batch
     * still runs.
     */
    private void applyBatch(ArrayList<ContentProviderOperation> operations) {
        if (operations == null) {
            Logger.d(TAG, "operations is null");
            return;
        }

        try {
            getContext()
                    .getContentResolver()
                    .applyBatch(
                            Utils.getInstance().getSettings().getProviderAuthority(),
                            operations);
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, "RemoteException with message: "
                    + e.getMessage());
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            Logger.e(TAG, "OperationApplicationException with message: "
                    + e.getMessage());
        }
    }

    /**
     * Subclasses return null; the Void result carries no data.
     */
    @Override
    public abstract Void loadInBackground();
}
