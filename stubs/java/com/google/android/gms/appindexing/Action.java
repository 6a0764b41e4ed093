/*
 * Stand-in for Google Play services' app-indexing action (com.google.android.gms.appindexing),
 * which no registry serves here.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {

    private Action() {
    }

    public static Action newAction(String actionType, String title, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
