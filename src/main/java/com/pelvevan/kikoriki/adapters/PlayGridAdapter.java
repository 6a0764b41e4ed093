/*
 * Backs a playlist grid of PlayListCell views over ArticleItem objects, with selection toggled on
 * the items themselves through updateSelected. The two selection getters turn selected items into
 * article ids: one keeps every selected item, the other only those whose MovieItem exists and is
 * marked downloaded. update(list, section) replaces data and section and redraws.
 */
package com.pelvevan.kikoriki.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.cells.PlayListCell;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.MovieItem;
import com.pelvevan.kikoriki.utils.Section;

import java.util.ArrayList;
import java.util.List;

public class PlayGridAdapter extends BaseAdapter {
    private List<ArticleItem> series;
    private Context context;
    /**
     * Null until update(list, section) supplies it; each bound cell receives the current value.
     */
    private Section section;

    public PlayGridAdapter(Context context, final List<ArticleItem> series) {
        this.context = context;
        this.series = series;
    }

    @Override
    public int getCount() {
        return series == null ? 0 : series.size();
    }

    @Override
    public Object getItem(int index) {
        return series.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayListCell playListCell;
        // A recycled view is one of this adapter's PlayListCell instances, so it is reused by
        // casting and rebound to the row's item.
        if (convertView == null) {
            playListCell = new PlayListCell(context, LayoutInflater.from(context), R.layout.playlist_cell);
        } else {
            playListCell = (PlayListCell)convertView;
        }
        final ArticleItem articleItem = series.get(position);
        playListCell.setSection(section);
        playListCell.setArticleItem(articleItem);

        return playListCell;
    }

    public List<ArticleItem> getSeries() {
        // Returns a fresh empty list for null data so the selection loops need no null check.
        return series == null ? new ArrayList<ArticleItem>() : series;
    }

    public List<Integer> getSelectedSeriesWithConnection() {
        final List<Integer> articleIds = new ArrayList<>();

        for (final ArticleItem articleItem : getSeries()) {
            if (articleItem.isSelected()) {
                articleIds.add(articleItem.getArticleId());
            }
        }

        return articleIds;
    }

    /**
     * Skips selected items with no MovieItem or one not downloaded; e.g. three selected items of
     * which one is downloaded yield a single id.
     */
    public List<Integer> getSelectedSeriesWithoutConnection() {
        final List<Integer> articleIds = new ArrayList<>();

        for (final ArticleItem articleItem : getSeries()) {
            if (articleItem.isSelected()) {
                final MovieItem movieItem = articleItem.getMovieItem();
                if (movieItem != null) {
                    if (movieItem.isDownloaded()) {
                        articleIds.add(articleItem.getArticleId());
                    }
                }
            }
        }

        return articleIds;
    }

    public void update(final List<ArticleItem> series, Section section) {
        this.series = series;
        this.section = section;
        update();
    }

    public void updateSelected(final int index) {
        // The cast holds because getItem returns the ArticleItem at that index; the toggle is made
        // in place.
        final ArticleItem articleItem = (ArticleItem) getItem(index);
        articleItem.setSelected(!articleItem.isSelected());

        update();
    }

    public void update() {
        notifyDataSetChanged();
    }
}
