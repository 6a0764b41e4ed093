/*
 * Shows one catalogue section as a screen. newInstance packs the section, episode ids, package ids
 * and package map into the arguments, and onCreate reads them back. onCreateView caches the
 * containers and buttons, then attaches a big grid, a small grid and, when packages exist, a
 * packages child fragment under fixed tags, which later update calls use to push new data into the
 * same children. Purchase state from CacheUtils decides which purchase button shows and whether
 * the alphabet stub covers the section; it is refreshed on resume and on each update_purchase
 * broadcast received while resumed. Navigation leaves as broadcasts to the host, and enter slides
 * return control through onAnimationEnd to reveal the section switch button.
 */
package com.pelvevan.kikoriki.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.activities.PlaylistActivity;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.ProductItem;
import com.pelvevan.kikoriki.utils.BackgroundScreen;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.kikoriki.utils.IUpdateLanguage;
import com.pelvevan.kikoriki.utils.Section;
import com.pelvevan.kikoriki.utils.SmesharikiUtils;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as listener for its own enter slides and, through IUpdateLanguage, refreshes its button
 * labels when the language changes.
 */
public class SectionFragment extends Fragment implements Animation.AnimationListener, IUpdateLanguage {

    public static final String TAG = SectionFragment.class.getSimpleName();

    /**
     * Length in milliseconds of the vertical slide that moves the whole section in or out.
     */
    private static final long SECTION_DURATION = 700;

    /**
     * Length in milliseconds of the fade-in that reveals the section switch button.
     */
    private static final long SECTION_BUTTON_DURATION = 600;

    /**
     * Argument keys; each is written in newInstance and read back in onCreate, so a renamed key
     * must change in both places.
     */
    private static final String SECTION_KEY = "section";
    private static final String ALPHABETS_SIZE_KEY = "alphabets_size_key";
    private static final String SERIES_LIST_KEY = "series_list";
    private static final String PACKAGES_LIST_KEY = "seasons_list";
    private static final String MAP_PACKAGES_LIST_KEY = "map_seasons_list";
    private static final String IS_START_ANIMATION = "is_start_animation";
    private static final String REGION_ARTICLE_ID_KEY = "region_article_id";
    private static final String IS_HIDE_OTHER_SECTION_KEY = "is_hide_other_section";
    private static final String APPINDEXING_ARTICLE_ID = "appIndexingArticleId";

    /**
     * Tags for the child fragments; the getBigFragment, getSmallFragment and getPackagesFragment
     * lookups depend on these exact strings.
     */
    private static final String BIG_TAG = "BigFragment";
    private static final String SMALL_TAG = "SmallFragment";
    private static final String PACKAGE_TAG = "PackageFragment";

    /**
     * Decides the background pattern, which switch button is handled, the slide direction and
     * whether the alphabet stub can appear.
     */
    private Section section;
    private int regionArticleId;
    private int alphabetSize;

    /**
     * When true, onCreateAnimation uses the custom slides and onCreateView leaves the switch
     * button for onAnimationEnd to reveal.
     */
    private boolean isStartAnimation;

    private int appIndexingArticleId;

    /**
     * Episode ids handed to both the big and small grids.
     */
    private List<Integer> series;

    /**
     * Null or empty means no packages fragment is attached; otherwise the first id seeds the small
     * grid on creation.
     */
    private List<Integer> packages;

    private Map<Integer, List<Integer>> mapPackages;

    /**
     * Set to true when a switch button is tapped so that onPause captures the view through
     * backgroundScreen; only ever set to true here.
     */
    private boolean changeSection;

    /**
     * When true, the switch button is set GONE instead of faded in.
     */
    private boolean isHideOtherSection;

    /**
     * Made anew in each onResume and unregistered in onPause, so it receives only while the
     * fragment is resumed.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Written only by updateStubContainer: true whenever the alphabet stub is hidden.
     */
    private boolean boughtAll;

    private ImageButton alphabetsButton;
    private ImageButton seriesButton;

    private ImageButton zoomPositiveButton;
    private ImageButton zoomNegativeButton;

    private ImageButton infoButton;

