/*
 * Drives the overlay shown over the video player: the end-of-video buttons and the ad banner area.
 * The constructor finds every view at once, so the activity's layout must already be set:
 * containers first, then buttons with their click listeners, then the ad panels. updatePanel
 * decides which buttons show from the given article and the purchase state in the cache.
 * updateBanner either hides ads or loads a new banner and passes the ad panel to the activity for
 * its media controller. Each button forwards to a VideoActivity method.
 */
package com.pelvevan.kikoriki.activities.videoplayer;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.ProductItem;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.vod_engine.utils.Utils;
import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;

/**
 * work with buttons and views
 */
class PanelManager {

    private final static String TAG = "ControlPanelManager";
    private final static String DEFAULT_BANNER_URI =
            "https://play.google.com/store/apps/details?id=com.pelvevan.lalaloopsy";
    /**
     * video actitivy class {@link VideoActivity}
     */
    private VideoActivity videoActivity;
    private RelativeLayout mainRelativeLayout;
    private Button watchNextButton;
    private Button getAllButton;
    private ImageButton replayButton;
    private ImageButton defaultButton;
    private ImageButton closeBannerButton;
    private FrameLayout adPanelMain;
    private FrameLayout heyzapBannerContainer;
    private FrameLayout buttonsContainer;
    private BannerAdView bannerAdView;

    public PanelManager(VideoActivity videoActivity) {

        this.videoActivity = videoActivity;
        initViews();
    }

    /**
     * Hides the whole button container; show() makes it visible again.
     */
    void hide() {

        buttonsContainer.setVisibility(View.GONE);
    }

    /**
     * Requests focus, a layout pass and a redraw both before and after making the container
     * visible.
     */
    void show() {

        buttonsContainer.invalidate();
        buttonsContainer.invalidate();
        buttonsContainer.requestFocus();
        buttonsContainer.requestLayout();
        buttonsContainer.setVisibility(View.VISIBLE);
        buttonsContainer.invalidate();
        buttonsContainer.requestFocus();
        buttonsContainer.requestLayout();
    }

    /**
     * Sizes the main layout to the screen width and height held by Utils.
     */
    void updateRelative() {

        mainRelativeLayout.setLayoutParams(new FrameLayout.LayoutParams(
                Utils.getInstance().getWidth(),
                Utils.getInstance().getHeight()));
        mainRelativeLayout.invalidate();
    }

    void updatePanel(ArticleItem articleItem) {

        updateUIButtons(articleItem);
    }

    void updateBanner(boolean buyed) {

        updateBannerUI(buyed);
    }

    /**
     * Drops the activity and view references; every other method dereferences them, so none of
     * them may run afterwards.
     */
    void clear() {
        videoActivity = null;
        getAllButton = null;
        watchNextButton = null;
        bannerAdView = null;
        replayButton = null;
        defaultButton = null;
        closeBannerButton = null;
        adPanelMain = null;
        heyzapBannerContainer = null;
        buttonsContainer = null;
    }

    private void initViews() {

        initContainers();
        initButtons();
        initMainPanelViews();
    }

    private void initContainers() {

        buttonsContainer = (FrameLayout) videoActivity.findViewById(
                R.id.buttonsContainerId);

        mainRelativeLayout = (RelativeLayout) videoActivity.findViewById(
                R.id.mainRelativeLayoutId);
    }

