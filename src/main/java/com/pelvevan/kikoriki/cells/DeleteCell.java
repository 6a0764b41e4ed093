/*
 * A list row showing an article's number and either its title or its description, with a red
 * highlight when the article is selected. setSection only stores the section, so it must be called
 * before setArticleItem for the text choice to use it.
 */
package com.pelvevan.kikoriki.cells;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.kikoriki.utils.Section;
import com.pelvevan.vod_engine.utils.Utils;

public class DeleteCell extends FrameLayout {
    private static final String TAG = "DeleteCell";
    private LinearLayout container;
    private TextView titleTextView;
    private TextView numberTextView;
    private ArticleItem articleItem;
    private Section section;

    /**
     * The layout must provide containerId, titleTextViewId and numberTextViewId.
     */
    public DeleteCell(Context context, LayoutInflater layoutInflater, int cellRes) {
        super(context);
        layoutInflater.inflate(cellRes, this, true);
        initViews();
    }

    /**
     * Nothing is redrawn here; the new section affects the text only on the next setArticleItem.
     */
    public void setSection(Section section) {
        this.section = section;
    }

    public void setArticleItem(ArticleItem articleItem) {
        this.articleItem = articleItem;
        updateTexts();
        updateBackground();
    }

    private void initViews() {
        initContainer();
        initTextViews();
    }

    private void initContainer() {
        if (container == null) {
            container = (LinearLayout) findViewById(R.id.containerId);
        }
    }

    private void initTextViews() {
        if (titleTextView == null) {
            titleTextView = (TextView) findViewById(R.id.titleTextViewId);
            titleTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());
            // Both labels get the same bold font and a 1-pixel shadow offset one pixel down, using
            // a colour built by Utils at 0.5 alpha.
            titleTextView.setShadowLayer(1, 0, 1, Color.parseColor(Utils.getInstance().getColorWithAlpha(0.5f, "3c0432")));
        }
        if (numberTextView == null) {
            numberTextView = (TextView) findViewById(R.id.numberTextViewId);
            numberTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());
            numberTextView.setShadowLayer(1, 0, 1, Color.parseColor(Utils.getInstance().getColorWithAlpha(0.5f, "3c0432")));
        }
    }

    private void updateTexts() {
        // When Section.isMults returns true the title is shown, otherwise the article description.
        titleTextView.setText(Section.isMults(section) ? articleItem.getTitle() : articleItem.getArticleDescription());
        // For example, number 7 is shown as "7. ".
        numberTextView.setText(String.valueOf(articleItem.getNumber()) + ". ");
    }

    private void updateBackground() {
        // The background is set on every bind, so a reused row loses its highlight when it is
        // rebound to an unselected item.
        int bk = articleItem.isSelected() ? R.drawable.btn_red_on : R.drawable.btn_yellow;
        container.setBackgroundResource(bk);
    }
}
