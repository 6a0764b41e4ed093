/*
 * Shows a splash layout for two seconds, then the main layout with the cartoons or ABC section of
 * the current region. MainSettingsManager, MainQueryManager and MainFragmentManager are built in
 * onCreate, but MainContentManager only in showMain. Until it exists, the link and subscription
 * hooks return at once, and showMain runs them itself. The query manager supplies the region,
 * lists and packages, and the fragment manager shows every screen. The settings manager stores
 * which section to start with. While the activity is resumed, a receiver turns named broadcasts
 * into fragments or sections.
 */
package com.pelvevan.kikoriki.activities.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.activities.AppIndexingActivity;
import com.pelvevan.kikoriki.fragments.OnCloseFragmentListener;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.ProductItem;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.HeyzapUtils;
import com.pelvevan.kikoriki.utils.Section;
import com.pelvevan.kikoriki.utils.SmesharikiUtils;
import com.pelvevan.vod_engine.analytics.HockeyAppUtils;
import com.pelvevan.vod_engine.purchase.PurchasesManager;
import com.pelvevan.vod_engine.utils.IImersiveMode;
import com.pelvevan.vod_engine.utils.SharedPreferencesSingleton;

/**
 * The launcher: the splash, then the main screen with the section for the user's region. It runs
 * the four managers of this package and opens the screens that the fragments and cells ask for
 * by broadcast.
 */
public class MainActivity extends AppIndexingActivity implements OnCloseFragmentListener, IImersiveMode {

    /**
     * Delay in milliseconds from onCreate to showMain.
     */
    private static final int SPLASH_TIME_MS = 2000;

    private MainSettingsManager settingsManager;
    private MainQueryManager queryManager;
    private MainFragmentManager fragmentManager;
    /**
     * Null until showMain runs, which onDestroy and both update hooks check.
     */
    private MainContentManager contentManager;

    /**
     * The runnable is kept in a field so onDestroy can cancel it if the activity goes away during
     * the splash.
     */
    private final Handler handler = new Handler();
    private final Runnable showMain = new Runnable() {
        @Override
        public void run() {
            showMain();
        }
    };

    /**
     * Forwards to the private onReceive, which maps each action to one screen.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.onReceive(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // The settings manager sets up everything the others use.
        settingsManager = new MainSettingsManager(this);
        queryManager = new MainQueryManager(this);
        fragmentManager = new MainFragmentManager(this);
        // showMain replaces the splash layout after SPLASH_TIME_MS.
        handler.postDelayed(showMain, SPLASH_TIME_MS);
    }

    private void showMain() {
        setContentView(R.layout.main);
        findViewById(R.id.flowerImageId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.showFastMenuFragment(queryManager.getCurrentRegion());
            }
        });
        // The cache gets the region and subscriptions before any section fragment is built.
        updateCache();
        Section section = settingsManager.getStartSeriesSectionFromPreferences() ? Section.Mults : Section.Alphabets;
        // A section without episodes gives way to the other; with none, the first sync opens one.
        if (Section.isMults(section) ? queryManager.getMults().isEmpty() : queryManager.getAlphabets().isEmpty()) {
            section = Section.isMults(section) ? Section.Alphabets : Section.Mults;
        }
        // Example: the preference says cartoons, cartoons are empty and ABC has three items, so
        // ABC is shown without the start animation; if both are empty nothing is shown here.
        if (!(Section.isMults(section) ? queryManager.getMults() : queryManager.getAlphabets()).isEmpty()) {
            showSection(section, false);
        }
        // From here on the link and subscription hooks act instead of returning early.
        contentManager = new MainContentManager(this);
        // Links that came with the launch intent were read before the managers existed.
        if (getAppIndexingArticleId() != NO_USE_APPINDEXING_ID) {
            onUpdateAppIndexing();
        }
        if (getSubscriptionType() != NO_USE_SUBSCRIPTION) {
            onUpdateSubscription();
        }
        fragmentManager.showRateDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so these broadcasts act only while the
        // activity is in front; any sent while it is paused are not delivered to it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("show_big_popup_fragment");
        filter.addAction("show_small_popup_fragment");
        filter.addAction("show_subscription_fragment");
        filter.addAction("show_series_section");
        // The sender's spelling.
        filter.addAction("shoe_alphabets_section");
        filter.addAction("show_info_fragment");
        filter.addAction("show_limited_fragment");
        registerReceiver(broadcastReceiver, filter);
        HeyzapUtils.changeActivity(this);
        // Crash reports are checked on each resume; the HockeyApp hooks are released in onPause.
        HockeyAppUtils.checkForCrashes(this, "YOUR_HOCKEYAPP_APP_ID");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
        HockeyAppUtils.unregister();
    }

    @Override
    protected void onDestroy() {
        // Stops a showMain still pending from the splash.
        handler.removeCallbacks(showMain);
        settingsManager.onDestroy();
        // Still null when the activity is destroyed before showMain.
        if (contentManager != null) {
            contentManager.clear();
        }
        queryManager.clear();
        fragmentManager.clear();
        settingsManager.clear();
        PurchasesManager.getInstance().onDestroy();
        super.onDestroy();
    }

    /**
     * Actions not in the filter are never delivered, and any other action falls through every
     * branch and does nothing.
     */
    private void onReceive(Intent intent) {
        String action = intent.getAction();
        if ("show_big_popup_fragment".equals(action)) {
            fragmentManager.showBigPopupFragment(intent);
        } else if ("show_small_popup_fragment".equals(action)) {
            fragmentManager.showSmallPopupFragment(intent);
        } else if ("show_subscription_fragment".equals(action)) {
            // The subscription screen gets whether anything was bought and the number of ABC
            // items.
            fragmentManager.showSubscriptionFragment(queryManager.getAnyBoughts(), queryManager.getAlphabets().size());
        } else if ("show_series_section".equals(action)) {
            showSection(Section.Mults, true);
        } else if ("shoe_alphabets_section".equals(action)) {
            showSection(Section.Alphabets, true);
        } else if ("show_info_fragment".equals(action)) {
            fragmentManager.showInfoFragment(queryManager.getCurrentRegion());
        } else if ("show_limited_fragment".equals(action)) {
            fragmentManager.showLimitedFragment();
        }
    }

