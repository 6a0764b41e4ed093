/*
 * Shows the FAQ items that belong to one region article, whose id arrives as an int extra in the
 * launching intent, and lets a help fragment be laid over the list. onCreate reads that id and
 * then sets up the buttons, the list and the title. The list's ids come from two provider queries
 * run in turn: faqSections finds the "faq" section articles whose parent is the region, and faqs
 * finds the "faq_item_android" articles whose parent is one of those sections. Back presses close
 * the help fragment first and leave the activity only when no help fragment is present.
 */
package com.pelvevan.kikoriki.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.adapters.FaqAdapter;
import com.pelvevan.kikoriki.fragments.HelpFragment;
import com.pelvevan.kikoriki.providers.tables.Article;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.vod_engine.utils.IImersiveMode;
import com.pelvevan.vod_engine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FaqActivity extends CommonFragmentActivity implements IImersiveMode {

    private static final String TAG = "FaqActivity";

    /**
     * Intent extra key for the region article id; without it, or with no intent at all, the id
     * falls back to -1.
     */
    public static final String REGION_ARTICLE_ID_KEY = "region_article_id_key";

    /**
     * Matched against the type column to select FAQ item articles in faqs().
     */
    private static final String FAQ_TYPE = "faq_item_android";

    /**
     * Matched against the sectionType column to select FAQ section articles in faqSections().
     */
    private static final String FAQ_SECTION_TYPE = "faq";

    /**
     * Shared by showHelpFragment, which adds the fragment under this tag, and closeHelpFragment,
     * which looks it up by the same tag.
     */
    private static final String HELP_TAG = "HelpFragment";

    /**
     * Parent id used by faqSections() and passed to HelpFragment; -1 when the intent carried no
     * id, so the section query then matches parent_id = -1.
     */
    private int regionArticleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);

        final Intent intent = getIntent();
        regionArticleId = intent != null ? intent.getIntExtra(REGION_ARTICLE_ID_KEY, -1) : -1;
        initViews();
    }

    @Override
    public void onBackPressed() {
        // The help fragment is not put on the back stack, so the system would not pop it; it is
        // removed by hand here, and the activity finishes only when nothing was removed.
        if (!closeHelpFragment()) {
            super.onBackPressed();
            // Called after super.onBackPressed so the fade pair applies to this activity's exit.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * The list is filled here, so both provider queries run synchronously on the main thread
     * during onCreate.
     */
    private void initViews() {
        initButtons();
        initListView();
        initTextView();
    }

    private void initTextView() {
        TextView textView = (TextView) findViewById(R.id.faqTitleTextViewId);
        textView.setTypeface(FontStorage.getInstance().getRotondaCBold());
        // Shadow with radius 1 and offset (0, 1); the same shadow and typeface are used on both
        // buttons.
        textView.setShadowLayer(1, 0, 1
                , Color.parseColor(Utils.getInstance().getColorWithAlpha(0.5f, "3c0432")));
    }

    private void initButtons() {
        Button button = (Button) findViewById(R.id.helpButtonId);
        button.setTypeface(FontStorage.getInstance().getRotondaCBold());
        button.setShadowLayer(1, 0, 1
                , Color.parseColor(Utils.getInstance().getColorWithAlpha(0.5f, "3c0432")));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpFragment();
            }
        });

        button = (Button) findViewById(R.id.backButtonId);
        button.setTypeface(FontStorage.getInstance().getRotondaCBold());
        button.setShadowLayer(1, 0, 1
                , Color.parseColor(Utils.getInstance().getColorWithAlpha(0.5f, "3c0432")));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonPressed();
            }
        });
    }

    private void initListView() {
        FaqAdapter adapter = new FaqAdapter(this, faqs());

        ListView listView = (ListView) findViewById(R.id.faqListViewId);
        listView.setLayoutParams(getLayoutParamsListView());
        listView.setAdapter(adapter);
    }

    private List<Integer> faqs() {
        List<Integer> faqs = new ArrayList<>();

        // Section ids are joined by Utils.union and appended after IN; when it returns null, no
        // query runs and the list stays empty.
        final String ids = Utils.union(faqSections());
        if (ids != null) {
            // The type is bound as a selection argument, while the id list is concatenated
            // straight into the clause.
            String where = "type = ? "
                    + " AND parent_id IN " + ids;

            final Cursor cursor = getContentResolver().query(Article.CONTENT_URI, Article.ALL_COLUMNS, where, new String[]{FAQ_TYPE}, null);
            while (cursor.moveToNext()) {
                final int id = cursor.getInt(cursor.getColumnIndex("article_id"));
                faqs.add(id);
            }
            cursor.close();
        }

        return faqs;
    }

    private List<Integer> faqSections() {
        List<Integer> articles = new ArrayList<>();

        // regionArticleId is concatenated as a number; sectionType is bound as an argument.
        String where = "sectionType = ? "
                + " AND parent_id = " + regionArticleId;

        final Cursor cursor = getContentResolver().query(Article.CONTENT_URI, new String[]{"article_id"}, where, new String[]{FAQ_SECTION_TYPE}, null);
        while (cursor.moveToNext()) {
            final int id = cursor.getInt(cursor.getColumnIndex("article_id"));
            articles.add(id);
        }
        cursor.close();

        return articles;
    }

    private void showHelpFragment() {
        // replace swaps out whatever is in helpContainerId, so repeated taps leave one help
        // fragment rather than stacking several.
        HelpFragment fragment = HelpFragment.newInstance(regionArticleId);
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.helpContainerId, fragment, HELP_TAG)
                .commit();
    }

    private boolean closeHelpFragment() {
        HelpFragment fragment = (HelpFragment) getSupportFragmentManager().findFragmentByTag(HELP_TAG);

        // True only when a help fragment was found and a removal was committed, which tells
        // onBackPressed to stop there.
        boolean result = false;
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .remove(fragment)
                    .commit();
            result = true;
        }

        return result;
    }

    private void backButtonPressed() {
        // Only the on-screen back button sets RESULT_OK; a system back press leaves the default
        // RESULT_CANCELED and also plays the fade transition, which this path does not.
        setResult(RESULT_OK);
        finish();
    }

    private LinearLayout.LayoutParams getLayoutParamsListView() {
        final int width = Utils.getInstance().getWidth();
        // Width is 70% of Utils' width, e.g. 1080 becomes 756. Height 0 with weight 1 lets the
        // list fill the space left in its LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(width * 0.7f), 0);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1f;
        return layoutParams;
    }

}
