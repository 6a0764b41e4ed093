/*
 * One page of a paged grid: it inflates a layout holding a GridView and attaches a
 * SmallGridAdapter. The adapter is built from the section, the selected ids, the item count per
 * page and the alphabet size. update() forwards a refresh to that adapter. The Context-only
 * constructor creates no grid or adapter, so update does nothing for such a page.
 */
package com.pelvevan.kikoriki.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.adapters.SmallGridAdapter;
import com.pelvevan.kikoriki.utils.Section;

import java.util.List;

public class SmallGridPageCell extends FrameLayout {
    private GridView smallGridView;
    private SmallGridAdapter smallGridAdapter;

    /**
     * The defaults of 3 columns and 9 items survive only in the Context-only constructor, where no
     * grid is built to use them.
     */
    private int numColumns = 3;
    private int countInPage = 9;
    private int alphabetSize;

    public SmallGridPageCell(Context context) {
        super(context);

    }

    /**
     * The fields are assigned before initGridView, because the adapter constructor reads
     * countInPage and alphabetSize. The layout must contain R.id.gridView.
     */
    public SmallGridPageCell(Context context, LayoutInflater layoutInflater, int id, Section section, List<Integer> selectedAlphabetIds, int countInPage, int numColumns, int alphabetSize) {
        super(context);
        this.numColumns = numColumns;
        this.countInPage = countInPage;
        this.alphabetSize = alphabetSize;

        layoutInflater.inflate(id, this, true);
        initGridView(section, selectedAlphabetIds);
    }

    private void initGridView(Section section, List<Integer> selectedAlphabetIds) {
        smallGridAdapter = new SmallGridAdapter(getContext(), section, selectedAlphabetIds, countInPage, alphabetSize);
        smallGridView = (GridView) findViewById(R.id.gridView);
        smallGridView.setAdapter(smallGridAdapter);
        smallGridView.setNumColumns(numColumns);
    }

    public void update() {
        // The adapter is null when the Context-only constructor was used, so this guard avoids a
        // null dereference.
        if (smallGridAdapter != null) {
            smallGridAdapter.update();
        }
    }
}
