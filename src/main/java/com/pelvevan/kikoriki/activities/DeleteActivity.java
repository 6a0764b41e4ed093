/*
 * Screen for removing downloaded items of one region, split into a mults section and an alphabets
 * section. Each section's list is loaded once, lazily, by walking the content provider from the
 * region article to its section article, then its seasons, then the downloaded items. The section
 * field decides which list DeleteGridAdapter shows. Selection lives as flags on the listed
 * ArticleItem objects, and the select, cancel and delete buttons are recomputed from those flags
 * after every change. Deleting removes files, resets movie rows in one batch, broadcasts stop
 * requests, prunes the lists and leaves once the grid is empty.
 */
package com.pelvevan.kikoriki.activities;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.adapters.DeleteGridAdapter;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.MovieItem;
import com.pelvevan.kikoriki.providers.tables.Article;
import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.kikoriki.utils.Section;
import com.pelvevan.vod_engine.utils.IImersiveMode;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteActivity extends CommonFragmentActivity implements IImersiveMode {
    /**
     * Intent extra holding the region article id; a missing intent or extra gives -1, which
     * getSectionArticleId then uses as the parent id.
     */
    public static final String REGION_ARTICLE_ID = "region_article_id";
    private static final String TAG = "DeleteActivity";

    private int regionArticleId;

    private DeleteGridAdapter deleteGridAdapter;
    private GridView deleteGridView;
    private TextView emptyTextView;
    private TextView multsTextView;
    private TextView alphabetTextView;
    private FrameLayout backgroundListContainer;

    private ImageButton multsButton;
    private ImageButton alphabetButton;

    private Button cancelAllButton;
    private Button selectAllButton;
    private Button deleteButton;

    /**
     * Filled on first use by getMults and getAlphabets and edited in place on delete, so every
     * read in this class goes through those getters.
     */
    private List<ArticleItem> mults;
    private List<ArticleItem> alphabets;
    /**
     * Section currently shown, or null when both lists are empty; updateUI and showSeries branch
     * on it.
     */
    private Section section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete);
        Intent intent = getIntent();
        regionArticleId = intent != null ? intent.getIntExtra(REGION_ARTICLE_ID, -1) : -1;
        // Order matters: the section must be known before updateUI sets visibility, and the views
        // must exist before updateUI and showSeries touch them.
        updateSection();
        initViews();
        updateUI();
        showSeries();
    }

    private void initViews() {
        initContainer();
        initButtons();
        initGridView();
        initTextViews();
    }

    private void initContainer() {
        backgroundListContainer = (FrameLayout) findViewById(R.id.backgroundListContainerId);
    }

    private void initTextViews() {
        int shadowColor = Color.parseColor(Utils.getInstance().getColorWithAlpha(0.5f, "3c0432"));
        emptyTextView = (TextView) findViewById(R.id.emptyTextViewId);
        emptyTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());
        emptyTextView.setShadowLayer(1, 0, 1, shadowColor);

        multsTextView = (TextView) findViewById(R.id.multsTextViewId);
        multsTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());
        multsTextView.setShadowLayer(1, 0, 1, shadowColor);

        alphabetTextView = (TextView) findViewById(R.id.alphabetTextViewId);
        alphabetTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());
        alphabetTextView.setShadowLayer(1, 0, 1, shadowColor);

        TextView seriesTextView = (TextView) findViewById(R.id.seriesTextViewId);
        seriesTextView.setTypeface(FontStorage.getInstance().getRotondaC());
        seriesTextView.setShadowLayer(1, 0, 1, shadowColor);
    }

    private void initGridView() {
        deleteGridAdapter = new DeleteGridAdapter(this, null);
        deleteGridView = (GridView) findViewById(R.id.deleteGridViewId);
        deleteGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                // Passes the tapped position to the adapter's updateSelected, then recomputes the
                // select toggle and the delete button from the adapter's list.
                updateAdapter(position);
            }
        });
        deleteGridView.setAdapter(deleteGridAdapter);
    }

    private void initButtons() {
        // The same half-transparent shadow as the text views, applied here to the text buttons
        // only; the two image buttons get none.
        int shadowColor = Color.parseColor(Utils.getInstance().getColorWithAlpha(0.5f, "3c0432"));

        Button backButton = (Button) findViewById(R.id.backButtonId);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });
        backButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        backButton.setShadowLayer(1, 0, 1, shadowColor);

        multsButton = (ImageButton) findViewById(R.id.multsButtonId);
        multsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multsButtonPressed();
            }
        });

        alphabetButton = (ImageButton) findViewById(R.id.alphabetButtonId);
        alphabetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alphabetButtonPressed();
            }
        });

        cancelAllButton = (Button) findViewById(R.id.cancelAllButtonId);
        cancelAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAllButtonPressed();
            }
        });
        cancelAllButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        cancelAllButton.setShadowLayer(1, 0, 1, shadowColor);

        deleteButton = (Button) findViewById(R.id.deleteButtonId);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteButtonPressed();
            }
        });
        deleteButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        deleteButton.setShadowLayer(1, 0, 1, shadowColor);

        selectAllButton = (Button) findViewById(R.id.selectAllButtonId);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAllButtonPressed();
            }
        });
        selectAllButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        selectAllButton.setShadowLayer(1, 0, 1, shadowColor);
    }

    /**
     * Clears the selection flags in both lists before returning RESULT_OK, so the items obtained
     * from CacheUtils carry no selection out of this screen.
     */
    private void backButtonPressed() {
        for (ArticleItem serie : getMults()) {
            serie.setSelected(false);
        }
        for (ArticleItem serie : getAlphabets()) {
            serie.setSelected(false);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Swaps the toggle buttons first, then clears every flag in the shown list.
     * updateSelectButtons then recomputes the toggle from the flags, so the final state follows
     * the data.
     */
    private void cancelAllButtonPressed() {
        cancelAllButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.VISIBLE);
        changeSelected(false);
        updateSelectButtons();
    }

    /**
     * Mirror of cancelAllButtonPressed: it sets every flag in the shown list, and the toggle ends
     * on Cancel all whenever that list is non-empty.
     */
    private void selectAllButtonPressed() {
        selectAllButton.setVisibility(View.GONE);
        cancelAllButton.setVisibility(View.VISIBLE);
        changeSelected(true);
        updateSelectButtons();
    }

    /**
     * Each selected item has its local file deleted, gets a queued provider update that clears
     * path and marks the movie not downloaded, and triggers a stop broadcast with its article id.
     * The batch is applied once; a failure is only logged, and the cache and in-memory lists are
     * pruned either way.
     */
    private void deleteButtonPressed() {
        if(deleteGridAdapter!=null){
            final List<Integer> articleIdsToDelete = new ArrayList<Integer>();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            final List<ArticleItem> selectedSeries = deleteGridAdapter.getSelectedSeries();
            for (ArticleItem selectedSerie : selectedSeries) {
                int articleId = selectedSerie.getArticleId();
                deleteMovie(selectedSerie.getMovieItem());
                // Movie rows are matched with movie_id equal to the article id, and the status is
                // stored as the enum ordinal.
                ContentProviderOperation operation = ContentProviderOperation.newUpdate(Movie.CONTENT_URI)
                        .withValue("path", null)
                        .withValue("status", Movie.MovieStatus.MOVIE_STATUS_NOT_DOWNLOADED.ordinal())
                        .withSelection("movie_id = " + articleId, null)
                        .build();
                operations.add(operation);
                articleIdsToDelete.add(articleId);

                // Broadcast with action "stop_download_action" and extra "download_id", so
                // whatever listens for that action can stop a running download of the same id.
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("stop_download_action");
                serviceIntent.putExtra("download_id", selectedSerie.getArticleId());
                sendBroadcast(serviceIntent);
            }
            // Skips the provider call when nothing was selected.
            if (!operations.isEmpty()) {
                try {
                    getContentResolver().applyBatch(Utils.getInstance().getSettings().getProviderAuthority(), operations);
                } catch (RemoteException e) {
                    Logger.e(TAG, "RemoteException with message: " + e.getMessage());
                } catch (OperationApplicationException e) {
                    Logger.e(TAG, "OperationApplicationException with message: " + e.getMessage());
                }
            }
            // The cache entries for the deleted ids are invalidated, and the same ArticleItem
            // objects are removed from both lists through equals.
            CacheUtils.getInstance().invalidateForIds(articleIdsToDelete);
            getMults().removeAll(selectedSeries);
            getAlphabets().removeAll(selectedSeries);

            // The section is recomputed because the shown list may now be empty. Example: deleting
            // every mults item while alphabets remain switches the section to alphabets, and
            // showSeries loads that list into the adapter.
            updateAdapter();
            updateSection();
            updateUI();
            showSeries();

            List<ArticleItem> series = deleteGridAdapter.getSeries();
            // An empty grid leaves through the back path; otherwise the toggle and the delete
            // button are recomputed for what remains.
            if (series.isEmpty()) {
                backButtonPressed();
            } else {
                updateSelectButtons(series);
            }
        }
    }

    /**
     * Removes the file if it exists on disk; a null movie is skipped, and the result of the delete
     * is only logged.
     */
    private void deleteMovie(MovieItem movie) {
        if (movie != null) {
            String path = movie.getPath();
            File file = new File(path);
            if (file.exists()) {
                boolean deleted = file.delete();
                Logger.e(TAG, "delete movie from deleteactivity: " + deleted);
            }
        }
    }

    /**
     * Shows the mults list: its own switch hides, the alphabets switch appears only when that list
     * has items, and the violet background marks the section.
     */
    private void multsButtonPressed() {
        multsButton.setVisibility(View.GONE);
        alphabetButton.setVisibility(getAlphabets().isEmpty() ? View.GONE : View.VISIBLE);
        multsTextView.setVisibility(View.VISIBLE);
        alphabetTextView.setVisibility(View.GONE);
        backgroundListContainer.setBackgroundResource(R.drawable.violet_pattern);
        updateAdapter(getMults(), Section.Mults);
    }

    /**
     * Same pattern for alphabets, with the blue background; the mults switch appears only if mults
     * is non-empty.
     */
    private void alphabetButtonPressed() {
        multsButton.setVisibility(getMults().isEmpty() ? View.GONE : View.VISIBLE);
        alphabetButton.setVisibility(View.GONE);
        multsTextView.setVisibility(View.GONE);
        alphabetTextView.setVisibility(View.VISIBLE);
        backgroundListContainer.setBackgroundResource(R.drawable.blue_pattern);
        updateAdapter(getAlphabets(), Section.Alphabets);
    }

    private void updateSection() {
        // Mults win whenever they have items, alphabets are used only when mults is empty, and
        // null results when both are empty. These getter calls trigger the lazy database load on
        // first use.
        setSection(getMults().isEmpty() ? (getAlphabets().isEmpty() ? null : Section.Alphabets) : Section.Mults);
    }

    private void setSection(Section section) {
        this.section = section;
    }

    /**
     * A null section shows the empty message and hides the grid and both switches; only this
     * branch sets emptyTextView.
     */
    private void updateUI() {
        if (Section.isMults(section)) {
            multsButton.setVisibility(View.GONE);
            alphabetButton.setVisibility(getAlphabets().isEmpty() ? View.GONE : View.VISIBLE);
            deleteGridView.setVisibility(View.VISIBLE);
            multsTextView.setVisibility(View.VISIBLE);
            alphabetTextView.setVisibility(View.GONE);
        } else if(Section.isAlphabets(section)) {
            multsButton.setVisibility(getMults().isEmpty() ? View.GONE : View.VISIBLE);
            alphabetButton.setVisibility(View.GONE);
            deleteGridView.setVisibility(View.VISIBLE);
            multsTextView.setVisibility(View.GONE);
            alphabetTextView.setVisibility(View.VISIBLE);
        } else {
            multsButton.setVisibility(View.GONE);
            alphabetButton.setVisibility(View.GONE);
            deleteGridView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
            multsTextView.setVisibility(View.GONE);
            alphabetTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the adapter by reusing the switch handlers; with a null section the adapter is left as
     * it was.
     */
    private void showSeries() {
        if (Section.isMults(section)) {
            multsButtonPressed();
        } else if (Section.isAlphabets(section)) {
            alphabetButtonPressed();
        }
    }

    /**
     * Select-all counts as done only if the list is non-empty and every item is selected. Example:
     * three items with two selected shows Select all, and an empty list also shows Select all.
     */
    private void updateSelectButtons(List<ArticleItem> series) {
        boolean selected = !series.isEmpty();
        for (ArticleItem serie : series) {
            if (!serie.isSelected()) {
                selected = false;
                break;
            }
        }

        selectAllButton.setVisibility(selected ? View.GONE : View.VISIBLE);
        cancelAllButton.setVisibility(selected ? View.VISIBLE : View.GONE);

        updateDeleteButtonAlpha(series);
    }

    /**
     * Delete is enabled at full opacity once any item is selected, and disabled at half opacity
     * otherwise.
     */
    private void updateDeleteButtonAlpha(List<ArticleItem> series) {
        boolean hasSelected = false;
        for (ArticleItem serie : series) {
            if (serie.isSelected()) {
                hasSelected = true;
                break;
            }
        }

        float alpha = hasSelected ? 1.0f : 0.5f;
        deleteButton.setAlpha(alpha);
        deleteButton.setEnabled(hasSelected);
    }

    /**
     * Reads the list from the adapter, so the buttons reflect what the grid shows; it does nothing
     * without an adapter.
     */
    private void updateSelectButtons() {
        if (deleteGridAdapter != null) {
            List<ArticleItem> series = deleteGridAdapter.getSeries();
            updateSelectButtons(series);
        }
    }

    /**
     * Sets the flag on every item the adapter holds and then refreshes the adapter; items in the
     * other section's list are not iterated.
     */
    private void changeSelected(boolean selected) {
        if (deleteGridAdapter != null) {
            List<ArticleItem> series = deleteGridAdapter.getSeries();
            for (ArticleItem serie : series) {
                serie.setSelected(selected);
            }
            updateAdapter();
        }
    }

    /**
     * Switches the stored section and the adapter's list together, then computes the buttons from
     * the list passed in rather than from the adapter.
     */
    private void updateAdapter(List<ArticleItem> series, Section section) {
        setSection(section);
        if (deleteGridAdapter != null) {
            deleteGridAdapter.update(series, section);
        }
        updateSelectButtons(series);
    }

    private void updateAdapter(int position) {
        if (deleteGridAdapter != null) {
            deleteGridAdapter.updateSelected(position);
        }
        updateSelectButtons();
    }

    /**
     * Refreshes the adapter's views without changing its list or section.
     */
    private void updateAdapter() {
        if (deleteGridAdapter != null) {
            deleteGridAdapter.update();
        }
    }

    /**
     * Loaded on the first call only; later calls return the same list that deletion edits. Mults
     * use the section type "mults" and the movie type "movie".
     */
    private List<ArticleItem> getMults() {
        if (mults == null) {
            mults = getSeries("mults", "movie");
        }
        return mults;
    }

    /**
     * Alphabets use "alphabet" as both the section type and the movie type.
     */
    private List<ArticleItem> getAlphabets() {
        if (alphabets == null) {
            alphabets = getSeries("alphabet", "alphabet");
        }
        return alphabets;
    }

    /**
     * Builds one section's list. It finds the section's seasons, then the ids of downloaded movies
     * of the given type, then queries articles of that type under those seasons among those ids,
     * ordered by main_order. Only articles that CacheUtils returns are kept, each with its flag
     * cleared. When Utils.union gives null for the season ids, an empty list is returned without
     * querying articles.
     */
    private List<ArticleItem> getSeries(String sectionType, String type) {
        List<Integer> parentIds = getSeasons(sectionType);
        String parentIdsString = Utils.union(parentIds);
        List<ArticleItem> series = null;
        if (parentIdsString == null) {
            series = new ArrayList<ArticleItem>();
        } else {
            List<Integer> articleIds = getDownloadedSeries(type);
            String articleIdsString = Utils.union(articleIds);
            // With no downloaded ids an empty parenthesised list is substituted, so the article
            // query is still issued.
            articleIdsString = (articleIdsString == null) ? "()" : articleIdsString;

            series = new ArrayList<ArticleItem>();
            // Parent and article ids are concatenated into the SQL, while the type is bound as a
            // selection argument.
            String selection = "parent_id IN " + parentIdsString +
                    " AND type = ?" +
                    " AND article_id IN " + articleIdsString;
            String[] projection = {
                    "article_id",
                    "number",
                    "title",
                    "description"
            };
            Cursor cursor = getContentResolver().query(Article.CONTENT_URI, projection, selection,
                    new String[]{type}, "main_order");
            // Columns other than article_id are projected but not read; the item itself comes from
            // CacheUtils.
            while (cursor.moveToNext()) {
                int articleId = cursor.getInt(cursor.getColumnIndex("article_id"));
                ArticleItem articleItem = CacheUtils.getInstance().getArticleById(articleId);
                if (articleItem != null) {
                    articleItem.setSelected(false);
                    series.add(articleItem);
                }
            }
            cursor.close();
        }
        return series;
    }

    /**
     * Returns the article_id of every movie row whose type matches and whose status equals the
     * DOWNLOADED ordinal, so the stored values depend on the enum's declaration order.
     */
    private List<Integer> getDownloadedSeries(String type) {
        List<Integer> result = new ArrayList<Integer>();
        String selection = "status = " + Movie.MovieStatus.MOVIE_STATUS_DOWNLOADED.ordinal() +
                " AND type = ?";
        Cursor cursor = getContentResolver().query(Movie.CONTENT_URI,
                new String[]{"article_id"}, selection, new String[]{type}, null);
        while (cursor.moveToNext()) {
            result.add(cursor.getInt(cursor.getColumnIndex("article_id")));
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the ids of the "season" articles directly under the section article; a section id of
     * -1 still runs the query, with parent_id = -1.
     */
    private List<Integer> getSeasons(String sectionType) {
        List<Integer> result = new ArrayList<Integer>();
        String selection = "parent_id = " + getSectionArticleId(sectionType) +
                " AND type = ?";
        Cursor cursor = getContentResolver().query(Article.CONTENT_URI,
                new String[]{"article_id"}, selection, new String[]{"season"}, null);
        while (cursor.moveToNext()) {
            result.add(cursor.getInt(cursor.getColumnIndex("article_id")));
        }
        cursor.close();
        return result;
    }

    /**
     * Finds the child of the region article that has the given sectionType and returns its id. The
     * first row wins if several match, and -1 is returned if none do.
     */
    private int getSectionArticleId(String sectionType) {
        int result = -1;
        String selection = "parent_id = " + regionArticleId +
                " AND sectionType = ? ";
        Cursor cursor = getContentResolver().query(Article.CONTENT_URI,
                new String[]{"article_id"}, selection, new String[]{sectionType}, null);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex("article_id"));
        }
        cursor.close();
        return result;
    }
}