    private void initButtons() {

        // Shadow colour for the watch-next label, built by Utils from the hex colour with 0.75
        // alpha.
        final int shadowColor =
                Color.parseColor(Utils.getInstance().getColorWithAlpha(
                        0.75F,
                        "52cae1"));
        replayButton = (ImageButton) videoActivity.findViewById(
                R.id.replayButtonId);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replayButtonPressed();
            }
        });
        getAllButton = (Button) videoActivity.findViewById(
                R.id.getAllVideoButtonId);
        getAllButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        getAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAllButtonPressed();
            }
        });

        watchNextButton = (Button) videoActivity.findViewById(
                R.id.watchNextButtonId);
        watchNextButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        // A radius of 1 and a one-pixel downward offset give the label a thin drop shadow.
        watchNextButton.setShadowLayer(1, 0, 1, shadowColor);
        watchNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watchNextButtonPressed();
            }
        });
        defaultButton = (ImageButton) videoActivity.findViewById(
                R.id.defaultButtonId);
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultButtonPressed();
            }
        });

        closeBannerButton = (ImageButton) videoActivity.findViewById(
                R.id.closeBannerButtonId);
        // Margins come from the close image's own size; see getLayoutParamsCloseBannerButton.
        closeBannerButton.setLayoutParams(getLayoutParamsCloseBannerButton());
        closeBannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeBannerButtonPressed();
            }
        });
    }

    private void initMainPanelViews() {

        adPanelMain = (FrameLayout) videoActivity.findViewById(
                R.id.adPanelMainId);
        heyzapBannerContainer = (FrameLayout) videoActivity.findViewById(
                R.id.heyzapBannerContainerId);
    }

    /**
     * Picks the product that decides whether "get all" is shown: the main article's product if it
     * is bought, otherwise the active subscription's product, or null when there is no
     * subscription.
     */
    private void updateUIButtons(ArticleItem articleItem) {

        ProductItem productItem = null;
        final ArticleItem mainIm = CacheUtils.getInstance().getMainArticleItem();

        if (mainIm != null) {
            productItem = mainIm.getProductItem();
        }
        // Falls back when the main product is missing or not bought. For example, an unbought main
        // product plus a bought active subscription hides getAllButton, while no subscription at
        // all leaves it visible.
        if ((productItem == null) || productItem.isNotBuyed()) {
            final ArticleItem subsIm = CacheUtils.getInstance().getActiveSubscription();

            if (subsIm != null) {
                productItem = subsIm.getProductItem();
            } else {
                productItem = null;
            }
        }

        replayButton.setVisibility(View.VISIBLE);
        // Replay is always shown; watch next is shown only when a non-null article is passed.
        watchNextButton.setVisibility((articleItem == null) ?
                View.GONE : View.VISIBLE);

        // Hidden only when the chosen product exists and is bought.
        getAllButton.setVisibility(((productItem != null) && productItem.isBuyed()) ?
                View.GONE : View.VISIBLE);
    }

    /**
     * When buyed is true, hides the ad panel and removes the current banner. Otherwise it shows
     * the panel, passes it to the activity and creates and loads a new banner on each call.
     */
    private void updateBannerUI(boolean buyed) {
        if (buyed) {
            //hide ad
            adPanelMain.setVisibility(View.GONE);
            if ((heyzapBannerContainer != null) && (bannerAdView != null)) {
                heyzapBannerContainer.removeView(bannerAdView);
            }
        } else {
            //show ad
            adPanelMain.setVisibility(View.VISIBLE);
            videoActivity.updateMediaController(adPanelMain);
            bannerAdView = new BannerAdView(videoActivity);
            //setting
            HeyzapAds.BannerOptions options = bannerAdView.getBannerOptions();
            options.setAdmobBannerSize(HeyzapAds.CreativeSize.BANNER_320_50);
            //end setting
            bannerAdView.setBannerListener(new HeyzapAds.BannerListener() {
                @Override
                public void onAdClicked(BannerAdView bannerAdView) {
                }

                @Override
                public void onAdError(BannerAdView bannerAdView, HeyzapAds.BannerError bannerError) {
                    updateDefaultBannerVisibility(true);
                }

                @Override
                public void onAdLoaded(BannerAdView bannerAdView) {
                    updateDefaultBannerVisibility(false);
                }
            });
            heyzapBannerContainer.addView(bannerAdView);
            heyzapBannerContainer.setVisibility(View.VISIBLE);
            bannerAdView.load();
        }
    }

    /**
     * The null check covers banner callbacks that arrive after clear() has dropped the button.
     */
    private void updateDefaultBannerVisibility(boolean visibility) {

        if (defaultButton != null) {
            defaultButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    private void replayButtonPressed() {

        videoActivity.prepareVideo(false);
    }

    private void getAllButtonPressed() {

        videoActivity.showSubscription();
    }

    private void watchNextButtonPressed() {

        videoActivity.shift();
        videoActivity.prepareVideo(false);
    }

    private void defaultButtonPressed() {

        // Opens the fixed store page in DEFAULT_BANNER_URI with whatever app handles ACTION_VIEW.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DEFAULT_BANNER_URI));
        videoActivity.startActivity(browserIntent);
    }

    private void closeBannerButtonPressed() {

        // The close control on the banner starts a purchase of the current episode rather than
        // only dismissing the banner.
        videoActivity.buyCurrentSerie();
    }

    /**
     * Decodes the close-button drawable to read its pixel size, then pins the button to the
     * top-end corner. The top margin is half the height and the right margin half the width; for
     * example, a 60×40 image gives a top margin of 20 and a right margin of 30.
     */
    private FrameLayout.LayoutParams getLayoutParamsCloseBannerButton() {

        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        // With inJustDecodeBounds false the whole bitmap is decoded, not just its bounds; outWidth
        // and outHeight are filled in either way.
        dimensions.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(videoActivity.getResources(),
                R.drawable.btn_close_banner, dimensions);
        int width = dimensions.outWidth;
        int height = dimensions.outHeight;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.END;
        params.setMargins(0, height / 2, width / 2, 0);
        return params;
    }


}
