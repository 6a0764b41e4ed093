package com.pelvevan.kikoriki.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.activities.DeleteActivity;
import com.pelvevan.kikoriki.activities.FaqActivity;
import com.pelvevan.kikoriki.providers.tables.Article;
import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.kikoriki.utils.IUpdateLanguage;
import com.pelvevan.kikoriki.utils.SmesharikiUtils;
import com.pelvevan.sdk.general.PelveVanSdk;
import com.pelvevan.vod_engine.analytics.Analytics;
import com.pelvevan.vod_engine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Closing goes through CommonFragment.close with this class's TAG, both from the close button and
 * from the back key.
 */
public class InfoFragment extends CommonFragment implements OnBackButtonListener, IUpdateLanguage {

    public static final String TAG = "InfoFragment";

    private static final String REGION_ARTICLE_ID = "region_article_id";

    private static final String FB_LINK = "http://rate.vendor.example/android/kikorikivod/social/facebook";
    private static final String VK_LINK = "http://rate.vendor.example/android/kikorikivod/social/vkontakte";
    private static final String TW_LINK = "http://rate.vendor.example/android/kikorikivod/social/twitter";
    private static final String PELVEVAN_LINK = "http://vendor.example";

    private TextView versionTextView;
    private TextView copyrightTextView;
    private TextView appsTitleTextView;
    private ImageView engOk;
    private ImageView rusOk;
    private ImageButton deleteButton;

    /**
     * Root article id for every query here; it is set from the arguments in onCreate and can be
     * replaced later by update(int).
     */
    private int regionArticleId;

    /**
     * Stores the id in the arguments Bundle rather than a field so that onCreate can read it back
     * through getArguments().
     */
    public static InfoFragment newInstance(int regionArticleId) {
        Bundle args = new Bundle();
        args.putInt(REGION_ARTICLE_ID, regionArticleId);

        InfoFragment infoFragment = new InfoFragment();
        infoFragment.setArguments(args);

        return infoFragment;
    }

    /**
     * Reads the region id and logs the analytics event only when arguments exist; otherwise
     * regionArticleId keeps its default of 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            regionArticleId = args.getInt(REGION_ARTICLE_ID);
            Analytics.logEvent("MOREAPPS", "show_moreapps");
        }
    }

    /**
     * Order matters: initViews fills the view fields that updateTextViews, updateDeleteButton and
     * updateCurrentLanguage read, so they must run after it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info, container, false);

        initViews(view);
        initAppsFragment();
        updateTextViews();
        updateDeleteButton();
        updateCurrentLanguage();

        return view;
    }

    /**
     * Request code 13 is the one deleteButtonPressed starts DeleteActivity with; on its result the
     * downloaded-episode count is queried again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13) {
            updateDeleteButton();
        }
    }

    @Override
    public void onDestroyView() {
        // A new view brings its own text views.
        versionTextView = null;
        copyrightTextView = null;
        appsTitleTextView = null;
        super.onDestroyView();
    }

    /**
     * Switches to another region without rebuilding the view: the apps list and delete button are
     * refreshed, while the text views and language marks are left as they are; deleteButton must
     * already be bound.
     */
    public void update(int regionArticleId) {
        this.regionArticleId = regionArticleId;
        updateAppsFragment();
        updateDeleteButton();
    }

    /**
     * Containers, text views, buttons and images are bound in that order; the close button and
     * logo params refer to commonContainerId, which already exists in the inflated layout.
     */
    private void initViews(View view) {
        initContainers(view);
        initTextViews(view);
        initButtons(view);
        initImages(view);
    }

