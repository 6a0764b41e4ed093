/*
 * A grid tile for one article: its number, its first image, a section-coloured background and a
 * button that appears when the article is free or a covering product is bought. Tapping the tile
 * or the button checks purchases through the CacheUtils singleton. In alphabet sections without a
 * purchase, both taps broadcast a request to show the subscription screen. Otherwise the tile
 * broadcasts a popup request, and the button starts VideoActivity when online. setAlphabetSize
 * should be called before any tap, since both taps send its value.
 */
package com.pelvevan.kikoriki.cells;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.activities.videoplayer.VideoActivity;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.FakeArticleItem;
import com.pelvevan.kikoriki.providers.items.ImageItem;
import com.pelvevan.kikoriki.providers.items.ProductItem;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.DownloadManager;
import com.pelvevan.kikoriki.utils.Section;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.Utils;

import java.util.List;

public class SmallCell extends FrameLayout {
    private static final String TAG = "SmallCell";

    private RelativeLayout smallMainContainer;

    private FrameLayout backgroundScreenImage;
    private ImageView screenImage;

    private FrameLayout smallContainer;
    private ImageButton prosmotrButton;

    private TextView numberTextView;

    private ArticleItem articleItem;
    private Section section;
    /**
     * Passed on unchanged as "alphabet_size" in both the video bundle and the popup broadcast.
     */
    private int alphabetSize;

    public SmallCell(Context context, LayoutInflater layoutInflater, int cellRes) {
        super(context);
        layoutInflater.inflate(cellRes, this, true);
        initViews();
    }

    /**
     * Unlike setArticleItem, this recolours the background immediately.
     */
    public void setSection(Section section) {
        this.section = section;
        updateBackgroundScreenImage();
    }

    public void setArticleItem(ArticleItem articleItem) {
        this.articleItem = articleItem;
        update();
    }

    public void setAlphabetSize(int size) {
        this.alphabetSize = size;
    }

    private void initViews() {
        initContainers();
        initButtons();
        initImageView();
        initTextView();
    }