    private Button getAllButton;
    private Button playlistButton;

    private FrameLayout bigContainer;
    private FrameLayout smallContainer;

    private LinearLayout sectionsContainer;
    private LinearLayout alphabetStubContainer;

    /**
     * Set to null in onDestroyView; onPause and onDestroyView both check for null before using it.
     */
    private BackgroundScreen backgroundScreen = new BackgroundScreen();

    /**
     * The list and map are cast to ArrayList and HashMap, so callers must pass those concrete
     * types or the cast throws ClassCastException.
     */
    public static SectionFragment newInstance(int regionArticleId, Section section, List<Integer> series,
                                              List<Integer> seasons, Map<Integer, List<Integer>> mapSeasons, boolean isStartAnimation,
                                              boolean isHideOtherSection, int appIndexingArticleId, int alphabetSize) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(SECTION_KEY, section);
        bundle.putInt(ALPHABETS_SIZE_KEY, alphabetSize);
        bundle.putInt(REGION_ARTICLE_ID_KEY, regionArticleId);
        bundle.putBoolean(IS_START_ANIMATION, isStartAnimation);
        bundle.putInt(APPINDEXING_ARTICLE_ID, appIndexingArticleId);
        bundle.putBoolean(IS_HIDE_OTHER_SECTION_KEY, isHideOtherSection);
        bundle.putIntegerArrayList(SERIES_LIST_KEY, (ArrayList<Integer>) series);
        bundle.putIntegerArrayList(PACKAGES_LIST_KEY, (ArrayList<Integer>) seasons);
        bundle.putSerializable(MAP_PACKAGES_LIST_KEY, (HashMap<Integer, List<Integer>>) mapSeasons);

        SectionFragment sectionFragment = new SectionFragment();
        sectionFragment.setArguments(bundle);

        return sectionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default: zero ids, false flags, and null lists,
        // map and section.
        Bundle bundle = getArguments();
        if (bundle != null) {
            alphabetSize = bundle.getInt(ALPHABETS_SIZE_KEY);
            series = bundle.getIntegerArrayList(SERIES_LIST_KEY);
            section = (Section) bundle.getSerializable(SECTION_KEY);
            regionArticleId = bundle.getInt(REGION_ARTICLE_ID_KEY);
            appIndexingArticleId = bundle.getInt(APPINDEXING_ARTICLE_ID);
            packages = bundle.getIntegerArrayList(PACKAGES_LIST_KEY);
            isStartAnimation = bundle.getBoolean(IS_START_ANIMATION);
            isHideOtherSection = bundle.getBoolean(IS_HIDE_OTHER_SECTION_KEY);
            mapPackages = (Map<Integer, List<Integer>>) bundle.getSerializable(MAP_PACKAGES_LIST_KEY);
        }
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the fragment manager adds the returned view to container
        // itself.
        View root = inflater.inflate(R.layout.section, container, false);

        // Containers must be found before initFragments commits children into them and before
        // showBigSection changes their visibility, and initButtons must run before updateViews and
        // updateSectionButtons touch the buttons.
        initContainers(root);
        initButtons(root);
        initTextView(root);
        initFragments();

        // Each new view starts with the big grid shown and the small one hidden.
        showBigSection();
        updateViews();

        // With a start animation, the switch button is revealed in onAnimationEnd after the slide
        // finishes.
        if (!isStartAnimation) {
            updateSectionButtons();
        }