    /**
     * Billing takes its own results; the support library does not hand these request codes to
     * fragments, so the rest is handed on here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!PurchasesManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            SmesharikiUtils.onActivityResultFragments(getSupportFragmentManager(), requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragments are asked first and the ad only if no fragment took the back press; the
        // exit dialog shows only when neither did.
        if (!SmesharikiUtils.onBackPressed(getSupportFragmentManager()) && !HeyzapUtils.onBackPressed()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.exit_title)
                    .setMessage(R.string.exit_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }

    @Override
    public void close(String tag) {
        fragmentManager.close(tag);
    }

    /**
     * Opens the section that holds the linked episode; runs again from showMain for a launch
     * link.
     */
    @Override
    protected void onUpdateAppIndexing() {
        // Before showMain the managers' content is not shown, so this returns and showMain calls
        // it again.
        if (contentManager == null) {
            return;
        }
        int articleId = getAppIndexingArticleId();
        // Cartoons are checked first; an id in neither list changes nothing.
        if (queryManager.containsInMults(articleId)) {
            showSection(Section.Mults, true);
        } else if (queryManager.containsInAlphabets(articleId)) {
            showSection(Section.Alphabets, true);
        }
    }

    @Override
    protected void onUpdateSubscription() {
        if (contentManager == null) {
            return;
        }
        // A sale offer is shown as if the user had bought something.
        fragmentManager.showSubscriptionFragment(getSubscriptionType() == SUBSCRIPTION_WITH_SALE || queryManager.getAnyBoughts(),
                queryManager.getAlphabets().size());
    }

    @Override
    protected void onReceiveUpdateLanguage() {
        reloadContent();
    }

    /**
     * Reads the provider again after the content changed.
     */
    void reloadContent() {
        // Regions are reset before the lists so the new lists belong to the current region.
        queryManager.resetRegions();
        queryManager.reset();
        // Runs before the fragments are refreshed so they read the new region and subscriptions
        // from the cache.
        updateCache();
        ArticleItem region = queryManager.getCurrentRegion();
        // -1 stands for no region, as in showSection.
        fragmentManager.updateSectionFragment(region == null ? -1 : region.getArticleId(),
                queryManager.getMults(), queryManager.getAlphabets(),
                queryManager.getMultsPackages(), queryManager.getAlphabetsPackages(),
                queryManager.getMapMultsPackages(), queryManager.getMapAlphabetsPackages());
        fragmentManager.updateInfoFragment(region);
        updateIndexing(queryManager.getMults(), queryManager.getAlphabets());
        // Runs last, after the cache holds the new subscriptions, since it asks the cache for the
        // active one.
        checkSubscriptions();
    }

