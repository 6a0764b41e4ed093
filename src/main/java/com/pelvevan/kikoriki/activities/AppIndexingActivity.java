/*
 * Base activity that reads VIEW deep links into an article id or a subscription type, and reports
 * articles to the App Indexing API. onCreate resets both values to their sentinels and passes the
 * launch intent to onNewIntent. onNewIntent matches the URI, parses its numeric last segment and
 * calls an empty hook for subclasses to override. The GoogleApiClient is built in onCreate,
 * connected in onStart and disconnected in onStop, and updateIndexing uses it, so that call
 * belongs between onStart and onStop.
 */
package com.pelvevan.kikoriki.activities;

import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;

import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.vod_engine.utils.Logger;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class AppIndexingActivity extends LanguageFragmentActivity {

    /**
     * Sentinels are kept until a matching deep link arrives; they differ, -1 for the article id
     * and -2 for the subscription type.
     */
    public static final int NO_USE_APPINDEXING_ID = -1;
    public static final int NO_USE_SUBSCRIPTION = -2;
    public static final int SUBSCRIPTION_DEFAULT = 1;
    public static final int SUBSCRIPTION_WITH_SALE = 2;

    private static final String TAG = "AppIndexingActivity";

    private int appIndexingArticleId;
    private int subscriptionType;
    private GoogleApiClient googleApiClient;

    /**
     * updateIndexing appends the article id to both bases, e.g. id 42 gives .../series/42 in the
     * app URI and in the web URL.
     */
    static final Uri APP_URI = Uri.parse("android-app://com.pelvevan.kikoriki/http/com.pelvevan.kikoriki/series/");
    static final Uri WEB_URL = Uri.parse("http://com.pelvevan.kikoriki/series/");

    private static final String AUTHORITY = "com.pelvevan.kikoriki";
    private static final String HTTP_SERIES_PATH = "series";
    private static final String HTTP_SUBSCRIPTIONS_PATH = "subscriptions";
    private static final String ANDROID_APP_SERIES_PATH = "http/com.pelvevan.kikoriki/" + HTTP_SERIES_PATH;
    private static final String ANDROID_APP_SUBSCRIPTIONS_PATH = "http/com.pelvevan.kikoriki/"+ HTTP_SUBSCRIPTIONS_PATH;

    private static final int URI_HTTP_SERIES = 10;
    private static final int URI_HTTP_SUBSCRIPTIONS = 11;
    private static final int URI_ANDROID_APP_SERIES = 12;
    private static final int URI_ANDROID_APP_SUBSCRIPTIONS = 13;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The "#" wildcard matches only a numeric segment, which is why showSeries and
        // showSubscriptions can hand it straight to Integer.valueOf; the android-app patterns keep
        // the web scheme and host as path segments under the same authority.
        URI_MATCHER.addURI(AUTHORITY, HTTP_SERIES_PATH + "/#", URI_HTTP_SERIES);
        URI_MATCHER.addURI(AUTHORITY, HTTP_SUBSCRIPTIONS_PATH + "/#", URI_HTTP_SUBSCRIPTIONS);
        URI_MATCHER.addURI(AUTHORITY, ANDROID_APP_SERIES_PATH + "/#", URI_ANDROID_APP_SERIES);
        URI_MATCHER.addURI(AUTHORITY, ANDROID_APP_SUBSCRIPTIONS_PATH + "/#", URI_ANDROID_APP_SUBSCRIPTIONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the intent is parsed, so a launch without a matching link leaves the
        // sentinels for subclasses to test.
        subscriptionType = NO_USE_SUBSCRIPTION;
        appIndexingArticleId = NO_USE_APPINDEXING_ID;

        // The hooks run from here while googleApiClient is still null.
        onNewIntent(getIntent());

        googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        String dataString = intent.getDataString();
        // Other actions, missing data or unmatched URIs leave both stored values unchanged.
        if (Intent.ACTION_VIEW.equals(action) && dataString != null) {
            Uri uri = Uri.parse(dataString);
            switch (URI_MATCHER.match(uri)) {
                case URI_HTTP_SERIES:
                case URI_ANDROID_APP_SERIES:
                    showSeries(uri);
                    break;
                case URI_HTTP_SUBSCRIPTIONS:
                case URI_ANDROID_APP_SUBSCRIPTIONS:
                    showSubscriptions(uri);
                    break;
                default:
                    Logger.e(TAG, "default");
            }
        }
    }

    /**
     * Called after a series link sets the article id; does nothing here.
     */
    protected void onUpdateAppIndexing() {

    }

    protected void onUpdateSubscription() {

    }

    @Override
    protected void onStart() {
        super.onStart();

        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    public int getSubscriptionType() {
        return subscriptionType;
    }

    private void setSubscriptionType(int subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public int getAppIndexingArticleId() {
        return appIndexingArticleId;
    }

    private void setAppIndexingArticleId(int appIndexingArticleId) {
        this.appIndexingArticleId = appIndexingArticleId;
    }

    /**
     * Indexes the mults ids, then the alphabets ids, skipping any id not found in CacheUtils. An
     * id in both lists is indexed twice, both times with the description, because the title choice
     * only checks alphabets.
     */
    public void updateIndexing(List<Integer> mults, List<Integer> alphabets) {
        List<Integer> all = new ArrayList<>();
        all.addAll(mults);
        all.addAll(alphabets);
        for (int id : all) {
            ArticleItem series = CacheUtils.getInstance()
                    .getArticleById(id);
            if (series != null) {
                // Alphabet entries are labelled by their description, the others by their title.
                String title = alphabets.contains(id) ? series.getArticleDescription() : series.getTitle();
                String appIndexingArticleId = String.valueOf(series.getArticleId());

                Uri appUri = APP_URI.buildUpon().appendPath(appIndexingArticleId).build();
                Uri webUrl = WEB_URL.buildUpon().appendPath(appIndexingArticleId).build();
                Action action = Action.newAction("http://schema.org/ViewAction", title, webUrl, appUri);
                // The action is started and ended at once, with no time between the two calls.
                AppIndex.AppIndexApi.start(googleApiClient, action);
                AppIndex.AppIndexApi.end(googleApiClient, action);
            }
        }
    }

    private void showSeries(Uri uri) {
        Logger.e(TAG, "uri: " + uri);
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment != null && !lastPathSegment.isEmpty()) {
            setAppIndexingArticleId(Integer.valueOf(lastPathSegment));
            onUpdateAppIndexing();
        }
    }

    /**
     * Example: .../subscriptions/2 stores SUBSCRIPTION_WITH_SALE before onUpdateSubscription runs.
     */
    private void showSubscriptions(Uri uri) {
        Logger.e(TAG, "uri: " + uri);
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment != null && !lastPathSegment.isEmpty()) {
            setSubscriptionType(Integer.valueOf(lastPathSegment));
            onUpdateSubscription();
        }
    }
}
