/*
 * Stand-in for Google Play services' app indexing (com.google.android.gms.appindexing), which no
 * registry serves here: the indexing service is not here, so calls are accepted and change nothing.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Object APP_INDEX_API = new Object();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }
    }
}
