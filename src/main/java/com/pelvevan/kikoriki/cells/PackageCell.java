/*
 * A single-label cell that shows an article's description in the bold font. The constructor binds
 * the label, and setArticleItem updates its text.
 */
package com.pelvevan.kikoriki.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.utils.FontStorage;

public class PackageCell extends FrameLayout {
    private TextView packageTitle;
    private ArticleItem articleItem;

    public PackageCell(Context context, LayoutInflater layoutInflater, int cellRes) {
        super(context);
        layoutInflater.inflate(cellRes, this, true);
        initTextView();
    }

    public void setArticleItem(ArticleItem articleItem) {
        this.articleItem = articleItem;
        updateTitle();
    }

    private void initTextView() {
        if (packageTitle == null) {
            // The layout must contain packageTitleTextViewId, or setTypeface below throws on null.
            packageTitle = (TextView) findViewById(R.id.packageTitleTextViewId);
            packageTitle.setTypeface(FontStorage.getInstance().getRotondaCBold());
        }
    }

    private void updateTitle() {
        // A null item leaves whatever text was there before; it is not cleared.
        if (articleItem != null) {
            packageTitle.setText(articleItem.getArticleDescription());
        }
    }
}
