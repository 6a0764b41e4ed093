/*
 * Wraps one page of the small grid. newInstance stores the section, episode ids, page count,
 * column count and alphabet size as arguments, onCreate reads them back, and onCreateView builds a
 * SmallGridPageCell from them and returns it as the view. While resumed, the fragment listens for
 * update_purchase broadcasts, and it also reacts to request code 15 results; both paths call the
 * cell's update, which is skipped when no cell exists.
 */
package com.pelvevan.kikoriki.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.cells.SmallGridPageCell;
import com.pelvevan.kikoriki.utils.Section;

import java.util.ArrayList;
import java.util.List;

public class SmallCellFragment extends Fragment {

    private static final String TAG = "SmallCellFragment";

    private static final String SERIES_LIST_KEY = "series_list_key";
    private static final String SECTION_KEY = "section_key";
    private static final String ALPHABET_SIZE_KEY = "alphabet_size_key";

    private static final String NUM_COLUMNS_KEY = "num_columns_key";
    private static final String COUNT_IN_PAGE_KEY = "count_in_page_key";

    /**
     * Kept so that purchase broadcasts and activity results can refresh it; null until
     * onCreateView runs.
     */
    private SmallGridPageCell smallGridPageCell;

    private BroadcastReceiver broadcastReceiver;
    private int numColumns;
    private int countInPage;
    private int alphabetSize;
    private List<Integer> series;
    private Section section;

    /**
     * The list is cast to ArrayList, so callers must pass one or the cast throws
     * ClassCastException.
     */
    public static SmallCellFragment newInstance(Section section, List<Integer> series, int countInPage, int numColumns, int alphabetSize) {

        Bundle bundle = new Bundle();
        bundle.putInt(NUM_COLUMNS_KEY, numColumns);
        bundle.putInt(COUNT_IN_PAGE_KEY, countInPage);
        bundle.putInt(ALPHABET_SIZE_KEY, alphabetSize);
        bundle.putSerializable(SECTION_KEY, section);
        bundle.putIntegerArrayList(SERIES_LIST_KEY, (ArrayList<Integer>) series);

        SmallCellFragment smallCellFragment = new SmallCellFragment();
        smallCellFragment.setArguments(bundle);

        return smallCellFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, counts stay zero and the list and section stay null, and they reach
        // the cell that way.
        Bundle bundle = getArguments();
        if (bundle != null) {
            numColumns = bundle.getInt(NUM_COLUMNS_KEY);
            countInPage = bundle.getInt(COUNT_IN_PAGE_KEY);
            alphabetSize = bundle.getInt(ALPHABET_SIZE_KEY);
            series = bundle.getIntegerArrayList(SERIES_LIST_KEY);
            section = (Section) bundle.getSerializable(SECTION_KEY);
        }
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cell itself is the fragment's root view, so each onCreateView replaces the stored
        // reference.
        smallGridPageCell = new SmallGridPageCell(getActivity(), inflater,
        R.layout.small_grid_page_cell, section, series, countInPage, numColumns, alphabetSize);
        return smallGridPageCell;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code is ignored.
        switch (requestCode) {
            case 15 : {
                updateSmallPageCell();
            }
            break;
        }
    }

    @Override public void onResume() {
        super.onResume();

        // A new receiver for each resume, paired with the unregister in onPause.
        broadcastReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                SmallCellFragment.this.onReceive(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_purchase");
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    @Override public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void updateSmallPageCell() {
        if (smallGridPageCell != null) {
            smallGridPageCell.update();
        }
    }

    /**
     * Null intents and other actions are ignored without logging.
     */
    private void onReceive(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("update_purchase".equalsIgnoreCase(action)) {
                updateSmallPageCell();
            }
        }
    }
}