        return root;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Child fragments receive the result through SmesharikiUtils before this fragment checks
        // its own request code.
        SmesharikiUtils.onActivityResultFragments(getChildFragmentManager(), requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 15 with finish_with_error set to true shows an error toast; null data
            // or a missing extra shows nothing.
            case 15 : {
                if (data != null) {
                    boolean isFinishError = data.getBooleanExtra("finish_with_error", false);
                    if (isFinishError) {
                        Utils.getInstance().showToast(R.string.playlist_with_error);
                    }
                }
            }
            break;
        }
    }

    @Override public void onResume() {
        super.onResume();

        // Purchases may have changed while paused, so buttons and stub are refreshed before
        // listening resumes.
        updateViews();

        broadcastReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                SectionFragment.this.onReceive(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_purchase");
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    @Override public void onPause() {
        super.onPause();

        // Unregisters the receiver made in onResume, keeping one registration per resumed period.
        getActivity().unregisterReceiver(broadcastReceiver);

        // The view is passed to createBackgroundScreen only after a switch button was tapped.
        if (backgroundScreen != null && isChangeSection()) {
            backgroundScreen.createBackgroundScreen(getView());
        }
    }

    @Override public void onDestroyView() {
        // After this, backgroundScreen is null, so a later onPause skips the capture step.
        if (backgroundScreen != null) {
            backgroundScreen.destroyBackgroundScreen(getView());
            backgroundScreen = null;
        }
        // A new view brings its own containers and buttons.
        bigContainer = null;
        smallContainer = null;
        sectionsContainer = null;
        alphabetStubContainer = null;
        getAllButton = null;
        seriesButton = null;
        alphabetsButton = null;
        zoomPositiveButton = null;
        zoomNegativeButton = null;
        infoButton = null;
        playlistButton = null;
        super.onDestroyView();
    }

    public Section getSection() {
        return section;
    }

    /**
     * Returns -1 when no packages fragment is found under its tag, otherwise that fragment's
     * current package id.
     */
    public int getCurrentPackageId() {
        int packageId = -1;

        PackagesFragment packagesFragment = getPackagesFragment();
        if (packagesFragment != null) {
            packageId = packagesFragment.getCurrentPackageId();
        }

        return packageId;
    }

    public int getAlphabetSize() {
        return alphabetSize;
    }

    /**
     * Swaps in new data without recreating the children, then shows or hides the switch button
     * again and refreshes the purchase buttons. section and appIndexingArticleId stay unchanged. A
     * view must exist, because the button fields are used directly.
     */
    public void update(int regionArticleId, List<Integer> series, List<Integer> packages,
                       Map<Integer, List<Integer>> mapPackages, boolean isHideOtherSection, int alphabetSize) {
        this.series = series;
        this.packages = packages;
        this.mapPackages = mapPackages;
        this.alphabetSize = alphabetSize;
        this.regionArticleId = regionArticleId;
        this.isHideOtherSection = isHideOtherSection;

        updateFragments();
        updateSectionButtons();
        updateButtons();
    }

    /**
     * Read by onCreateView and onCreateAnimation, so the value affects only views and transitions
     * created after the call.
     */
    public void setIsStartAnimation(boolean isStartAnimation) {
        this.isStartAnimation = isStartAnimation;
    }

    /**
     * Reflects the most recent updateStubContainer run.
     */
    public boolean isBoughtAll() {
        return boughtAll;
    }

    private void setBoughtAll(boolean boughtAll) {
        this.boughtAll = boughtAll;
    }

    /**
     * A null intent is only logged, and any action other than update_purchase, compared without
     * regard to case, is ignored.
     */
    private void onReceive(Intent intent) {
        if (intent == null) {
            Logger.w(TAG, "Intent is null");
        } else {
            String action = intent.getAction();
            if ("update_purchase".equalsIgnoreCase(action)) {
                updateViews();
            }
        }
    }

    /**
     * Each lookup runs only while its field is null, which onDestroyView guarantees for every new
     * view.
     */
    private void initContainers(View root) {
        if (bigContainer == null) {
            bigContainer = (FrameLayout) root.findViewById(R.id.bigContainerId);
        }
        if (smallContainer == null) {
            smallContainer = (FrameLayout) root.findViewById(R.id.smallContainerId);
        }
        if (sectionsContainer == null) {
            sectionsContainer = (LinearLayout) root.findViewById(R.id.sectionsContainerId);
        }
        if (alphabetStubContainer == null) {
            alphabetStubContainer = (LinearLayout) root.findViewById(R.id.alphabetStubContainerId);
        }

        // Mults sections get the violet pattern, and every other section, alphabets included, gets
        // the flowers pattern.
        int patternResId = Section.isMults(section) ? R.drawable.violet_pattern : R.drawable.flowers_pattern;
        sectionsContainer.setBackgroundResource(patternResId);
    }

    /**
     * Uses replace with fixed tags, so children restored by the child fragment manager are swapped
     * out rather than stacked. Each commit runs later, so the tag lookups can return null until
     * then.
     */
    private void initFragments() {
        BigFragment bigFragment = BigFragment.newInstance(section, series, appIndexingArticleId, alphabetSize);
        getChildFragmentManager().beginTransaction().replace(R.id.bigContainerId, bigFragment, BIG_TAG).commit();

        SmallFragment smallFragment = SmallFragment.newInstance(section, series, appIndexingArticleId, alphabetSize);
        getChildFragmentManager().beginTransaction().replace(R.id.smallContainerId, smallFragment, SMALL_TAG).commit();

        // With null or empty packages, no packages fragment is added.
        if (packages != null && !packages.isEmpty()) {
            PackagesFragment packagesFragment = PackagesFragment.newInstance(section, packages, mapPackages, appIndexingArticleId);
            getChildFragmentManager().beginTransaction().replace(R.id.packageContainerId, packagesFragment, PACKAGE_TAG).commit();

            // The small grid starts on the first package, so for packages [7, 9] it receives 7;
            // this is set on the instance before its commit has run.
            int packageId = packages.get(0);
            smallFragment.setPackageId(packageId);
        }
    }

    /**
     * Typefaces are applied only on the first lookup, while click listeners are set on every call.
     */
    private void initButtons(View root) {
        if (getAllButton == null) {
            getAllButton = (Button) root.findViewById(R.id.getAllButtonId);
            getAllButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        }
        getAllButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getAllButtonPressed();
            }
        });

        if (seriesButton == null) {
            seriesButton = (ImageButton) root.findViewById(R.id.seriesButtonId);
        }
        seriesButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showSeriesSection();
            }
        });

        if (alphabetsButton == null) {
            alphabetsButton = (ImageButton) root.findViewById(R.id.alphabetButtonId);
        }

        alphabetsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showAlphabetsSection();
            }
        });

        if (zoomPositiveButton == null) {
            zoomPositiveButton = (ImageButton) root.findViewById(R.id.zoomPositiveId);
        }
        zoomPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showBigSection();
            }
        });

        if (zoomNegativeButton == null) {
            zoomNegativeButton = (ImageButton) root.findViewById(R.id.zoomNegativeId);
        }
        zoomNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showSmallSection();
            }
        });

        if (infoButton == null) {
            infoButton = (ImageButton) root.findViewById(R.id.infoButtonId);
        }
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showInfoActivity();
            }
        });

        if (playlistButton == null) {
            playlistButton = (Button) root.findViewById(R.id.playlistButtonId);
            playlistButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        }
        playlistButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showPlaylistActivity();
            }
        });
    }

    /**
     * Not kept in a field; the shadow color comes from Utils with alpha 0.5.
     */
    private void initTextView(View root) {
        TextView alphabetStubTextView = ((TextView) root.findViewById(R.id.alphabetStubTextViewId));
        alphabetStubTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());
        alphabetStubTextView.setShadowLayer(1.0f, 0.f, 1.0f,
                Color.parseColor(Utils.getInstance().getColorWithAlpha(0.5f, "3c0432")));
    }

    /**
     * These lookups return null before the initFragments commits run or after the child is
     * removed.
     */
    private BigFragment getBigFragment() {
        return (BigFragment) getChildFragmentManager().findFragmentByTag(BIG_TAG);
    }

    private SmallFragment getSmallFragment() {
        return (SmallFragment) getChildFragmentManager().findFragmentByTag(SMALL_TAG);
    }

    private PackagesFragment getPackagesFragment() {
        return (PackagesFragment) getChildFragmentManager().findFragmentByTag(PACKAGE_TAG);
    }

    /**
     * Children missing from the manager are skipped, except the packages fragment, which is
     * removed when the list is null or empty, created when absent, and otherwise updated.
     */
    private void updateFragments() {
        BigFragment bigFragment = getBigFragment();
        if (bigFragment != null) {
            bigFragment.update(series, alphabetSize);
        }

        SmallFragment smallFragment = getSmallFragment();
        if (smallFragment != null) {
            smallFragment.update(series, alphabetSize);
        }

        PackagesFragment packagesFragment = getPackagesFragment();
        if (packages == null || packages.isEmpty()) {
            if (packagesFragment != null) {
                getChildFragmentManager().beginTransaction().remove(packagesFragment).commit();
            }
        } else  {
            if (packagesFragment == null) {
                packagesFragment = PackagesFragment.newInstance(section, packages, mapPackages, appIndexingArticleId);
                getChildFragmentManager().beginTransaction().replace(R.id.packageContainerId, packagesFragment, PACKAGE_TAG).commit();
            } else {
                packagesFragment.update(packages, mapPackages);
            }
            // The small grid follows the packages fragment's current id, including for a fragment
            // created a moment earlier whose commit has not yet run.
            if (smallFragment != null) {
                int packageId = packagesFragment.getCurrentPackageId();
                smallFragment.updatePackageId(packageId);
            }
        }
    }

    /**
     * Only one button is handled, alphabetsButton in a mults section and seriesButton otherwise;
     * the other keeps the visibility set by the layout.
     */
    private void updateSectionButtons() {
        ImageButton button = Section.isMults(section) ? alphabetsButton : seriesButton;

        if (isHideOtherSection) {
            button.setVisibility(View.GONE);
        } else {
            showWithAnimation(button);
        }
    }

    /**
     * Exactly one zoom button is visible: in the big view it is the one that switches to small,
     * and in the small view the reverse.
     */
    private void updateZoomButtons(boolean isBig) {
        if (isBig) {
            zoomPositiveButton.setVisibility(View.GONE);
            zoomNegativeButton.setVisibility(View.VISIBLE);
        } else {
            zoomNegativeButton.setVisibility(View.GONE);
            zoomPositiveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the strings for the current locale; getString needs the fragment attached.
     */
    private void updateUI() {
        getAllButton.setText(getString(R.string.get_all));
        playlistButton.setText(getString(R.string.section_playlist_text));
    }

    private void updateViews() {
        updateButtons();
        updateStubContainer();
    }

    /**
     * Checks the main article's product first and falls back to the active subscription's product
     * when that is missing or not bought. Example: main product not bought but subscription
     * product bought, so isBought is true, get-all hides and playlist shows.
     */
    private void updateButtons() {
        ArticleItem articleItem = CacheUtils.getInstance().getMainArticleItem();
        ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();
        if (productItem == null || productItem.isNotBuyed()) {
            articleItem = CacheUtils.getInstance().getActiveSubscription();
            productItem = articleItem == null ? null : articleItem.getProductItem();
        }

        boolean isBought = productItem != null && productItem.isBuyed();
        getAllButton.setVisibility(isBought ? View.GONE : View.VISIBLE);
        playlistButton.setVisibility(isBought ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the same fallback as updateButtons, but it tests !isNotBuyed rather than isBuyed.
     */
    private void updateStubContainer() {
        ArticleItem articleItem = CacheUtils.getInstance().getMainArticleItem();
        ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();
        if (productItem == null || productItem.isNotBuyed()) {
            ArticleItem subscribeItem = CacheUtils.getInstance().getActiveSubscription();
            productItem = subscribeItem == null ? null : subscribeItem.getProductItem();
        }

        // The stub shows only in an alphabets section with no bought product. Example: an
        // alphabets section and no subscription give isVisible true and boughtAll false; any other
        // section gives boughtAll true.
        boolean isVisible = !(productItem != null && !productItem.isNotBuyed()) && Section.isAlphabets(section);
        setBoughtAll(!isVisible);

        alphabetStubContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fire-and-forget: the host reacts to the broadcast, and nothing here waits for a reply.
     */
    private void getAllButtonPressed() {
        Intent intent = new Intent();
        intent.setAction("show_subscription_fragment");
        getActivity().sendBroadcast(intent);
    }
    private void showSeriesSection() {
        // Set before broadcasting so the onPause that follows the switch captures the view.
        setChangeSection(true);

        Intent intent = new Intent();
        intent.setAction("show_series_section");
        getActivity().sendBroadcast(intent);
    }

    private void showAlphabetsSection() {
        setChangeSection(true);

        Intent intent = new Intent();
        intent.setAction("shoe_alphabets_section");
        getActivity().sendBroadcast(intent);
    }

    private void showBigSection() {
        // Only visibility changes; both grid fragments stay attached and keep their state.
        bigContainer.setVisibility(View.VISIBLE);
        smallContainer.setVisibility(View.GONE);
        updateZoomButtons(true);
    }

    private void showSmallSection() {
        bigContainer.setVisibility(View.GONE);
        smallContainer.setVisibility(View.VISIBLE);
        updateZoomButtons(false);
    }

    private void showInfoActivity() {
        Intent intent = new Intent();
        intent.setAction("show_info_fragment");
        getActivity().sendBroadcast(intent);
    }

    private void showPlaylistActivity() {
        // Started from the activity with request code 14, so the result is delivered to the
        // activity's onActivityResult.
        Intent intent = new Intent(getActivity(), PlaylistActivity.class);
        intent.putExtra("alphabet_size_key", alphabetSize);
        intent.putExtra("region_article_id", regionArticleId);
        getActivity().startActivityForResult(intent, 14);
    }

    private boolean isChangeSection() {
        return changeSection;
    }

    private void setChangeSection(boolean changeSection) {
        this.changeSection = changeSection;
    }

    /**
     * With isStartAnimation false, the default animation is used. Otherwise a mults section slides
     * up from below and leaves downward, an alphabets section drops in from above and leaves
     * upward, and any other section gets the default.
     */
    @Override public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (!isStartAnimation) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        return Section.isMults(section) ?
                enter ? seriesInputAnimator() : seriesOutputAnimator() :
                Section.isAlphabets(section) ?
                        enter ? alphabetsInputAnimator() : alphabetsOutputAnimator() :
                        super.onCreateAnimation(transit, enter, nextAnim);
    }

    private Animation seriesInputAnimator() {
        // The start offset equals the height from Utils, so the slide begins that far below its
        // final place.
        int screenHeight = Utils.getInstance().getHeight();
        Animation translateAnimation = new TranslateAnimation(0, 0, screenHeight, 0);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setDuration(SECTION_DURATION);
        // Only enter slides register this fragment as listener, so onAnimationEnd fires for
        // entering and not for leaving.
        translateAnimation.setAnimationListener(this);
        return translateAnimation;
    }

    private Animation seriesOutputAnimator() {
        int screenHeight = Utils.getInstance().getHeight();
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, screenHeight);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setDuration(SECTION_DURATION);
        return translateAnimation;
    }

    private Animation alphabetsInputAnimator() {
        int screenHeight = Utils.getInstance().getHeight();
        // A negative start offset places the view above its final position, opposite to the mults
        // slide.
        Animation translateAnimation = new TranslateAnimation(0, 0, -screenHeight, 0);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setDuration(SECTION_DURATION);
        translateAnimation.setAnimationListener(this);
        return translateAnimation;
    }

    private Animation alphabetsOutputAnimator() {
        int screenHeight = Utils.getInstance().getHeight();
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, -screenHeight);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setDuration(SECTION_DURATION);
        return translateAnimation;
    }

    /**
     * The button is made visible first, then fades from alpha 0 to 1 over SECTION_BUTTON_DURATION.
     */
    private void showWithAnimation(ImageButton button) {
        button.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(SECTION_BUTTON_DURATION);
        button.startAnimation(animation);
    }

    @Override public void onAnimationStart(Animation animation) {

    }

    @Override public void onAnimationEnd(Animation animation) {
        // Only a TranslateAnimation ending reveals the switch button; the fade started by
        // showWithAnimation has no listener.
        if (animation instanceof TranslateAnimation) {
            updateSectionButtons();
        }
    }

    @Override public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Only the two purchase-button labels are refreshed; other texts keep their earlier language.
     */
    @Override
    public void updateLanguage() {
        updateUI();
    }
}