    private void initContainers() {
        if (backgroundScreenImage == null) {
            backgroundScreenImage = (FrameLayout) findViewById(R.id.backgroundScreenImageId);
        }

        if (smallMainContainer == null) {
            smallMainContainer = (RelativeLayout) findViewById(R.id.smallMainContainerId);
        }
        if (smallContainer == null) {
            smallContainer = (FrameLayout)  findViewById(R.id.smallContainerId);
        }
        smallContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smallContainerPressed();
            }
        });
    }

    private void initButtons() {
        if (prosmotrButton == null) {
            prosmotrButton = (ImageButton)  findViewById(R.id.prosmotrButtonId);
        }
        prosmotrButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prosmotrButtonPressed();
            }
        });
    }

    private void initImageView() {
        if (screenImage == null) {
            screenImage = (ImageView) findViewById(R.id.screenImageId);
        }
    }

    private void initTextView() {
        if (numberTextView == null) {
            numberTextView = (TextView) findViewById(R.id.numberTextViewId);
        }
    }

    private void update () {
        // A FakeArticleItem hides the whole main container, and no number, image or button state
        // is bound for it.
        if (articleItem instanceof FakeArticleItem) {
            smallMainContainer.setVisibility(View.INVISIBLE);
        } else {
            updateButtons();
            updateTextView();
            updateImageView();
        }
    }
    /**
     * Looks for a bought product in this order: the article's own, its parent article's (looked up
     * by parent id), the main article's, then the active subscription's. It stops at the first
     * bought one. Example: the own product is null and the parent's is bought, so the parent's is
     * kept and the last two lookups are skipped.
     */
    private void updateButtons () {
        ProductItem productItem = articleItem.getProductItem();
        if (productItem == null || productItem.isNotBuyed()) {
            ArticleItem currentAI = CacheUtils.getInstance().getArticleById(articleItem.getParentArticleId());
            productItem = currentAI == null ? null : currentAI.getProductItem();
            if (productItem == null || productItem.isNotBuyed()) {
                currentAI = CacheUtils.getInstance().getMainArticleItem();
                productItem = currentAI == null ? null : currentAI.getProductItem();
                if (productItem == null || productItem.isNotBuyed()) {
                    currentAI = CacheUtils.getInstance().getActiveSubscription();
                    productItem = currentAI == null ? null : currentAI.getProductItem();
                }
            }
        }

        // This groups as (productItem != null && productItem.isBuyed()) || isFree, so a free
        // article shows the button even with no product. Visibility is only ever set to VISIBLE
        // here; the starting state comes from the layout.
        if (productItem != null && productItem.isBuyed() || articleItem.isFree())
        {
            prosmotrButton.setVisibility(View.VISIBLE);
        }
    }
    private void updateTextView () {
        // Plain digits, without the ". " suffix used by the list rows.
        String content = String.valueOf(articleItem.getNumber());
        numberTextView.setText(content);
    }
    private void updateBackgroundScreenImage () {
        // isMults selects video_bg_color; any other section selects alphabet_bg_color.
        int bg_color_id = Section.isMults(section) ? R.color.video_bg_color : R.color.alphabet_bg_color;
        backgroundScreenImage.setBackgroundColor(getResources().getColor(bg_color_id));
    }
    private void updateImageView () {
        List<ImageItem> imageItems = articleItem.getImageItems();
        // With no images, the error is logged and the previous image is left in place.
        if (imageItems == null || imageItems.isEmpty()) {
            Logger.e(TAG, "images is null or empty");
            return;
        }

        // Only the first image of the list is downloaded.
        ImageItem imageItem = imageItems.get(0);
        DownloadManager.getInstance().downloadImage(screenImage, imageItem);
    }
    /**
     * The gate here checks only the main article, then the active subscription, and blocks only
     * alphabet sections. Other sections go straight to the connectivity check, and when offline a
     * dialog is shown instead of the video.
     */
    private void prosmotrButtonPressed() {
        ArticleItem mainArticleItem = CacheUtils.getInstance().getMainArticleItem();
        ProductItem productItem = mainArticleItem == null ? null : mainArticleItem.getProductItem();
        if (productItem == null || productItem.isNotBuyed()) {
            ArticleItem subscriptionItem = CacheUtils.getInstance().getActiveSubscription();
            productItem = subscriptionItem == null ? null : subscriptionItem.getProductItem();
        }

        if ((productItem == null || productItem.isNotBuyed()) && Section.isAlphabets(section)) {
            showSubscription();
        } else {
            if (Utils.getInstance().checkInternetConnection()) {
                startVideoActivity();
            } else {
                Utils.getInstance().dialogShow(getContext(), R.string.app_name, R.string.offline_error, R.string.ok);
            }
        }
    }

    /**
     * Same purchase gate as the button, but this opens the popup without any connectivity check.
     */
    private void smallContainerPressed() {
        ArticleItem mainArticleItem = CacheUtils.getInstance().getMainArticleItem();
        ProductItem productItem = mainArticleItem == null ? null : mainArticleItem.getProductItem();
        if (productItem == null || productItem.isNotBuyed()) {
            ArticleItem subscriptionItem = CacheUtils.getInstance().getActiveSubscription();
            productItem = subscriptionItem == null ? null : subscriptionItem.getProductItem();
        }

        if ((productItem == null || productItem.isNotBuyed()) && Section.isAlphabets(section)) {
            showSubscription();
        } else {
            showSmallPopup();
        }
    }

    /**
     * package_id carries the parent article id. The cast requires the view's context to be an
     * Activity, otherwise it throws ClassCastException, and the result comes back with request
     * code 15.
     */
    private void startVideoActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("alphabet_size", alphabetSize);
        bundle.putInt("serie_id", articleItem.getArticleId());
        bundle.putInt("package_id", articleItem.getParentArticleId());
        bundle.putInt("main_order", articleItem.getMainOrder());

        Intent intent = new Intent(getContext(), VideoActivity.class);
        intent.putExtra("bundle", bundle);
        ((Activity) getContext()).startActivityForResult(intent, 15);
    }

    /**
     * The broadcast carries only the action; a receiver registered for
     * "show_subscription_fragment" is expected to act on it.
     */
    private void showSubscription() {
        Intent intent = new Intent();
        intent.setAction("show_subscription_fragment");
        getContext().sendBroadcast(intent);
    }

    /**
     * The extras identify the article and its parent, so the receiver can tell which series and
     * package were tapped.
     */
    private void showSmallPopup() {
        Intent intent = new Intent();
        intent.setAction("show_small_popup_fragment");
        intent.putExtra("alphabet_size", alphabetSize);
        intent.putExtra("serie_article_id", articleItem.getArticleId());
        intent.putExtra("package_article_id", articleItem.getParentArticleId());
        getContext().sendBroadcast(intent);
    }
}
