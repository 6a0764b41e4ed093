/*
 * Builds and walks the queue of episode ids that the video activity plays. The constructor only
 * copies the starting values from the "bundle" extra. The queue itself is built lazily on first
 * use, either from an explicit id list or by querying the article provider. shift() drops the
 * head, so the head is the current episode and the second entry is the next one.
 */
package com.pelvevan.kikoriki.activities.videoplayer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.tables.Article;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.Section;
import com.pelvevan.vod_engine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * work with movies
 */
class MovieManager {

    /**
     * video actitivy class {@link VideoActivity}
     */
    private VideoActivity videoActivity;
    private int seasonId;
    private int serieId;
    private int mainOrder;
    private List<Integer> series;
    private List<Integer> movieIds;
    private Section section;
    private int alphabetSize;

    /**
     * A missing intent, extras or bundle leaves every field at its default: ids of 0, a null
     * section and a null movieIds.
     */
    public MovieManager(VideoActivity videoActivity, Intent intent) {

        this.videoActivity = videoActivity;

        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                Bundle bundle = data.getBundle("bundle");
                if (bundle != null) {
                    serieId = bundle.getInt("serie_id");
                    seasonId = bundle.getInt("package_id");
                    mainOrder = bundle.getInt("main_order");
                    section = (Section) bundle.getSerializable("section");
                    movieIds = bundle.getIntegerArrayList("series");
                    alphabetSize = bundle.getInt("alphabet_size");
                }
            }
        }
    }

    void clear() {

        videoActivity = null;
    }

    /**
     * Drops the current episode so the next one becomes current; for example, [12, 15, 20] becomes
     * [15, 20]. It does nothing on an empty queue.
     */
    void shift() {

        List<Integer> series = getSeries();
        if ((series != null) && !series.isEmpty()) {
            series.remove(0);
        }
    }

    int getAlphabetSize() {
        return alphabetSize;
    }

    /**
     * Returns the head of the queue, or -1 when the queue is empty.
     */
    int getCurrentSerie() {

        int serieId = -1;
        List<Integer> series = getSeries();
        if ((series != null) && !series.isEmpty()) {
            serieId = series.get(0);
        }

        return serieId;
    }

    /**
     * Returns the second entry, or -1 when fewer than two remain; with [12, 15, 20] it returns 15.
     */
    int getNextSerie() {

        int serieId = -1;
        List<Integer> series = getSeries();
        if ((series != null) && !series.isEmpty() && (series.size() > 1)) {
            serieId = series.get(1);
        }

        return serieId;
    }

    /**
     * Returns the field as it stands, without building it, so the result is null until another
     * accessor has run.
     */
    List<Integer> getLastSeries() {
        return series;
    }

    /**
     * An explicit id list from the intent takes priority over the query. Either way the list is
     * cached in the field, and later shifts edit that cached list.
     */
    private List<Integer> getSeries() {
        if (series == null) {
            series = new ArrayList<>();
            if (movieIds != null) {
                series.addAll(movieIds);
            } else {
                // Utils.union turns the season ids into the operand of the IN clause. A null
                // result returns a new empty list, and the field keeps the empty list created
                // above.
                String whereSeasons = Utils.union(getSeasons());
                if (whereSeasons != null) {
                    //query items(series)
                    String where = "parent_id" + " IN " +
                            whereSeasons + " AND " +
                            "main_order" + " >= " + mainOrder;

                    final Cursor cursor = videoActivity.getContentResolver().query(
                            Article.CONTENT_URI,
                            new String[]{"article_id"},
                            where, null,
                            "main_order");
                    while (cursor.moveToNext()) {
                        series.add(cursor.getInt(cursor.getColumnIndex("article_id")));
                    }
                    cursor.close();
                } else {
                    return new ArrayList<>();
                }
            }
        }

        return series;
    }

    /**
     * Returns the ids of the cached season and its siblings, meaning every article that shares its
     * parent, ordered by main_order. When the season is not in the cache, the list is empty.
     */
    private List<Integer> getSeasons() {
        List<Integer> seasons;
        ArticleItem articleItem = CacheUtils.getInstance().getArticleById(seasonId);
        if (articleItem == null) {
            //package article is not in the cache
            seasons = new ArrayList<>();
        } else {
            seasons = new ArrayList<>();
            final int parentId = articleItem.getParentArticleId();
            String where = "parent_id" + " = " + parentId;
            final Cursor cursor = videoActivity.getContentResolver().query(
                    Article.CONTENT_URI,
                    new String[]{"article_id"},
                    where, null,
                    "main_order");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("article_id"));
                seasons.add(id);
            }
            cursor.close();
        }
        return seasons;
    }

}
