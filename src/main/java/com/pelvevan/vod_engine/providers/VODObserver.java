/*
 * Forwards content-change notifications to one listener, passing the changed Uri. The older
 * callback without a Uri routes through with a null Uri, so listeners must accept null. If no
 * listener is set, changes are ignored.
 */
package com.pelvevan.vod_engine.providers;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public class VODObserver extends ContentObserver {

    private static final String TAG = "VODObserver";
    private VODObserverListener vodObserverListener;

    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public VODObserver(Handler handler, VODObserverListener vodObserverListener) {
        super(handler);
        this.vodObserverListener = vodObserverListener;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (vodObserverListener != null) {
            vodObserverListener.onChange(uri);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        this.onChange(selfChange, null);
    }

    public interface VODObserverListener {
        void onChange(Uri uri);
    }

}