    private void initContainers(View view) {
        FrameLayout backgroundInfo = (FrameLayout) view.findViewById(R.id.backgroundInfoId);
        // Consume all touches so they don't reach the views underneath
        backgroundInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // A tap anywhere on the language row toggles between the two supported languages.
        LinearLayout languageContainer = (LinearLayout) view.findViewById(R.id.languageContainerId);
        languageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languagesPressed();
            }
        });

        // The container is sized to a fraction of the screen by getLayoutParamsCommonContainer;
        // AppsFragment later receives the same width and height.
        FrameLayout commonContainer = (FrameLayout) view.findViewById(R.id.commonContainerId);
        commonContainer.setLayoutParams(getLayoutParamsCommonContainer());
    }

    private void initButtons(View view) {
        deleteButton = (ImageButton) view.findViewById(R.id.deleteButtonId);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteButtonPressed();
            }
        });

        ImageButton faqButton = (ImageButton) view.findViewById(R.id.faqButtonId);
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faqButtonPressed();
            }
        });

        ImageButton closeButton = (ImageButton) view.findViewById(R.id.closeButtonId);
        closeButton.setLayoutParams(getLayoutParamsCloseButton());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButtonPressed();
            }
        });

        ImageButton twitterButton = (ImageButton) view.findViewById(R.id.twButtonId);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                twitterButtonPressed();
            }
        });
        ImageButton facebookButton = (ImageButton) view.findViewById(R.id.fbButtonId);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookButtonPressed();
            }
        });
        ImageButton vkontakteButton = (ImageButton) view.findViewById(R.id.vkButtonId);
        vkontakteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vkontakteButtonPressed();
            }
        });
        ImageButton logoPelvevan = (ImageButton) view.findViewById(R.id.logoPelvevanId);
        logoPelvevan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoPelvevanPressed();
            }
        });

        // The logo's params are replaced only after its listener is set; the order between them
        // does not affect behaviour.
        logoPelvevan.setLayoutParams(getLayoutParamsLogotip());
    }

    /**
     * Each text view is looked up only while its field is null; onDestroyView clears them, so a
     * recreated view binds its own instances and applies the same typeface again.
     */
    private void initTextViews(View view) {
        if (versionTextView == null) {
            versionTextView = (TextView) view.findViewById(R.id.versionTextViewId);
            versionTextView.setTypeface(FontStorage.getInstance().getRotondaC());
        }
        if (copyrightTextView == null) {
            copyrightTextView = (TextView) view.findViewById(R.id.copyrightTextViewId);
            copyrightTextView.setTypeface(FontStorage.getInstance().getRotondaC());
        }
        if (appsTitleTextView == null) {
            appsTitleTextView = (TextView) view.findViewById(R.id.appsTitleTextViewId);
            appsTitleTextView.setTypeface(FontStorage.getInstance().getRotondaC());
        }
    }

    /**
     * These two marks show which language is current; updateCurrentLanguage makes exactly one of
     * them visible.
     */
    private void initImages(View view) {
        rusOk = (ImageView) view.findViewById(R.id.rusOk);
        engOk = (ImageView) view.findViewById(R.id.engOk);
    }

    /**
     * replace rather than add, under the tag "AppsFragment", so that getAppsFragment can find this
     * child later; the size is computed the same way as the common container's.
     */
    private void initAppsFragment() {
        int appServiceId = getAppServiceId();
        AppsFragment appsFragment = AppsFragment.newInstance(appServiceId, getWidthCommonContainer(), getHeightCommonContainer());
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.appsContainerId, appsFragment, "AppsFragment")
                .commit();
    }

    /**
     * If no child is found under the tag, the new service id is dropped silently.
     */
    private void updateAppsFragment() {
        int appServiceId = getAppServiceId();
        AppsFragment appsFragment = getAppsFragment();
        if (appsFragment != null) {
            appsFragment.update(appServiceId);
        }
    }

    private void closeButtonPressed() {
        close(InfoFragment.TAG);
    }

    private void twitterButtonPressed() {
        socialPressed(TW_LINK);
    }

    private void facebookButtonPressed() {
        socialPressed(FB_LINK);
    }

    private void vkontakteButtonPressed() {
        socialPressed(VK_LINK);
    }

    /**
     * The page opens in an external viewer only when a connection check passes; otherwise the
     * shared offline dialog is shown.
     */
    private void logoPelvevanPressed() {
        if (Utils.getInstance().checkInternetConnection()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PELVEVAN_LINK));
            startActivity(intent);
        } else {
            Utils.getInstance().dialogShow(getActivity(), R.string.app_name, R.string.offline_error, R.string.ok);
        }
    }

    /**
     * Shared by the three social buttons, which differ only in the link they pass.
     */
    private void socialPressed(String socialLink) {
        if (Utils.getInstance().checkInternetConnection()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialLink));
            startActivity(intent);
        } else {
            Utils.getInstance().dialogShow(getActivity(), R.string.app_name, R.string.offline_error, R.string.ok);
        }
    }

    /**
     * The FAQ receives the region id under its own key, which is not the key used for the delete
     * screen.
     */
    private void faqButtonPressed() {
        Intent intent = new Intent(getActivity(), FaqActivity.class);
        intent.putExtra("region_article_id_key", regionArticleId);
        startActivity(intent);

        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void deleteButtonPressed() {
        Intent intent = new Intent(getActivity(), DeleteActivity.class);
        intent.putExtra(REGION_ARTICLE_ID, regionArticleId);
        // Started from the hosting activity, with request code 13, the value onActivityResult
        // checks.
        getActivity().startActivityForResult(intent, 13);
    }

    /**
     * Toggles: a Russian locale switches to "en", and any other locale switches to "ru".
     */
    private void languagesPressed() {
        String localeLang = SmesharikiUtils.isRussian() ? "en" : "ru";
        changeLocale(localeLang);
    }

    /**
     * Runs when the language changes, so every localized string and the language marks are
     * reloaded.
     */
    private void updateUI() {
        updateCurrentLanguage();
        updateTextViews();
        updateDeleteButton();
    }

    private void updateTextViews() {
        String appVersion = PelveVanSdk.getAppVersion();
        // The app version from PelveVanSdk is inserted into the localized version_text format.
        String versionText = String.format(getString(R.string.version_text), appVersion);
        versionTextView.setText(versionText);
        copyrightTextView.setText(getString(R.string.copyright_text));
        appsTitleTextView.setText(getString(R.string.other_apps_text));
    }

    private void updateCurrentLanguage() {
        boolean isRussian = SmesharikiUtils.isRussian();
        rusOk.setVisibility(isRussian ? View.VISIBLE : View.GONE);
        engOk.setVisibility(!isRussian ? View.VISIBLE : View.GONE);
    }

    /**
     * The alpha and enabled state both follow the count, for example 0 episodes gives 0.5 and
     * disabled, while 3 episodes gives 1.0 and enabled.
     */
    private void updateDeleteButton() {
        float alpha;
        int count = getCountSeries();
        if (count > 0) {
            alpha = 1.0f;
        } else {
            alpha = 0.5f;
        }

        deleteButton.setAlpha(alpha);
        deleteButton.setEnabled(count > 0);
    }

    /**
     * The locale is not changed here; the broadcast carries action "update_language" and the
     * target code under "language", and this screen redraws when updateLanguage is called.
     */
    private void changeLocale(String language) {
        Intent intent = new Intent();
        intent.putExtra("language", language);
        intent.setAction("update_language");

        getActivity().sendBroadcast(intent);
    }

    private AppsFragment getAppsFragment() {
        return (AppsFragment) getChildFragmentManager().findFragmentByTag("AppsFragment");
    }

    /**
     * Returns -1 when the region article has no row; only the first matching row is read.
     */
    @SuppressWarnings("ConstantConditions")
    private int getAppServiceId() {
        int appServiceId = -1;
        String selection = "article_id = " + regionArticleId;
        Cursor cursor = getActivity().getContentResolver().query(Article.CONTENT_URI, new String[]{"android_app_service_id"}, selection, null, null);
        if (cursor.moveToFirst()) {
            appServiceId = cursor.getInt(cursor.getColumnIndex("android_app_service_id"));
        }
        cursor.close();
        return appServiceId;
    }

    /**
     * Counts downloaded episodes under this region: sections, then seasons in them, then episode
     * articles whose ids are both children of those seasons and in the downloaded set.
     */
    @SuppressWarnings("ConstantConditions")
    private int getCountSeries() {
        int countSeries = 0;
        List<Integer> seasons = getSeasons();

        // A null union from Utils is treated as having no seasons, so no query runs and the count
        // stays 0.
        String seasonIdsUnion = Utils.union(seasons);

        if (seasonIdsUnion != null) {
            List<Integer> downloadedSeries = getDownloadedSeries();
            String downloadedSeriesUnion = Utils.union(downloadedSeries);

            // When nothing is downloaded, the id list falls back to "()", so the query still runs
            // against an empty list.
            String countSeriesSelection = "parent_id IN " + seasonIdsUnion + " AND article_id IN " + (downloadedSeriesUnion != null ? downloadedSeriesUnion : "()");
            Cursor countSeriesCursor = getActivity().getContentResolver().query(Article.CONTENT_URI, new String[]{"article_id"}, countSeriesSelection, null, null);
            countSeries = countSeriesCursor.getCount();
            countSeriesCursor.close();
        }

        return countSeries;
    }

    /**
     * Collects article ids of movies whose status equals the ordinal of MOVIE_STATUS_DOWNLOADED
     * and whose type is "movie" or "alphabet"; since status is compared by ordinal, the constant
     * order in MovieStatus must match what is stored.
     */
    @SuppressWarnings("ConstantConditions")
    private List<Integer> getDownloadedSeries() {
        List<Integer> seriesIds = new ArrayList<>();

        String selection = "status = " + Movie.MovieStatus.MOVIE_STATUS_DOWNLOADED.ordinal() + " AND (type = ? OR type = ?)";
        String[] args = new String[]{"movie", "alphabet"};
        Cursor cursor = getActivity().getContentResolver().query(Movie.CONTENT_URI, new String[]{"article_id"}, selection, args, null);
        while (cursor.moveToNext()) {
            int articleId = cursor.getInt(cursor.getColumnIndex("article_id"));
            seriesIds.add(articleId);
        }
        cursor.close();

        return seriesIds;
    }

    /**
     * Returns the ids of "season" articles whose parent is one of the region's sections; an empty
     * section list goes through the same "()" fallback.
     */
    @SuppressWarnings("ConstantConditions")
    private List<Integer> getSeasons() {
        List<Integer> subSectionIds = getSectionsArticleId();
        String subSectionIdsUnion = Utils.union(subSectionIds);

        List<Integer> seasonIds = new ArrayList<>();

        String selection = "parent_id IN " + (subSectionIdsUnion != null ? subSectionIdsUnion : "()") + " AND type = ?";
        Cursor seasonsCursor = getActivity().getContentResolver().query(Article.CONTENT_URI, new String[]{"article_id"}, selection, new String[]{"season"}, null);
        while (seasonsCursor.moveToNext()) {
            int seasonId = seasonsCursor.getInt(seasonsCursor.getColumnIndex("article_id"));
            seasonIds.add(seasonId);
        }
        seasonsCursor.close();

        return seasonIds;
    }

    /**
     * The region id is joined into the SQL text directly, while the two sectionType values "mults"
     * and "alphabet" are bound as arguments.
     */
    @SuppressWarnings("ConstantConditions")
    private List<Integer> getSectionsArticleId() {
        List<Integer> subSectionIds = new ArrayList<>();
        String selection = "parent_id = " + regionArticleId + " AND (sectionType = ? OR sectionType = ? )";
        Cursor sectionsCursor = getActivity().getContentResolver().query(Article.CONTENT_URI, new String[]{"article_id"}, selection, new String[]{"mults", "alphabet"}, null);
        while (sectionsCursor.moveToNext()) {
            int subSectionId = sectionsCursor.getInt(sectionsCursor.getColumnIndex("article_id"));
            subSectionIds.add(subSectionId);
        }
        sectionsCursor.close();
        return subSectionIds;
    }

    /**
     * The back key acts like the close button.
     */
    @Override
    public void onBackPressed() {
        close(InfoFragment.TAG);
    }

    /**
     * Called through IUpdateLanguage after the locale broadcast has taken effect.
     */
    @Override
    public void updateLanguage() {
        updateUI();
    }

    /**
     * Extra-large screens get 58% of the height and the rest get 68%, for example 1000 px gives
     * 580 or 680.
     */
    private int getHeightCommonContainer() {
        int screenHeight = Utils.getInstance().getHeight();
        return (int) (screenHeight * (Utils.getInstance().isXLarge() ? 0.58f : 0.68f));
    }

    /**
     * Tablets get 79% of the width and the rest get 89%, for example 1280 px gives (int) 1011.2 =
     * 1011 or (int) 1139.2 = 1139.
     */
    private int getWidthCommonContainer() {
        int screenWidth = Utils.getInstance().getWidth();
        return (int) (screenWidth * (Utils.getInstance().isTablet() ? 0.79f : 0.89f));
    }

    /**
     * CENTER_IN_PARENT centres the container; the close button and logo are placed relative to its
     * top edge.
     */
    private RelativeLayout.LayoutParams getLayoutParamsCommonContainer() {
        int containerWidth = getWidthCommonContainer();
        int containerHeight = getHeightCommonContainer();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return layoutParams;
    }

    // Places the close button over the top right corner of the common container
    private RelativeLayout.LayoutParams getLayoutParamsCloseButton() {
        // The drawable is decoded only to read its pixel size into options.outWidth and outHeight.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.btn_close, options);
        int btnCloseWidth = options.outWidth;
        int btnCloseHeight = options.outHeight;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.commonContainerId);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.commonContainerId);
        // Negative margins push the button outward: a 60x90 image gives a top margin of -45 and a
        // right margin of -20, so it straddles the corner.
        layoutParams.setMargins(0, -(btnCloseHeight / 2), -(btnCloseWidth / 3), 0);
        return layoutParams;
    }

    // Lifts the logo above the top edge of the common container
    private RelativeLayout.LayoutParams getLayoutParamsLogotip() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.logo_pelvevan_about_scr, options);
        int logotipHeight = options.outHeight;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.commonContainerId);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The height divided by 1.5 is truncated before negation, for example 100 px gives -(int)
        // 66.67 = -66, so two thirds of the logo sit above the container.
        layoutParams.setMargins(0, -(int) (logotipHeight / 1.5), 0, 0);
        return layoutParams;
    }
}
