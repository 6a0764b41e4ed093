/*
 * Fills one fixed-size grid page of small cells from a list of article ids. getCount reports
 * countInPage slots whenever the list is non-null, and getItem pads slots past the end of the list
 * with a marker id. getView shows a FakeArticleItem for the marker and resolves real ids through
 * CacheUtils. Every row is disabled.
 */
package com.pelvevan.kikoriki.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.cells.SmallCell;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.FakeArticleItem;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.Section;

import java.util.List;

public class SmallGridAdapter extends BaseAdapter {
    private Context context;
    private Section section;
    private List<Integer> series;
    private int countInPage;
    private int alphabetSize;
    private static final int FAKE_ARTICLE_ID = -1;
    private static final String TAG = "SmallGridAdapter";

    public SmallGridAdapter(final Context context, final Section section, final List<Integer> series, final int countInPage, int alphabetSize) {
        this.context = context;
        this.section = section;
        this.series = series;
        this.countInPage = countInPage;
        this.alphabetSize = alphabetSize;
    }

    @Override
    public int getCount() {
        // Counts slots, not ids: with countInPage 6 and four ids the grid still draws six cells.
        return series == null ? 0 : countInPage;
    }

    @Override
    public Object getItem(int index) {
        final int seriesSize = series.size();
        // Indexes below the list size return real ids; e.g. with 4 ids and countInPage 6, indexes
        // 4 and 5 return -1. When the page is exactly full, the id is returned directly.
        return (countInPage == seriesSize || index < seriesSize) ? series.get(index) : FAKE_ARTICLE_ID;
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmallCell smallCell;
        if (convertView == null) {
            smallCell = new SmallCell(context, LayoutInflater.from(context), R.layout.small_cell);
        } else {
            smallCell = (SmallCell) convertView;
        }
        final ArticleItem articleItem = getArticleItem(position);
        smallCell.setSection(section);
        smallCell.setArticleItem(articleItem);
        smallCell.setAlphabetSize(alphabetSize);
        return smallCell;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position is disabled, so the grid reports no item clicks.
        return false;
    }

    public void update() {
        notifyDataSetChanged();
    }

    private ArticleItem getArticleItem(int position) {
        final int id = (int) getItem(position);
        // Padding slots get a new placeholder item on each bind; other ids come from the shared
        // cache.
        return (id == FAKE_ARTICLE_ID) ? new FakeArticleItem() : CacheUtils.getInstance().getArticleById(id);
    }
}