    /**
     * The purchase checks of the screens read the region and the subscriptions from the cache.
     */
    private void updateCache() {
        CacheUtils.getInstance().setCurrentRegion(queryManager.getCurrentRegion());
        CacheUtils.getInstance().setSubscriptions(queryManager.getSubscriptions());
    }

    /**
     * A bought subscription that has ended opens the expired screen. Otherwise a buyer whose
     * verified purchases asked for it, and who has no subscription, gets the limited offer.
     */
    private void checkSubscriptions() {
        // The first bought subscription that has ended shows the expired screen and stops the
        // check. Example: an end of 1000 ms and a current time of 1000 ms count as ended.
        for (int subscription : queryManager.getSubscriptions()) {
            ArticleItem articleItem = CacheUtils.getInstance().getArticleById(subscription);
            ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();
            if (productItem != null && productItem.isBuyed() && productItem.getTimeEndMc() <= System.currentTimeMillis()) {
                fragmentManager.showExpiredFragment();
                return;
            }
        }
        if (SharedPreferencesSingleton.getInstance().getBoolean("show_subscription_use_bouhgts", false)
                && queryManager.getAnyBoughts() && CacheUtils.getInstance().getActiveSubscription() == null) {
            fragmentManager.showLimitedFragment();
        }
    }

    /**
     * When the other section is empty too, the empty one stays on screen.
     */
    void closeEmptySection(Section section) {
        if (Section.isMults(section) && !queryManager.getAlphabets().isEmpty()) {
            showSection(Section.Alphabets, true);
        } else if (!Section.isMults(section) && !queryManager.getMults().isEmpty()) {
            showSeriesSection();
        }
    }

    /**
     * The cartoons, unless a link that came before any content points at an ABC letter.
     */
    void showSeriesSection() {
        showSection(queryManager.containsInAlphabets(getAppIndexingArticleId()) ? Section.Alphabets : Section.Mults, true);
    }

    /**
     * Shows the section and remembers it as the one to start with.
     */
    private void showSection(Section section, boolean isStartAnimation) {
        // The fragment gets the chosen section's lists, whether the other section is empty, the
        // link id and the ABC count.
        boolean mults = Section.isMults(section);
        ArticleItem region = queryManager.getCurrentRegion();
        fragmentManager.showSectionFragment(region == null ? -1 : region.getArticleId(), section,
                mults ? queryManager.getMults() : queryManager.getAlphabets(),
                mults ? queryManager.getMultsPackages() : queryManager.getAlphabetsPackages(),
                mults ? queryManager.getMapMultsPackages() : queryManager.getMapAlphabetsPackages(),
                isStartAnimation, (mults ? queryManager.getAlphabets() : queryManager.getMults()).isEmpty(),
                getAppIndexingArticleId(), queryManager.getAlphabets().size());
        // Saved on every call, so a section opened by a broadcast or a link is also the start
        // section at the next launch. Example: opening ABC saves false, and the next showMain
        // starts with Alphabets.
        settingsManager.saveStartSeriesSectionPreferences(mults);
    }

    /**
     * The dim layer under the popups.
     */
    void showWithAnimation(boolean show) {
        View background = findViewById(R.id.backgroundPopupContainerId);
        // The animation starts and the visibility changes at the same moment.
        background.startAnimation(AnimationUtils.loadAnimation(this, show ? R.anim.fade_in : R.anim.fade_out));
        background.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void showRichMedia() {
        SmesharikiUtils.showRichMedia();
    }

    /**
     * The user declined to renew: the ended subscriptions are marked not bought.
     */
    void updateAfterExpiredSubscription() {
        // The subscriptions are cancelled before the reload so that the reload reads them as not
        // bought.
        contentManager.cancelSubscriptions();
        reloadContent();
    }
}
