/*
 * Shows a horizontally paged list of series inside a BigPagerContainer and keeps it in step with
 * other fragments through activity broadcasts. Incoming "synch_serie_page" and "change_serie_page"
 * broadcasts jump the pager to a given article id, but only when they are marked as manual
 * changes. Each page selection looks up the page's article and its parent package in CacheUtils
 * and broadcasts both ids, tagged with whether the user caused the scroll. The receiver is
 * registered only between onResume and onPause, and the adapter and pager are rebuilt each time a
 * view is created.
 */
package com.pelvevan.kikoriki.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.adapters.BigPagerAdapter;
import com.pelvevan.kikoriki.custom_containers.BigPagerContainer;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.Section;
import com.pelvevan.kikoriki.utils.SmesharikiUtils;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the container's page callbacks so that page changes can be turned into outgoing
 * broadcasts.
 */
public class BigFragment extends Fragment implements BigPagerContainer.BigPagerListener {
    private static final String ALPHABETS_SIZE_KEY = "alphabets_size_key";
    private static final String SERIES_LIST_KEY = "series_list_key";
    private static final String SECTION_KEY = "section_key";
    private static final String APPINDEXING_ARTICLE_ID = "appIndexingArticleId";

    private static final String TAG = "BigFragment";

    private List<Integer> series;
    private Section section;
    private int alphabetSize;
    private int appIndexingArticleId;

    private BigPagerAdapter bigPagerAdapter;
    private ViewPager bigViewPager;
    private BigPagerContainer bigPagerContainer;

    private BroadcastReceiver broadcastReceiver;

    /**
     * True while the current page change comes from a user swipe; copied into outgoing broadcasts
     * as "manual_change_page".
     */
    private boolean userScrollChange;
    /**
     * Last scroll state seen, so onPageScrollStateChanged can react to transitions rather than
     * single states.
     */
    private int previousState;
    private boolean callOnPageSelected;
    /**
     * Page index last reported by onPageSelected; starts at 0, which is what the first scroll-to
     * check compares against.
     */
    private int currentPosition;

    public static BigFragment newInstance(final Section section, final List<Integer> series, int appIndexingArticleId, final int alphabetSize) {
        final Bundle args = new Bundle();

        args.putInt(ALPHABETS_SIZE_KEY, alphabetSize);
        args.putSerializable(SECTION_KEY, section);
        args.putInt(APPINDEXING_ARTICLE_ID, appIndexingArticleId);
        // The cast requires callers to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        args.putIntegerArrayList(SERIES_LIST_KEY, (ArrayList<Integer>) series);

        BigFragment bigFragment = new BigFragment();

        bigFragment.setArguments(args);

        return bigFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();

        // Without arguments the fields stay at their defaults: sizes and ids are 0, and series and
        // section are null.
        if (args != null) {
            alphabetSize = args.getInt(ALPHABETS_SIZE_KEY);
            series = args.getIntegerArrayList(SERIES_LIST_KEY);
            section = (Section) args.getSerializable(SECTION_KEY);
            appIndexingArticleId = args.getInt(APPINDEXING_ARTICLE_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.big, container, false);

        initBigContainer(view);

        // Jumps to the article id passed in newInstance. With currentPosition still 0, nothing
        // moves if the first page already shows that article.
        scrollToSerie(appIndexingArticleId);

        return view;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on together with the child fragment manager, because the pager's pages
        // are child fragments.
        SmesharikiUtils.onActivityResultFragments(getChildFragmentManager(), requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new receiver is built on every resume and unregistered in onPause, so broadcasts are
        // handled only while the fragment is resumed. The two calls must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                BigFragment.this.onReceive(intent);
            }

        };

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("synch_serie_page");
        intentFilter.addAction("change_serie_page");

        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        // Detaches this fragment from the old container's callbacks before the view goes away, and
        // the null makes initBigContainer look the container up again in the next view.
        if (bigPagerContainer != null) {
            bigPagerContainer.removeBigPagerListener();
            // A new view brings its own container.
            bigPagerContainer = null;
        }

        super.onDestroyView();
    }

    /**
     * Keeps the new data for the next adapter built in initBigContainer, and pushes it to the live
     * adapter if one already exists.
     */
    public void update(final List<Integer> series, final int alphabetSize) {
        this.series = series;
        this.alphabetSize = alphabetSize;

        if (bigPagerAdapter != null) {
            bigPagerAdapter.update(series, alphabetSize);
        }
    }

    private void initBigContainer(final View view) {
        // Only null before the first view or after onDestroyView, so every new view gets its
        // container looked up and listened to.
        if (bigPagerContainer == null) {
            bigPagerContainer = (BigPagerContainer) view.findViewById(R.id.bigPagerContainerId);

            bigPagerContainer.setBigPagerListener(this);
        }

        bigPagerAdapter = new BigPagerAdapter(getChildFragmentManager(), series, section, alphabetSize);

        bigViewPager = bigPagerContainer.getViewPager();

        bigViewPager.setLayoutParams(getLayoutParamsContainer());

        // Keeps two pages on each side of the current one alive, so nearby pages do not need to be
        // recreated on a short swipe.
        bigViewPager.setOffscreenPageLimit(2);

        bigViewPager.setAdapter(bigPagerAdapter);
    }

