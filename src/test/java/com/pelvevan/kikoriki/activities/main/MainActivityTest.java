/*
 * Robolectric tests drive MainActivity on a fixed landscape screen against a VodServer that is
 * reset before every test, and check sections, popups, the info screen, purchases, deep links, the
 * rate dialog and fragments whose views are rebuilt. Most tests start through launch, which builds
 * the activity, advances the main looper by three seconds and waits until the SectionFragment has
 * a view. Clicks and broadcasts are then followed by idle, so the work they post runs before the
 * assertions. Steps share state through the app's preferences file, the content provider and the
 * CacheUtils singleton, which is invalidated after rows are written so the next lookup rereads
 * them. Layout checks compare on-screen rectangles built by bounds.
 */
package com.pelvevan.kikoriki.activities.main;

import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.TestApp;
import com.pelvevan.kikoriki.activities.PlaylistActivity;
import com.pelvevan.kikoriki.adapters.PackagesPagerAdapter;
import com.pelvevan.kikoriki.cells.AppCell;
import com.pelvevan.kikoriki.cells.BigCell;
import com.pelvevan.kikoriki.custom_containers.BigPagerContainer;
import com.pelvevan.kikoriki.fragments.PackagesFragment;
import com.pelvevan.kikoriki.fragments.SectionFragment;
import com.pelvevan.kikoriki.fragments.SmallFragment;
import com.pelvevan.kikoriki.providers.items.AppItem;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.tables.Image;
import com.pelvevan.kikoriki.providers.tables.Product;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.kikoriki.utils.Section;
import com.pelvevan.vod_engine.appsministrysdk.PelveVanSdkConfiguration;
import com.pelvevan.vod_engine.appsministrysdk.PelveVanSdkUtils;
import com.pelvevan.vod_engine.jsonrpc.StreamUrlJsonRpcMethod;
import com.pelvevan.vod_engine.utils.SharedPreferencesSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vodserver.VodServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix a 1280 by 800 dp landscape screen at mdpi, where one dp is one pixel, so the
 * layout assertions always run at one known size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainActivityTest {

    /**
     * The shared test server, reset in setUp before every test.
     */
    private VodServer server;

    @Before
    public void setUp() throws Exception {
        // The server is reset and the download service bound before any test builds the activity,
        // because the activity may start talking to both as soon as it is created.
        server = VodServer.get();
        server.reset();
        TestApp.bindDownloadService();
    }

    /** Launches the app and waits for the splash and the first content sync. */
    private MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume. idleFor then runs every
        // main-looper task that falls due in the next three seconds of the looper's clock. await
        // blocks until the section fragment can be found.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Both checks are needed: the fragment can be found by tag before its view is inflated,
        // and every caller reads getView() at once.
        TestApp.await(() -> section(activity) != null && section(activity).getView() != null);
        return activity;
    }

    private MainActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private static SectionFragment section(MainActivity activity) {
        // Returns null while no fragment with that tag is in the support manager, which is why
        // launch waits before tests call this.
        return (SectionFragment) activity.getSupportFragmentManager().findFragmentByTag("SectionFragment");
    }

    private static Fragment fragment(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock, so work posted
        // by a click or broadcast handler is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences preferences() {
        // The app's own preferences file. Tests write keys here with commit() before launching, so
        // the activity reads them during its start.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SmesharikiPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Builds a screen rectangle from the view's top-left corner and its size. For example, a view
     * at (10, 20) that is 100 wide and 50 high gives Rect(10, 20, 110, 70).
     */
    private static Rect bounds(View root, int id) {
        View view = root.findViewById(id);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Each view lies inside the first one. */
    private static void assertInside(View root, int panel, int... ids) {
        // The resource entry name is the failure message, so a failing run names the view that
        // left the panel. Rect.contains also passes when edges coincide.
        for (int id : ids) {
            assertTrue(root.getResources().getResourceEntryName(id), bounds(root, panel).contains(bounds(root, id)));
        }
    }

    /**
     * Casts to TextView, so it only works for ids of text views.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheCartoonSectionFromTheServer() {
        // The section is read at once, but the first episode's title arrives from the server
        // later, so the title is polled with await instead of being read once.
        MainActivity activity = launch();
        assertEquals(Section.Mults, section(activity).getSection());
        TestApp.await(() -> {
            View title = section(activity).getView().findViewById(R.id.serieTitleTextViewId);
            return title != null && "Серия 1".contentEquals(((TextView) title).getText());
        });
    }

    @Test
    public void theSdkStartsWithNoOrientationGiven() {
        // The test passes if init does not throw when the builder gets only a context and no
        // orientation.
        PelveVanSdkUtils.getInstance().init(new PelveVanSdkConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
    }

    @Test
    public void switchingToTheAbcShowsItsGridAndIsRemembered() {
        MainActivity activity = launch();
        // The alphabet button switches the section. zoomNegative then reveals the small grid,
        // whose pager the test expects to hold a single page.
        section(activity).getView().findViewById(R.id.alphabetButtonId).performClick();
        idle();
        assertEquals(Section.Alphabets, section(activity).getSection());
        section(activity).getView().findViewById(R.id.zoomNegativeId).performClick();
        idle();
        View grid = section(activity).getView().findViewById(R.id.smallContainerId);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, ((ViewPager) grid.findViewById(R.id.smallPagerId)).getAdapter().getCount());

        // A fresh launch after finish must come back on the alphabet section, so the chosen
        // section has to outlive the activity.
        activity.finish();
        assertEquals(Section.Alphabets, section(launch()).getSection());
    }

    @Test
    public void cellBroadcastsOpenThePopupsAndBackClosesThem() {
        MainActivity activity = launch();
        // The action picks the popup, and the extras carry the episode article id and the alphabet
        // size. The dimmed background container must become visible together with the popup.
        activity.sendBroadcast(new Intent("show_big_popup_fragment").putExtra("serie_article_id", 1002).putExtra("alphabet_size", 3));
        idle();
        assertNotNull(fragment(activity, "BigPopupFragment"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backgroundPopupContainerId).getVisibility());
        // Back closes the open popup instead of leaving the activity.
        activity.onBackPressed();
        idle();
        assertNull(fragment(activity, "BigPopupFragment"));

        // The small popup also needs the package article id. Its description must show the text
        // for episode 1102, and its three buy buttons must sit inside the fake background panel.
        activity.sendBroadcast(new Intent("show_small_popup_fragment").putExtra("serie_article_id", 1102)
                .putExtra("package_article_id", 110).putExtra("alphabet_size", 3));
        idle();
        View small = fragment(activity, "SmallPopupFragment").getView();
        assertEquals("Буква Б", text(small, R.id.serieDescriptionTextViewId));
        assertInside(small, R.id.fakeBackgroundContainerId, R.id.buySerieButtonId, R.id.buyPackageButtonId, R.id.getAllButtonId);
        activity.onBackPressed();
        idle();
        assertNull(fragment(activity, "SmallPopupFragment"));
        // With both popups closed, the background container is GONE again.
        assertEquals(View.GONE, activity.findViewById(R.id.backgroundPopupContainerId).getVisibility());
    }

    @Test
    public void infoScreenSwitchesToEnglishAndListsTheOtherApps() {
        // Russian is written first, so the language tap below starts from a known language.
        preferences().edit().putString("current_language", "ru").commit();
        MainActivity activity = launch();
        section(activity).getView().findViewById(R.id.infoButtonId).performClick();
        idle();
        View info = fragment(activity, "InfoFragment").getView();
        assertEquals("Другие приложения", text(info, R.id.appsTitleTextViewId));

        // Tapping the language container switches to English in place: the same view, without
        // reopening the fragment, must show the English title.
        info.findViewById(R.id.languageContainerId).performClick();
        idle();
        assertEquals("Other apps", text(info, R.id.appsTitleTextViewId));

        ViewPager apps = info.findViewById(R.id.appsPagerId);
        // Each poll idles the main looper first, so work posted while the app list loads can fill
        // the pager before the check for two apps.
        TestApp.await(() -> {
            idle();
            return apps.getAdapter() != null && apps.getAdapter().getCount() == 2;
        });
    }

    @Test
    public void unpaidSubscriptionFromAPopupLeavesNothingBought() {
        MainActivity activity = launch();
        activity.sendBroadcast(new Intent("show_big_popup_fragment").putExtra("serie_article_id", 1002).putExtra("alphabet_size", 3));
        idle();
        // The get-all button in the big popup opens the subscription fragment.
        fragment(activity, "BigPopupFragment").getView().findViewById(R.id.getAllButtonId).performClick();
        idle();
        View subscription = fragment(activity, "TestSubscriptionFragment").getView();
        assertInside(subscription, R.id.whiteContainerId, R.id.oneYearButtonId, R.id.oneMonthButtonId, R.id.halfYearButtonId);
        Rect year = bounds(subscription, R.id.oneYearButtonId);
        Rect month = bounds(subscription, R.id.oneMonthButtonId);
        Rect halfYear = bounds(subscription, R.id.halfYearButtonId);
        // Rect.intersects is false for rectangles that only share an edge, so buttons placed edge
        // to edge pass while any real overlap fails.
        assertFalse(Rect.intersects(year, month) || Rect.intersects(year, halfYear) || Rect.intersects(month, halfYear));
        // After the one-month tap, with no payment made, CacheUtils must report no active
        // subscription, and the product of article 120 must still be unbought.
        subscription.findViewById(R.id.oneMonthButtonId).performClick();
        idle();
        assertNull(CacheUtils.getInstance().getActiveSubscription());
        assertTrue(CacheUtils.getInstance().getArticleById(120).getProductItem().isNotBuyed());
    }

    /**
     * Marks a product row bought directly in the provider, storing the status as the enum ordinal
     * along with the given end time. invalidateForId then drops the cached entry, so the next
     * CacheUtils lookup reads the changed row.
     */
    private static void buy(MainActivity activity, int productId, long timeEndMc) {
        ContentValues values = new ContentValues();
        values.put("status", Product.ProductStatus.PRODUCT_STATUS_BUYED.ordinal());
        values.put("time_end_mc", timeEndMc);
        activity.getContentResolver().update(Product.CONTENT_URI, values, "product_id = " + productId, null);
        CacheUtils.getInstance().invalidateForId(productId);
    }

    @Test
    public void reloadOffersBuyersTheLimitedDealAndShowsAnEndedSubscription() {
        MainActivity activity = launch();
        // This flag, together with product 1002 bought with end time 0, must make reloadContent
        // show LimitedFragment.
        preferences().edit().putBoolean("show_subscription_use_bouhgts", true).commit();
        buy(activity, 1002, 0);
        activity.reloadContent();
        idle();
        assertNotNull(fragment(activity, "LimitedFragment"));

        // Next, product 121 is bought with an end time of 1000, and the following reload must show
        // SubscriptionExpiredFragment.
        buy(activity, 121, 1000L);
        activity.reloadContent();
        idle();
        assertNotNull(fragment(activity, "SubscriptionExpiredFragment"));
    }

    @Test
    public void fastMenuOpensAndThePlaylistButtonStartsThePlaylist() {
        MainActivity activity = launch();
        // The flower image opens the fast menu fragment.
        activity.findViewById(R.id.flowerImageId).performClick();
        idle();
        assertNotNull(fragment(activity, "FastMenuFragment"));

        section(activity).getView().findViewById(R.id.playlistButtonId).performClick();
        // The shadow records the started intent instead of launching it. The playlist must start
        // for result with request code 14 and region article 1.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlaylistActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(14, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("region_article_id", -1));
    }

    @Test
    public void rateDialogComesOnTheFifthStartAndNotAfterItIsDone() {
        // With count_launch at 3 the next launch is the fourth and shows no dialog; the launch
        // after it is the fifth and shows one that cannot be cancelled. The rate dialog is a
        // platform DialogFragment, so it is looked up in getFragmentManager(), not the support
        // manager.
        preferences().edit().putInt("count_launch", 3).commit();
        MainActivity fourth = launch();
        assertNull(fourth.getFragmentManager().findFragmentByTag("RateDialogFragment"));
        fourth.finish();
        MainActivity fifth = launch();
        assertNotNull(fifth.getFragmentManager().findFragmentByTag("RateDialogFragment"));
        assertFalse(((DialogFragment) fifth.getFragmentManager().findFragmentByTag("RateDialogFragment")).isCancelable());
        fifth.finish();

        // Once finish_shows is true, a later launch shows no rate dialog.
        preferences().edit().putBoolean("finish_shows", true).commit();
        assertNull(launch().getFragmentManager().findFragmentByTag("RateDialogFragment"));
    }

    @Test
    public void deepLinksOpenTheEpisodesSectionOrTheSaleOffer() {
        // An http link to episode 1102 must open the section holding it, which is the alphabet
        // section.
        Intent letter = new Intent(Intent.ACTION_VIEW, Uri.parse("http://com.pelvevan.kikoriki/series/1102"));
        // on the first start the link waits for the first sync
        MainActivity first = launch(letter);
        assertEquals(Section.Alphabets, section(first).getSection());
        first.finish();

        // With start_section set true, the same link must still land on the alphabet section.
        preferences().edit().putBoolean("start_section", true).commit();
        MainActivity series = launch(letter);
        assertEquals(Section.Alphabets, section(series).getSection());
        series.finish();

        // The android-app form of a subscriptions link opens the subscription fragment, whose
        // ribbon must show the sale title string.
        MainActivity sale = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("android-app://com.pelvevan.kikoriki/http/com.pelvevan.kikoriki/subscriptions/2")));
        idle();
        assertEquals(sale.getString(R.string.subscribe_title_sale),
                text(fragment(sale, "TestSubscriptionFragment").getView(), R.id.ribbonTitleTextViewId));
    }

    @Test
    public void closingTheAppWhileTheFirstSyncLoadsLeavesItsResultUnused() throws Exception {
        // The activity is built here instead of through launch, so the controller can run the
        // teardown later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the loader writes the provider off the main thread; its end waits for the main looper
        long end = System.currentTimeMillis() + 15000;
        // Polls lastTimeStamp until the sync has written it, and fails after 15 seconds of
        // wall-clock time. The 500 ms sleep gives the loader time to finish, and the final idle
        // delivers its end only after destroy. The test passes if nothing throws.
        while (SharedPreferencesSingleton.getInstance().getLong("lastTimeStamp", 0) == 0) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Thread.sleep(500);
        controller.pause().stop().destroy();
        idle();
    }

    /**
     * Detaching tears down the fragment's view but keeps the instance, and attaching inflates a
     * new view. commitNow runs each step at once, so the caller sees the new view on return.
     */
    private static void rebuildView(FragmentManager fragmentManager, Fragment fragment) {
        fragmentManager.beginTransaction().detach(fragment).commitNow();
        fragmentManager.beginTransaction().attach(fragment).commitNow();
    }

    @Test
    public void fragmentsThatRebuildTheirViewsFillTheNewOnes() {
        MainActivity activity = launch();
        FragmentManager children = section(activity).getChildFragmentManager();

        Fragment big = children.findFragmentByTag("BigFragment");
        rebuildView(children, big);
        BigPagerContainer bigContainer = big.getView().findViewById(R.id.bigPagerContainerId);
        // The rebuilt big fragment's pager must have its adapter set again.
        assertNotNull(bigContainer.getViewPager().getAdapter());

        PackagesFragment packages = (PackagesFragment) children.findFragmentByTag("PackageFragment");
        // Two packages with one episode each. After the rebuild, the first page of the package
        // pager must still start at episode 1002, the episode given for package 100.
        Map<Integer, List<Integer>> seasons = new HashMap<>();
        seasons.put(100, Collections.singletonList(1002));
        seasons.put(101, Collections.singletonList(1011));
        packages.update(Arrays.asList(100, 101), seasons);
        rebuildView(children, packages);
        ViewPager packagePager = packages.getView().findViewById(R.id.packagePagerId);
        assertEquals(1002, ((PackagesPagerAdapter) packagePager.getAdapter()).getFirstArticleId(0));

        section(activity).getView().findViewById(R.id.alphabetButtonId).performClick();
        idle();
        children = section(activity).getChildFragmentManager();
        SmallFragment small = (SmallFragment) children.findFragmentByTag("SmallFragment");
        rebuildView(children, small);
        Button buyPackage = small.getView().findViewById(R.id.buyPackageButtonId);
        // On the rebuilt grid, the buy-package button must again use the bold RotondaC typeface
        // from FontStorage.
        assertEquals(FontStorage.getInstance().getRotondaCBold(), buyPackage.getTypeface());
        // a grid that has no view yet takes its episodes all the same
        SmallFragment.newInstance(Section.Alphabets, new ArrayList<>(Arrays.asList(1101, 1102)), -1, 3).update(Arrays.asList(1101, 1102), 3);

        SectionFragment section = section(activity);
        // The section fragment itself is rebuilt in the activity's manager. The zoomNegative
        // button on its new view must still reveal the grid.
        rebuildView(activity.getSupportFragmentManager(), section);
        idle();
        section.getView().findViewById(R.id.zoomNegativeId).performClick();
        idle();
        assertEquals(View.VISIBLE, section.getView().findViewById(R.id.smallContainerId).getVisibility());

        section.getView().findViewById(R.id.infoButtonId).performClick();
        idle();
        Fragment info = fragment(activity, "InfoFragment");
        // After its rebuild, the info fragment's title must show the other-apps string of the
        // current locale.
        rebuildView(activity.getSupportFragmentManager(), info);
        assertEquals(info.getString(R.string.other_apps_text), text(info.getView(), R.id.appsTitleTextViewId));
    }

    @Test
    public void aBigCellBoundAnewStartsOverForItsEpisode() {
        MainActivity activity = launch();
        ContentResolver resolver = activity.getContentResolver();
        // Two more image rows for article 1001, followed by cache invalidation, give the cell's
        // screen pager enough pages for two right taps: 0 to 1, then 1 to 2.
        for (int image : new int[]{5003, 5004}) {
            ContentValues values = new ContentValues();
            values.put("article_id", 1001);
            values.put("image_id", image);
            values.put("version", 1);
            resolver.insert(Image.CONTENT_URI, values);
        }
        CacheUtils.getInstance().invalidateForId(1001);
        BigCell cell = new BigCell(activity, activity.getLayoutInflater(), R.layout.big_cell);
        cell.setSection(Section.Mults);
        cell.setArticleItem(CacheUtils.getInstance().getArticleById(1001));
        ViewPager screens = cell.findViewById(R.id.screesPagerId);
        cell.findViewById(R.id.rightArrowContainerId).performClick();
        cell.findViewById(R.id.rightArrowContainerId).performClick();
        assertEquals(2, screens.getCurrentItem());
        // Episode 1001 shows the download button.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.downloadSerieButtonId).getVisibility());

        // bound anew, a left tap stays on the first screen
        cell.setArticleItem(CacheUtils.getInstance().getArticleById(1001));
        // Binding the same article again resets the pager to screen 0, and a left tap there stays
        // at 0.
        cell.findViewById(R.id.leftArrowContainerId).performClick();
        assertEquals(0, screens.getCurrentItem());

        // a free episode with no movie yet offers no download
        ArticleItem announced = new ArticleItem();
        announced.setArticleId(1005);
        announced.setFree(true);
        cell.setArticleItem(announced);
        assertEquals(View.GONE, cell.findViewById(R.id.downloadSerieButtonId).getVisibility());

        // a stream URL that comes back after the cell moved on goes to the episode that asked for it
        cell.setArticleItem(CacheUtils.getInstance().getArticleById(1002));
        // The request names item 1001 and the reply URL is on the test server. The last broadcast
        // is the one checked, because earlier steps may have sent others.
        Map<String, Object> params = new HashMap<>();
        params.put("itemId", "1001");
        JsonObject reply = new JsonObject();
        reply.addProperty("url", System.getProperty("vod.server") + "/media/1001_v1.mp4");
        cell.success(new StreamUrlJsonRpcMethod(params), reply);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent start = sent.get(sent.size() - 1);
        assertEquals("start_download_action", start.getAction());
        assertEquals(1001, start.getIntExtra("download_id", -1));
    }

    @Test
    public void anAppWithNeitherPackageNorLinkOpensAWebLink() {
        MainActivity activity = launch();
        // The app id names a package that is not installed and no link is set. The tap must start
        // an activity whose data URI has the http scheme.
        AppCell cell = new AppCell(activity, activity.getLayoutInflater(), R.layout.app_cell);
        AppItem app = new AppItem();
        app.setApp_id("com.example.not.installed");
        cell.setAppItem(app);
        cell.findViewById(R.id.appImageId).performClick();
        assertEquals("http", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }
}
