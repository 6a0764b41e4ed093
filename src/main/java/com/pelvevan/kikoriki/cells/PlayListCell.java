/*
 * A playlist row with the same structure as the delete row: a number label, a title-or-description
 * label and a container background. Here selection is shown with the yellow "on" drawable. Set the
 * section before the article, because only setArticleItem rereads it when choosing the text.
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

public class PlayListCell extends FrameLayout {
    private static final String TAG = "PlayListCell";
    private LinearLayout container;
    private TextView titleTextView;
    private TextView numberTextView;
    private ArticleItem articleItem;
    private Section section;

    /**
     * The layout must define containerId, titleTextViewId and numberTextViewId.
     */
    public PlayListCell(Context context, LayoutInflater layoutInflater, int cellRes) {
        super(context);
        layoutInflater.inflate(cellRes, this, true);
        initViews();
    }

    /**
     * The section is only stored here; the labels are refreshed by the next setArticleItem.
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
            // Bold font plus a 1-pixel downward shadow in a colour from Utils at half alpha,
            // applied the same way to both labels.
            titleTextView.setShadowLayer(1, 0, 1, Color.parseColor(Utils.getInstance().getColorWithAlpha(0.5f, "3c0432")));
        }
        if (numberTextView == null) {
            numberTextView = (TextView) findViewById(R.id.numberTextViewId);
            numberTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());
            numberTextView.setShadowLayer(1, 0, 1, Color.parseColor(Utils.getInstance().getColorWithAlpha(0.5f, "3c0432")));
        }
    }

    private void updateTexts() {
        // Section.isMults true gives the title; any other section, including null if isMults
        // accepts it, gives the article description.
        titleTextView.setText(Section.isMults(section) ? articleItem.getTitle() : articleItem.getArticleDescription());
        // Number 12 renders as "12. ".
        numberTextView.setText(String.valueOf(articleItem.getNumber()) + ". ");
    }

    private void updateBackground() {
        // The drawable is reapplied on every bind, so a recycled row follows the new item's
        // selection state.
        int bk = articleItem.isSelected() ? R.drawable.btn_yellow_on : R.drawable.btn_yellow;
        container.setBackgroundResource(bk);
    }
}
