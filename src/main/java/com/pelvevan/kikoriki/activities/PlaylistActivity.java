/*
 * Lets the user tick episodes of one region and play them in a row. Two lists are read lazily from
 * the article provider through the seasons of the region's matching section: cartoons of type
 * movie and ABC items of type alphabet. Each id is resolved to the cached ArticleItem object,
 * whose selected flag holds the tick. One list at a time fills the grid adapter, and the section
 * buttons swap lists. Every change of selection ends in updateSelectButtons, which keeps select
 * all, unselect all and watch in step. Watch starts VideoActivity for a result with the selected
 * ids, and the ids it hands back are selected again.
 */
package com.pelvevan.kikoriki.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.activities.videoplayer.VideoActivity;
import com.pelvevan.kikoriki.adapters.PlayGridAdapter;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.tables.Article;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.kikoriki.utils.Section;
import com.pelvevan.vod_engine.utils.IImersiveMode;
import com.pelvevan.vod_engine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Episodes of the region's two sections to pick and watch in a row. Shaped like DeleteActivity,
 * with every episode listed and a watch button instead of delete.
 */
public class PlaylistActivity extends CommonFragmentActivity implements IImersiveMode {
    /**
     * Intent extra keys read in onCreate; the alphabet size is only passed on to VideoActivity as
     * "alphabet_size".
     */
    public static final String ALPHABET_SIZE_KEY = "alphabet_size_key";
    public static final String REGION_ARTICLE_ID = "region_article_id";
    /**
     * Matched in onActivityResult to tell the player's result from any other.
     */
    private static final int VIDEO_REQUEST_CODE = 15;

    /**
     * Parent id of the section rows in getSeasons; -1 when the extra is missing.
     */
    private int regionArticleId;
    /**
     * Never read here except to hand on to the player; 0 when the extra is missing.
     */
    private int alphabetSize;

    private PlayGridAdapter playGridAdapter;
    private GridView playGridView;
    private TextView emptyTextView;
    private TextView multsTextView;
    private TextView alphabetTextView;
    private View backgroundGridView;

    private ImageButton multsButton;
    private ImageButton alphabetButton;

    private Button unselectAllButton;
    private Button selectAllButton;
    private Button watchButton;

