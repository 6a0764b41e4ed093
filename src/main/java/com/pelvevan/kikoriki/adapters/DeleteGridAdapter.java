/*
 * Backs a grid of DeleteCell views over ArticleItem objects whose selected flag is toggled per tap
 * and read back in bulk. Selection state lives on the items themselves, so getSelectedSeries sees
 * every toggle made through updateSelected. update(list, section) replaces both the data and the
 * section handed to each cell, then redraws.
 */
package com.pelvevan.kikoriki.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.cells.DeleteCell;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.utils.Section;

import java.util.ArrayList;
import java.util.List;

public class DeleteGridAdapter extends BaseAdapter {
    /**
     * May be null; getCount and getSeries treat null as an empty list.
     */
    private List<ArticleItem> series;
    private Context context;
    /**
     * Stays null until update(list, section) is called, since the constructor takes none; each
     * bound cell receives whatever value it holds.
     */
    private Section section;

    public DeleteGridAdapter(Context context, final List<ArticleItem> series) {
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
        DeleteCell deleteCell;
        // A non-null convertView is a cell this adapter built earlier, so it is reused by casting
        // rather than built again.
        if (convertView == null) {
            deleteCell = new DeleteCell(context, LayoutInflater.from(context), R.layout.delete_cell);
        } else {
            deleteCell = (DeleteCell) convertView;
        }
        final ArticleItem articleItem = series.get(position);
        deleteCell.setSection(section);
        deleteCell.setArticleItem(articleItem);

        return deleteCell;
    }

    public List<ArticleItem> getSeries() {
        return series == null ? new ArrayList<ArticleItem>() : series;
    }

    public List<ArticleItem> getSelectedSeries() {
        List<ArticleItem> articleItems = new ArrayList<>();

        for (final ArticleItem articleItem : getSeries()) {
            if (articleItem.isSelected()) {
                articleItems.add(articleItem);
            }
        }

        return articleItems;
    }

    public void update(final List<ArticleItem> series, Section section) {
        this.series = series;
        this.section = section;
        update();
    }

    public void updateSelected(final int index) {
        final ArticleItem articleItem = (ArticleItem) getItem(index);
        // Flips the flag in place before redrawing, e.g. a selected item becomes unselected on a
        // second tap.
        articleItem.setSelected(!articleItem.isSelected());

        update();
    }

    public void update() {
        notifyDataSetChanged();
    }
}