    private void onReceive(final Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("synch_serie_page".equalsIgnoreCase(action)) {
                scrollToSerie(intent);
            } else if ("change_serie_page".equalsIgnoreCase(action)) {
                scrollToFirstSerieSeason(intent);
            }
        }
    }

    private void scrollToSerie(final Intent intent) {
        Logger.e(TAG, "start");
        // -1 means the sender gave no article id; the same sentinel is used for every int extra
        // read in this class.
        int serieArticleId = intent.getIntExtra("serie_article_id", -1);

        if (serieArticleId == -1) {
            Logger.w(TAG, "serieArticleId not found from SmallFragment");

            return;
        }

        Logger.e(TAG, "serieArticleId: " + serieArticleId);
        boolean manual = intent.getBooleanExtra("manual_change_page", false);

        // Non-manual broadcasts are ignored, so a page change that was itself caused by a
        // broadcast is not followed again.
        if (!manual) {
            Logger.w(TAG, "No manual change small page");

            return;
        }
        Logger.e(TAG, "finish");
        internalScrollToSerie(serieArticleId);
    }

    private void scrollToSerie(final int searchArticleId) {
        internalScrollToSerie(searchArticleId);
    }

    /**
     * Does nothing if the current page already shows the article. Otherwise it scans every adapter
     * index for a matching id, takes the page index from getArticleIdPosition, jumps there without
     * animation and stops at the first match. An id that no page has leaves the pager where it is.
     */
    private void internalScrollToSerie(final int searchArticleId) {
        int currentArticleId = bigPagerAdapter.getArticleId(currentPosition);

        if (currentArticleId != searchArticleId) {
            int seriesCount = bigPagerAdapter.getCount();

            for (int index = 0; index < seriesCount; index++) {
                int articleId = bigPagerAdapter.getArticleId(index);

                if (articleId == searchArticleId) {
                    int position = bigPagerAdapter.getArticleIdPosition(articleId);

                    bigViewPager.setCurrentItem(position, false);

                    break;
                }
            }
        } else {
            Logger.w(TAG, "Found serie in current page");
        }
    }

    /**
     * Both extras must be present, but only the package's first article id decides the target
     * page; packageArticleId is used only in the presence check.
     */
    private void scrollToFirstSerieSeason(final Intent intent) {
        int packageArticleId = intent.getIntExtra("package_article_id", -1);
        int firstArticleId = intent.getIntExtra("package_first_article_id", -1);

        if (packageArticleId == -1 || firstArticleId == -1) {
            Logger.w(TAG, "seasonArticleId or firstArticleId not found from PackagesFragment");

            return;
        }

        boolean manual = intent.getBooleanExtra("manual_change_page", false);

        if (!manual) {
            Logger.w(TAG, "No manual change season page");

            return;
        }

        // Uses the same lookup as internalScrollToSerie, but searches for the season's first
        // article rather than a given serie.
        int currentArticleId = bigPagerAdapter.getArticleId(currentPosition);

        if (currentArticleId != firstArticleId) {
            int seriesCount = bigPagerAdapter.getCount();

            for (int index = 0; index < seriesCount; index++) {
                int articleId = bigPagerAdapter.getArticleId(index);

                if (articleId == firstArticleId) {
                    int position = bigPagerAdapter.getArticleIdPosition(articleId);

                    bigViewPager.setCurrentItem(position, false);

                    break;
                }
            }
        } else {
            Logger.w(TAG, "Found serie in current page");
        }
    }

    /**
     * The page's article id is looked up in CacheUtils to get its parent, the package id; the two
     * broadcasts then tell other fragments which serie and which package are now shown.
     */
    private void scrollToPackage(final int position) {
        int serieArticleId = bigPagerAdapter.getArticleId(position);
        ArticleItem articleItem = CacheUtils.getInstance().getArticleById(serieArticleId);
        int packageArticleId = articleItem.getParentArticleId();

        sendSmallFragmentIntent(serieArticleId);
        sendPackagesFragmentIntent(packageArticleId);
    }

    private void sendSmallFragmentIntent(final int serieArticleId) {
        Intent intent = new Intent();

        intent.setAction("synch_serie_page");

        intent.putExtra("serie_article_id", serieArticleId);
        // Tells the receivers whether a user swipe caused this page, so they can ignore changes
        // made by code.
        intent.putExtra("manual_change_page", userScrollChange);

        getActivity().sendBroadcast(intent);
    }

    private void sendPackagesFragmentIntent(final int packageArticleId) {
        Intent intent = new Intent();

        // Sent under "change_season_section", which is not one of the two actions this fragment
        // listens for.
        intent.setAction("change_season_section");

        intent.putExtra("package_article_id", packageArticleId);
        intent.putExtra("manual_change_page", userScrollChange);

        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // currentPosition must be updated before the broadcasts, because incoming broadcasts
        // compare their target with this page.
        currentPosition = position;
        scrollToPackage(position);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // DRAGGING then SETTLING means the user released a swipe, so page selections made while it
        // settles are marked manual. SETTLING then IDLE ends that swipe and clears the flag, so
        // later jumps made by code broadcast manual=false.
        if (state == ViewPager.SCROLL_STATE_SETTLING && previousState == ViewPager.SCROLL_STATE_DRAGGING) {
            userScrollChange = true;
        } else if (state == ViewPager.SCROLL_STATE_IDLE && previousState == ViewPager.SCROLL_STATE_SETTLING) {
            userScrollChange = false;
        } else if (state == ViewPager.SCROLL_STATE_IDLE && !callOnPageSelected) {
            userScrollChange = true; // swipe when scroll end of pages
        }

        previousState = state;
        // Reset on every state change; callOnPageSelected is never set to true in this class.
        callOnPageSelected = false;
    }

    private FrameLayout.LayoutParams getLayoutParamsContainer() {
        // Example: a 1080-pixel-wide phone gives 1080 × 0.6 = 648 pixels for the pager, and a
        // 2048-pixel-wide tablet gives 1024; the height always fills the parent.
        int width = Utils.getInstance().getWidth();
        float widthKoeff = Utils.getInstance().isTablet() ? 0.5f : 0.6f;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (width * widthKoeff), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        return layoutParams;
    }

}