    /**
     * Null until the first getMults or getAlphabets call, then kept for the life of the activity.
     */
    private List<ArticleItem> mults;
    private List<ArticleItem> alphabets;
    /**
     * The list now in the grid, also sent to the player; null only when both lists are empty.
     */
    private Section section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist);
        Intent intent = getIntent();
        regionArticleId = intent.getIntExtra(REGION_ARTICLE_ID, -1);
        alphabetSize = intent.getIntExtra(ALPHABET_SIZE_KEY, 0);
        // As in DeleteActivity: the section needs the lists, updateUI the views, and showSeries
        // fills the adapter last.
        updateSection();
        initViews();
        updateUI();
        showSeries();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no result intent the selection is left as it was.
        if (requestCode == VIDEO_REQUEST_CODE && data != null) {
            if (data.getBooleanExtra("finish_with_error", false)) {
                Utils.getInstance().showToast(R.string.playlist_with_error);
            }
            // What was left unwatched is selected again, so watch goes on from there.
            List<Integer> lastSeries = data.getIntegerArrayListExtra("last_series");
            if (lastSeries != null) {
                // Only the list now in the grid is touched, and anything absent from the returned
                // ids is unselected. Example: grid ids 5, 6, 7 and returned [6, 7] leave 5 off and
                // 6, 7 on.
                for (ArticleItem serie : playGridAdapter.getSeries()) {
                    serie.setSelected(lastSeries.contains(serie.getArticleId()));
                }
                playGridAdapter.update();
                updateSelectButtons(playGridAdapter.getSeries());
            }
        }
    }

    private void initViews() {
        // One half-transparent shadow colour shared by every text view and button set up below.
        int shadowColor = Color.parseColor(Utils.getInstance().getColorWithAlpha(0.5f, "3c0432"));
        backgroundGridView = findViewById(R.id.backgroudnGridViewId);
        emptyTextView = initTextView(R.id.emptyTextViewId, shadowColor);
        multsTextView = initTextView(R.id.multsTextViewId, shadowColor);
        alphabetTextView = initTextView(R.id.alphabetTextViewId, shadowColor);
        // Set after initTextView, so this title gets the regular face instead of the bold one.
        initTextView(R.id.seriesTextViewId, shadowColor).setTypeface(FontStorage.getInstance().getRotondaC());

        initButton(R.id.backButtonId, shadowColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });
        unselectAllButton = initButton(R.id.unselectAllButtonId, shadowColor);
        unselectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelected(false);
            }
        });
        selectAllButton = initButton(R.id.selectAllButtonId, shadowColor);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelected(true);
            }
        });
        watchButton = initButton(R.id.watchButtonId, shadowColor);
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watchButtonPressed();
            }
        });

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

        // Created without a list; updateAdapter gives it one when showSeries picks a section.
        playGridAdapter = new PlayGridAdapter(this, null);
        playGridView = (GridView) findViewById(R.id.playGridViewId);
        playGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter changes that item's flag, then the buttons are recomputed from the
                // same list.
                playGridAdapter.updateSelected(position);
                updateSelectButtons(playGridAdapter.getSeries());
            }
        });
        playGridView.setAdapter(playGridAdapter);
    }

    /**
     * Bold face plus a shadow of radius 1 shifted 1 pixel down, with no sideways offset.
     */
    private TextView initTextView(int id, int shadowColor) {
        TextView textView = (TextView) findViewById(id);
        textView.setTypeface(FontStorage.getInstance().getRotondaCBold());
        textView.setShadowLayer(1, 0, 1, shadowColor);
        return textView;
    }

    /**
     * The cast holds because Button extends TextView; the id must belong to a Button or a
     * ClassCastException follows.
     */
    private Button initButton(int id, int shadowColor) {
        return (Button) initTextView(id, shadowColor);
    }

    /**
     * Clears the selection on the shared cache items before leaving.
     */
    private void backButtonPressed() {
        // Both lists are cleared, not only the one on screen, because ticks on the other list stay
        // on its cached items.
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
     * Without a connection only downloaded episodes can be played.
     */
    private void watchButtonPressed() {
        // The adapter picks the ids to play from the selected items, by a different method with
        // and without a connection.
        List<Integer> series = Utils.getInstance().checkInternetConnection()
                ? playGridAdapter.getSelectedSeriesWithConnection()
                : playGridAdapter.getSelectedSeriesWithoutConnection();
        // Watch is enabled only while something is selected, so an empty list here comes from the
        // adapter's pick and only brings up the dialog.
        if (series.isEmpty()) {
            Utils.getInstance().dialogShow(this, R.string.app_name, R.string.playlist_offline, R.string.ok);
            return;
        }
        Bundle bundle = new Bundle();
        // Copied into an ArrayList because putIntegerArrayList takes only that type.
        bundle.putIntegerArrayList("series", new ArrayList<>(series));
        bundle.putSerializable("section", section);
        bundle.putInt("alphabet_size", alphabetSize);
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("bundle", bundle);
        // The player's answer comes back through onActivityResult under VIDEO_REQUEST_CODE.
        startActivityForResult(intent, VIDEO_REQUEST_CODE);
    }

    /**
     * The other section's button shows only when that list has items, so an empty section can't be
     * opened.
     */
    private void multsButtonPressed() {
        multsButton.setVisibility(View.GONE);
        alphabetButton.setVisibility(getAlphabets().isEmpty() ? View.GONE : View.VISIBLE);
        multsTextView.setVisibility(View.VISIBLE);
        alphabetTextView.setVisibility(View.GONE);
        backgroundGridView.setBackgroundResource(R.drawable.violet_pattern);
        updateAdapter(getMults(), Section.Mults);
    }

    private void alphabetButtonPressed() {
        multsButton.setVisibility(getMults().isEmpty() ? View.GONE : View.VISIBLE);
        alphabetButton.setVisibility(View.GONE);
        multsTextView.setVisibility(View.GONE);
        alphabetTextView.setVisibility(View.VISIBLE);
        backgroundGridView.setBackgroundResource(R.drawable.blue_pattern);
        updateAdapter(getAlphabets(), Section.Alphabets);
    }

    /**
     * Cartoons win when both have items; ABC is chosen only when cartoons are empty; null when
     * both are. This also loads the cartoon list, and the ABC list only when cartoons are empty.
     */
    private void updateSection() {
        section = getMults().isEmpty() ? (getAlphabets().isEmpty() ? null : Section.Alphabets) : Section.Mults;
    }

    private void updateUI() {
        // Only the empty case is handled here; the visible layout for a section is set by the
        // button handlers that showSeries calls.
        if (section == null) {
            multsButton.setVisibility(View.GONE);
            alphabetButton.setVisibility(View.GONE);
            playGridView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
            multsTextView.setVisibility(View.GONE);
            alphabetTextView.setVisibility(View.GONE);
        }
    }

    /**
     * With a null section nothing is called, so the adapter keeps no list.
     */
    private void showSeries() {
        if (Section.isMults(section)) {
            multsButtonPressed();
        } else if (Section.isAlphabets(section)) {
            alphabetButtonPressed();
        }
    }

    private void updateAdapter(List<ArticleItem> series, Section section) {
        // The field is set before the adapter gets the list, so a later watch sends the section
        // that matches the grid.
        this.section = section;
        playGridAdapter.update(series, section);
        updateSelectButtons(series);
    }

    /**
     * Only the list in the grid changes; ticks on the other list remain.
     */
    private void changeSelected(boolean selected) {
        for (ArticleItem serie : playGridAdapter.getSeries()) {
            serie.setSelected(selected);
        }
        playGridAdapter.update();
        updateSelectButtons(playGridAdapter.getSeries());
    }

    /**
     * Select all shows until every item is selected; watch is disabled at half alpha while none is.
     */
    private void updateSelectButtons(List<ArticleItem> series) {
        // An empty list starts with all false, so select all shows and watch stays disabled.
        // Example: three items with one ticked give all false and any true, so select all shows
        // and watch is enabled at full alpha.
        boolean all = !series.isEmpty();
        boolean any = false;
        for (ArticleItem serie : series) {
            all &= serie.isSelected();
            any |= serie.isSelected();
        }
        selectAllButton.setVisibility(all ? View.GONE : View.VISIBLE);
        unselectAllButton.setVisibility(all ? View.VISIBLE : View.GONE);
        watchButton.setAlpha(any ? 1.0f : 0.5f);
        watchButton.setEnabled(any);
    }

    /**
     * Cartoon episodes: seasons under the region's "mults" section, episodes of type "movie".
     */
    private List<ArticleItem> getMults() {
        if (mults == null) {
            mults = getSeries("mults", "movie");
        }
        return mults;
    }

    private List<ArticleItem> getAlphabets() {
        if (alphabets == null) {
            alphabets = getSeries("alphabet", "alphabet");
        }
        return alphabets;
    }

    /**
     * The region's section of that type, its seasons, and their episodes of the given type in
     * main_order.
     */
    private List<ArticleItem> getSeries(String sectionType, String type) {
        List<ArticleItem> series = new ArrayList<>();
        // Utils.union turns the season ids into the text after IN; when it returns null no query
        // runs and the list is empty.
        String seasons = Utils.union(getSeasons(sectionType));
        if (seasons != null) {
            Cursor cursor = getContentResolver().query(Article.CONTENT_URI, new String[]{"article_id"},
                    "parent_id IN " + seasons + " AND type = ?", new String[]{type}, "main_order");
            while (cursor.moveToNext()) {
                // Ids that have no cached item are dropped; each kept item is reset to unselected,
                // so every freshly loaded list starts with nothing ticked.
                ArticleItem articleItem = CacheUtils.getInstance().getArticleById(cursor.getInt(cursor.getColumnIndex("article_id")));
                if (articleItem != null) {
                    articleItem.setSelected(false);
                    series.add(articleItem);
                }
            }
            cursor.close();
        }
        return series;
    }

    private List<Integer> getSeasons(String sectionType) {
        List<Integer> result = new ArrayList<>();
        // The subquery finds the region's child sections of the given type, and the outer query
        // keeps their child rows of type season, in the provider's default order.
        Cursor cursor = getContentResolver().query(Article.CONTENT_URI, new String[]{"article_id"},
                "type = ? AND parent_id IN (SELECT article_id FROM article WHERE parent_id = ? AND sectionType = ?)",
                new String[]{"season", String.valueOf(regionArticleId), sectionType}, null);
        while (cursor.moveToNext()) {
            result.add(cursor.getInt(cursor.getColumnIndex("article_id")));
        }
        cursor.close();
        return result;
    }
}
