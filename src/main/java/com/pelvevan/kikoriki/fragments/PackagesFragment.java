/*
 * Shows packages in a ViewPager with previous and next arrows and keeps other screens in step
 * through broadcasts. Each page selection sends "change_serie_page" with the page's package id,
 * its first article id and a flag saying whether the user caused the change; that flag is derived
 * from clickButton, set by the arrow taps, and userScrollChange, set by the scroll-state
 * callbacks. While resumed, it listens for "change_season_section" and jumps to the page holding
 * the named package. When the view is created it also jumps to the package that is the parent of
 * the article passed as appIndexingArticleId.
 */
package com.pelvevan.kikoriki.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.adapters.PackagesPagerAdapter;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.Section;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackagesFragment extends Fragment implements ViewPager.OnPageChangeListener{

    private static final String TAG = "PackageFragment";

    private static final String SECTION_KEY = "section_key";
    private static final String PACKAGES_LIST_KEY = "packages_list_key";
    private static final String APPINDEXING_ARTICLE_ID = "appIndexingArticleId";
    private static final String MAP_PACKAGES_LIST_KEY = "map_packages_list_key";

    private Section section;
    /**
     * packages and mapPackages are only passed on to PackagesPagerAdapter; every page id and count
     * is read through the adapter.
     */
    private List<Integer> packages;
    private Map<Integer, List<Integer>> mapPackages;

    private PackagesPagerAdapter packagesPagerAdapter;
    private ViewPager packagePager;

    private FrameLayout prevContainer;
    private FrameLayout nextContainer;
    private ImageView nextImage;
    private ImageView prevImage;
    /**
     * Tracks the pager's selected page; set by onPageSelected and changed ahead of the pager by
     * changeCurrentPosition.
     */
    private int currentPosition;
    /**
     * True between an arrow tap that moves the pager and the onPageSelected it triggers;
     * scrollToPage resets it.
     */
    private boolean clickButton;
    /**
     * True while a user swipe is landing; maintained by onPageScrollStateChanged.
     */
    private boolean userScrollChange;
    private BroadcastReceiver broadcastReceiver;
    /**
     * An article whose parent package is selected once the view is created; 0 when no arguments
     * were set.
     */
    private int appIndexingArticleId;


    /**
     * The last scroll state seen, starting at 0, which is SCROLL_STATE_IDLE.
     */
    private int previousState;
    /**
     * Only ever assigned false in this class.
     */
    private boolean callOnPageSelected;

    /**
     * Callers must pass an ArrayList and a HashMap, because the casts below throw
     * ClassCastException for other implementations.
     */
    public static PackagesFragment newInstance(Section section, List<Integer> packages, Map<Integer, List<Integer>> mapPackages, int appIndexingArticleId) {
        Bundle args = new Bundle();
        args.putSerializable(SECTION_KEY, section);
        args.putInt(APPINDEXING_ARTICLE_ID, appIndexingArticleId);
        args.putIntegerArrayList(PACKAGES_LIST_KEY, (ArrayList<Integer>) packages);
        args.putSerializable(MAP_PACKAGES_LIST_KEY, (HashMap<Integer, List<Integer>>) mapPackages);

        PackagesFragment packageFragment = new PackagesFragment();
        packageFragment.setArguments(args);
        return packageFragment;
    }

    public PackagesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            section = (Section) args.getSerializable(SECTION_KEY);
            packages = args.getIntegerArrayList(PACKAGES_LIST_KEY);
            appIndexingArticleId = args.getInt(APPINDEXING_ARTICLE_ID);
            // The serialized map comes back untyped, so this cast is unchecked.
            mapPackages = (Map<Integer, List<Integer>>) args.getSerializable(MAP_PACKAGES_LIST_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.packages, container, false);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        packagesPagerAdapter = new PackagesPagerAdapter(getChildFragmentManager(), packages, mapPackages);

        packagePager = (ViewPager) view.findViewById(R.id.packagePagerId);
        // The listener is attached before the adapter, so it sees every page selection made after
        // that, including the jump below.
        packagePager.addOnPageChangeListener(this);
        packagePager.setLayoutParams(getLayoutParamsViewPager());
        packagePager.setAdapter(packagesPagerAdapter);

        initViews(view);
        // initViews must run first, because this sets the visibility of the arrow images it finds.
        updateArrowButtons(0);

        // Runs after the adapter is set; a match on another page goes through onPageSelected,
        // which sends the change broadcast.
        scrollToSeason(appIndexingArticleId);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh receiver is made each time the fragment resumes, and onPause unregisters it, so
        // broadcasts are handled only while the fragment is resumed.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PackagesFragment.this.onReceive(intent);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("change_season_section");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        if (packagePager != null) {
            // The pager may outlive this view's callbacks, so the listener is removed before the
            // view goes away.
            packagePager.removeOnPageChangeListener(this);
        }
        super.onDestroyView();
    }

    public void update(List<Integer> packages, Map<Integer, List<Integer>> mapPackages) {
        // Both are kept, so an adapter built for a new view gets them too.
        this.packages = packages;
        this.mapPackages = mapPackages;

        if (packagesPagerAdapter != null) {
            packagesPagerAdapter.update(packages, mapPackages);
            // The page count may have changed, so the arrows are recomputed for the page now
            // shown.
            updateArrowButtons(currentPosition);
        }
    }

    public int getCurrentPackageId() {
        // Returns -1 until onCreateView has built the adapter.
        return packagesPagerAdapter == null ? -1 : packagesPagerAdapter.getPackageArticleId(currentPosition);
    }

    private void initViews(View view) {
        initButtons(view);
        initImages(view);
    }

    private void initButtons(View view) {
        prevContainer = (FrameLayout) view.findViewById(R.id.prevContainerId);
        prevContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeCurrentPosition(false);
            }
        });

        nextContainer = (FrameLayout) view.findViewById(R.id.nextContainerId);
        nextContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeCurrentPosition(true);
            }
        });
    }

    private void initImages(View view) {
        prevImage = (ImageView) view.findViewById(R.id.prevImageViewId);

        nextImage = (ImageView) view.findViewById(R.id.nextImageViewId);
    }

    private void changeCurrentPosition(boolean next) {
        // With an empty adapter this is -1, so next never advances.
        int lastPosition = packagesPagerAdapter.getCount() - 1;

        if (!next) {
            if (currentPosition > 0) {
                --currentPosition;
            }
        } else if (next) {
            if (currentPosition < lastPosition) {
                ++currentPosition;
            }
        }
        // Marks the coming selection as manual, if the pager moves; onPageSelected consumes it in
        // scrollToPage.
        clickButton = currentPosition != packagePager.getCurrentItem();
        // Passing false jumps without the scroll animation.
        packagePager.setCurrentItem(currentPosition, false);
    }

    private void updateArrowButtons(int position) {

        int mCount = packagesPagerAdapter.getCount();

        boolean isFirst = position == 0;

        int mNextPosition = position + 1;
        // With 3 pages, position 0 hides prev and shows next, and position 2 shows prev and hides
        // next.
        boolean isLast = mNextPosition >= mCount;

        if (mCount <= 0) {
            // With no pages, the next arrow is hidden whatever the position.
            isLast = true;
        }

        prevImage.setVisibility(isFirst ? View.GONE : View.VISIBLE);
        nextImage.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }

    private void onReceive(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            // equalsIgnoreCase returns false for a null action, so an intent without one is
            // ignored.
            if ("change_season_section".equalsIgnoreCase(action)) {
                scrollToSeason(intent);
            }
        }
    }

    private void scrollToSeason(Intent intent) {
        // -1 marks a missing extra, so a package id of -1 can never be selected this way.
        int packageArticleId = intent.getIntExtra("package_article_id", -1);

        if (packageArticleId != -1) {
            // Only changes the sender marks as manual are followed; others are logged and ignored.
            boolean manualChangePage = intent.getBooleanExtra("manual_change_page", false);

            if (manualChangePage) {
                int currentPackageArticleId = packagesPagerAdapter.getPackageArticleId(currentPosition);

                if (currentPackageArticleId != packageArticleId) {
                    int mCount = packagesPagerAdapter.getCount();

                    // The first page whose package id matches is selected; if none matches,
                    // nothing happens and nothing is logged.
                    for (int i = 0; i < mCount; i++) {
                        int mPackageId = packagesPagerAdapter.getPackageArticleId(i);

                        if (mPackageId == packageArticleId) {
                            packagePager.setCurrentItem(i, false);
                            return;
                        }
                    }
                } else {
                    Logger.w(TAG, "Found package in current page");
                }
            } else {
                Logger.w(TAG, "No manual change serie page");
            }
        } else {
            Logger.e(TAG, "packageArticleId not found");
        }
    }

    //SearchAction
    private void scrollToSeason(int searchArticleId) {

        int packageArticleId = -1;

        // The given article is resolved to its parent, and the parent's id is what the pages are
        // matched against.
        ArticleItem searchArticle = CacheUtils.getInstance().getArticleById(searchArticleId);
        if (searchArticle != null) {
            ArticleItem packageArticleItem = CacheUtils.getInstance().getArticleById(searchArticle.getParentArticleId());

            if (packageArticleItem != null) {
                packageArticleId = packageArticleItem.getArticleId();
            }
        }

        if (packageArticleId != -1) {
            // The comparison uses currentPosition, so when the view is first built the starting
            // page is the one that counts.
            int currentPackageArticleId = packagesPagerAdapter.getPackageArticleId(currentPosition);

            if (currentPackageArticleId != packageArticleId) {
                int mCount = packagesPagerAdapter.getCount();

                for (int i = 0; i < mCount; i++) {
                    int mPackageId = packagesPagerAdapter.getPackageArticleId(i);

                    if (mPackageId == packageArticleId) {
                        packagePager.setCurrentItem(i, false);
                        return;
                    }
                }
            } else {
                Logger.w(TAG, "Found package in current page");
            }
        } else {
            Logger.e(TAG, "packageArticleId not found form searchAticleId");
        }
    }

    private void scrollToPage(int pageChangedPosition, boolean manualChangePage) {

        // Cleared first, so the next selection counts as programmatic unless an arrow tap sets it
        // again.
        clickButton = false;

        int firstArticleId = packagesPagerAdapter.getFirstArticleId(pageChangedPosition);
        int packageArticleId = packagesPagerAdapter.getPackageArticleId(pageChangedPosition);

        Intent intent = new Intent();
        // The method scrolls nothing itself; it only announces the newly selected page to
        // receivers of this action.
        intent.setAction("change_serie_page");
        intent.putExtra("package_article_id", packageArticleId);
        intent.putExtra("package_first_article_id", firstArticleId);
        intent.putExtra("manual_change_page", manualChangePage);

        getActivity().sendBroadcast(intent);
    }

    private LinearLayout.LayoutParams getLayoutParamsViewPager() {
        BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
        mBitmapOptions.inJustDecodeBounds = false;
        // The pager's height is the decoded pixel height of this background drawable.
        BitmapFactory.decodeResource(getResources(), R.drawable.bg_season_choose_center, mBitmapOptions);
        final int mHeight = mBitmapOptions.outHeight;

        // The pager is a quarter of the screen wide; a 1080 px screen gives 270 px.
        int mScreenWidth = (int)(Utils.getInstance().getWidth() * 0.25f);

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                mScreenWidth,
                mHeight
        );
        mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;

        return mLayoutParams;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // currentPosition is updated first, so the arrows and the broadcast both use the new page.
        currentPosition = position;
        updateArrowButtons(position);
        // The change counts as manual if an arrow tap or a user swipe caused it.
        scrollToPage(position, clickButton || userScrollChange);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        /*
       state:
       0 - ничего не совершается
       1 - тащим
       2 - отпускаем
       userScrollChange = свайпается вручную
        */

        if (state == ViewPager.SCROLL_STATE_SETTLING && previousState == ViewPager.SCROLL_STATE_DRAGGING) {
            // A swipe goes DRAGGING then SETTLING, and ViewPager enters SETTLING before it reports
            // the page the swipe lands on, so onPageSelected sees the flag set.
            userScrollChange = true;
        } else if (state == ViewPager.SCROLL_STATE_IDLE && previousState == ViewPager.SCROLL_STATE_SETTLING) {
            // When the settle ends, the flag is cleared, so a later programmatic jump is not
            // counted as manual.
            userScrollChange = false;
        } else if (state == ViewPager.SCROLL_STATE_IDLE && !callOnPageSelected) {
            // Because callOnPageSelected is always false here, any IDLE that does not follow
            // SETTLING sets the flag, for example DRAGGING then IDLE when a drag is released
            // without leaving the page.
            userScrollChange = true;
        }
        // The transition checks above need the previous state, so it is stored only after they
        // run.
        previousState = state;

        callOnPageSelected = false;
    }
}
