/*
 * Displays one article in a BigCell and keeps it current while the fragment is resumed. Its
 * arguments carry a Section, the article id and an alphabet size. onCreateView reads the article
 * from the CacheUtils singleton. While resumed, a broadcast receiver and a content observer on the
 * Movie URI push changes to the cell. Each refresh path that needs fresh data first invalidates
 * the cached article and then re-reads it into bigCell.updateUI. Clearing bigCell in onDestroyView
 * makes late events skip the UI.
 */
package com.pelvevan.kikoriki.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.cells.BigCell;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.Section;
import com.pelvevan.vod_engine.providers.VODObserver;
import com.pelvevan.vod_engine.utils.Logger;

public class BigCellFragment extends Fragment implements VODObserver.VODObserverListener {
    private static final String TAG = "BigCellFragment";

    private static final String SECTION_KEY = "section_key";
    private static final String ARTICLE_KEY = "article_key";
    private static final String ALPHABET_SIZE_KEY = "alphabet_size_key";

    private Section section;

    private int articleId;
    /**
     * A new receiver is created in each onResume and unregistered in the matching onPause.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Created lazily and only once by contentObserver(), so registering and unregistering use the
     * same instance.
     */
    private ContentObserver contentObserver;

    private int alphabetSize;

    private BigCell bigCell;

    public static BigCellFragment newInstance(Section section, int articleId, int alphabetSize) {
        Bundle args = new Bundle();
        args.putInt(ARTICLE_KEY, articleId);
        args.putInt(ALPHABET_SIZE_KEY, alphabetSize);
        // putSerializable means the Section value must be Serializable to go into the arguments.
        args.putSerializable(SECTION_KEY, section);

        BigCellFragment bigCellFragment = new BigCellFragment();
        bigCellFragment.setArguments(args);

        return bigCellFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            articleId = args.getInt(ARTICLE_KEY);
            alphabetSize = args.getInt(ALPHABET_SIZE_KEY);
            section = (Section) args.getSerializable(SECTION_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the shared cache rather than from the provider directly.
        ArticleItem articleItem = CacheUtils.getInstance().getArticleById(articleId);

        bigCell = new BigCell(getActivity(), inflater, R.layout.big_cell);
        bigCell.setSection(section);
        bigCell.setArticleItem(articleItem);
        bigCell.setAlphabetSize(alphabetSize);
        return bigCell;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // After a result with request code 15, the cache entry is dropped so that the refresh
            // reloads the article.
            case 15:
                CacheUtils.getInstance().invalidateForId(articleId);
                updateUIBigCell();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Catches up on a download that moved on while the fragment was paused, but only if the
        // cell reports that it is downloading.
        updateUIBigCellDownloading();

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BigCellFragment.this.onReceive(intent);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_prices");
        intentFilter.addAction("update_purchase");
        intentFilter.addAction("updateProgressAction");

        // The receiver is registered in onResume and removed in onPause, so broadcasts arrive only
        // while the fragment is resumed.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        // Passing true also delivers changes to URIs below Movie.CONTENT_URI, not only the exact
        // URI.
        getActivity().getContentResolver().registerContentObserver(Movie.CONTENT_URI, true, contentObserver());
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(broadcastReceiver);

        // contentObserver() returns the cached instance, so this unregisters the observer that
        // onResume registered.
        getActivity().getContentResolver().unregisterContentObserver(contentObserver());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this point bigCell is null, and the null checks in the update methods turn late
        // events into no-ops.
        if (bigCell != null) {
            bigCell.clearScreensPager();
            bigCell = null;
        }
    }

    /**
     * Does not invalidate the cache itself, so the price and purchase broadcasts re-read whatever
     * is currently cached.
     */
    private void updateUIBigCell() {
        if (bigCell != null) {
            ArticleItem articleItem = getArticleItem(articleId);
            bigCell.updateUI(articleItem);
        }
    }

    private void updateUIBigCellDownloading() {
        if (bigCell != null && bigCell.isDownloading()) {
            CacheUtils.getInstance().invalidateForId(articleId);
            updateUIBigCell();
        }
    }

    private void onReceive(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Matching is case-insensitive; a null action or an unknown action falls through every
            // branch.
            if ("update_prices".equalsIgnoreCase(action)) {
                updateUIBigCell();
            } else if ("update_purchase".equalsIgnoreCase(action)) {
                updateUIBigCell();
            } else if ("updateProgressAction".equalsIgnoreCase(action)) {
                updateProgress(intent);
            }

        }
    }

    private void updateProgress(Intent intent) {
        // -1 marks a missing extra; both downloadId and progress must be present for the cell to
        // be updated.
        int downloadId = intent.getIntExtra("downloadId", -1);
        if (downloadId == -1) {
            Logger.d(TAG, "Not found downloadId for update progress in BigCell");
        } else {
            long progress = intent.getLongExtra("progress", -1);
            if (progress == -1) {
                Logger.d(TAG, "Not found progress for update in BigCell");
            } else {
                if (bigCell != null) {
                    bigCell.updateProgress(downloadId, progress);
                }
            }
        }
    }

    private ArticleItem getArticleItem(int articleId) {
        return CacheUtils.getInstance().getArticleById(articleId);
    }

    /**
     * The Handler is created on the calling thread, which is the main thread during onResume, so
     * onChange callbacks arrive there.
     */
    private ContentObserver contentObserver() {
        if (contentObserver == null) {
            contentObserver = new VODObserver(new Handler(), this);
        }

        return contentObserver;
    }

    @Override
    public void onChange(Uri uri) {
        // Any change under the Movie URI, whichever movie it concerns, invalidates this fragment's
        // article and refreshes the cell.
        CacheUtils.getInstance().invalidateForId(articleId);
        updateUIBigCell();
    }
}
