/*
 * Shows one episode as a card: a swipeable pager of screenshots with arrow buttons, a title and
 * number, and a row of action buttons. The action buttons are inflated from ViewStubs only when
 * first needed. Which buttons appear depends on two things: whether a bought product is found (the
 * episode's own, then its parent package, the main article, then an active subscription), and the
 * movie's download state. Most actions leave the view as broadcasts (buy popup, subscription
 * screen, start or stop a download) or by starting VideoActivity. A download first fetches a
 * stream URL over JSON-RPC on a background thread; the callbacks here update the Movie table
 * through the content resolver. Build it with the three-argument constructor before calling
 * setSection or setArticleItem, because both use views found there.
 */
package com.pelvevan.kikoriki.cells;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.activities.videoplayer.VideoActivity;
import com.pelvevan.kikoriki.adapters.ScreenPagerAdapter;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.MovieItem;
import com.pelvevan.kikoriki.providers.items.ProductItem;
import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.kikoriki.utils.HeyzapUtils;
import com.pelvevan.kikoriki.utils.Section;
import com.pelvevan.kikoriki.utils.SmesharikiUtils;
import com.pelvevan.vod_engine.jsonrpc.BaseJsonRpcMethod;
import com.pelvevan.vod_engine.jsonrpc.JsonRpcAdapter;
import com.pelvevan.vod_engine.jsonrpc.JsonRpcListener;
import com.pelvevan.vod_engine.jsonrpc.RpcError;
import com.pelvevan.vod_engine.jsonrpc.StreamUrlJsonRpcMethod;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;

/**
 * Registers itself as the pager's page-change listener, to keep the current index and arrow states
 * in step, and as the listener for its own stream-URL JSON-RPC requests.
 */
public class BigCell extends FrameLayout implements ViewPager.OnPageChangeListener, JsonRpcListener {

    private static final String TAG = "BigCell";

    /**
     * The episode shown; replaced by setArticleItem and updateUI. Most handlers dereference it
     * without a null check, so it must be set before any button can be pressed.
     */
    private ArticleItem articleItem;

    /**
     * Chooses the pager background colour and the title text source, and decides whether an
     * unbought download or preview opens the subscription screen.
     */
    private Section section;

    private ViewPager screenPager;
    private ScreenPagerAdapter screenPagerAdapter;

    /**
     * Each stub is inflated at most once by its init method. The matching button field turning
     * non-null marks that it was inflated, since inflating the same stub a second time is not
     * allowed.
     */
    private ViewStub buyStub;
    private ViewStub watchStub;
    private ViewStub downloadStub;
    private ViewStub progressStub;
    private ViewStub prosmotrStub;

    private TextView titleSerieTextView;
    private TextView numberSerieTextView;

    private FrameLayout backgroundScreenPager;

    private Button buyButton;
    private Button watchButton;
    private Button downloadButton;
    private ImageButton prosmotrButton;
    private FrameLayout progressBarContainer;
    private ProgressBar progressBar;

    private FrameLayout leftArrowContainer;
    private FrameLayout rightArrowContainer;

    private ImageView leftArrowImage;
    private ImageView rightArrowImage;

    /**
     * Index of the screenshot shown, kept by onPageSelected and changeCurrentPosition and reset to
     * 0 by initScreenPager.
     */
    private int currentItem;

    /**
     * Only passed on, to the buy-popup broadcast and the VideoActivity bundle.
     */
    private int alphabetSize;

    /**
     * Set by updateButtons: true only for a bought or free episode whose movie is downloading. It
     * keeps its old value when the movie matches none of the three states checked there.
     */
    private boolean downloading;

    /**
     * Finds no views, so every method that touches a view field needs the three-argument
     * constructor instead.
     */
    public BigCell(Context context) {
        super(context);
    }

    /**
     * Attaches the inflated layout to this frame, so the lookups in initViews find the ids inside
     * it. The layout must contain all of them.
     */
    public BigCell(Context context, LayoutInflater layoutInflater, int resource) {
        super(context);
        layoutInflater.inflate(resource, this, true);

        initViews();
    }

    /**
     * Recolours the background at once but does not refresh the title, which keeps the previous
     * section's choice until setArticleItem runs again.
     */
    public void setSection(Section section) {
        this.section = section;

        updateBackgroundScreenPager();
    }

    /**
     * For a new episode: builds a fresh adapter from its images, then refreshes texts, buttons and
     * arrows. updateUI is the lighter path for a purchase or download state change.
     */
    public void setArticleItem(ArticleItem articleItem) {
        this.articleItem = articleItem;

        initScreenPager();

        update();
    }

    public void setAlphabetSize(int alphabetSize) {
        this.alphabetSize = alphabetSize;
    }

    /**
     * Refreshes only the buttons, for example after a purchase or a finished download; the pager
     * and texts are left as they were.
     */
    public void updateUI(ArticleItem articleItem) {
        this.articleItem = articleItem;

        updateButtons();
    }

    /**
     * Ignores progress for other episodes. It does nothing until updateButtons has inflated the
     * progress container in the downloading state. The long is narrowed to int; the bar's range
     * comes from the layout.
     */
    public void updateProgress(int episodeId, long progress) {
        if (articleItem != null && articleItem.getArticleId() == episodeId) {
            if (progressBarContainer != null) {
                // The bar lives inside the progress stub's layout, so it can only be found after
                // initProgressContainer has inflated that stub.
                initProgress();

                progressBar.setProgress((int) progress);
            }
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Each finder below checks its field for null first, so listeners and layout params are
     * applied once per view.
     */
    private void initViews() {
        initStubs();
        initContainers();
        initImages();
        initTextViews();
    }

    private void initStubs() {
        buyStub = (ViewStub) findViewById(R.id.buyStubId);
        watchStub = (ViewStub) findViewById(R.id.watchStubId);
        downloadStub = (ViewStub) findViewById(R.id.downloadStubId);
        progressStub = (ViewStub) findViewById(R.id.progressStubId);
        prosmotrStub = (ViewStub) findViewById(R.id.prosmotrStubId);
    }

    /**
     * The whole arrow container takes the click, not just the arrow image; changeCurrentPosition
     * clamps the step, so taps at an edge leave the page unchanged.
     */
    private void initContainers() {
        if (backgroundScreenPager == null) {
            backgroundScreenPager = (FrameLayout) findViewById(R.id.backgroundScreenPagerId);
        }
        if (leftArrowContainer == null) {
            leftArrowContainer = (FrameLayout) findViewById(R.id.leftArrowContainerId);

            leftArrowContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    leftScreenButtonPressed();
                }
            });
        }
        if (rightArrowContainer == null) {
            rightArrowContainer = (FrameLayout) findViewById(R.id.rightArrowContainerId);

            rightArrowContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightScreenButtonPressed();
                }
            });
        }
    }

    /**
     * The layout parameters set here replace those from XML; they are computed from the arrow
     * drawable widths in the getters at the end of the class.
     */
    private void initImages() {
        if (leftArrowImage == null) {
            leftArrowImage = (ImageView) findViewById(R.id.leftArrowImageId);
            leftArrowImage.setLayoutParams(getLayoutParamsLeftArrowImage());
        }
        if (rightArrowImage == null) {
            rightArrowImage = (ImageView) findViewById(R.id.rightArrowImageId);
            rightArrowImage.setLayoutParams(getLayoutParamsRightArrowImage());
        }
    }

    private void initTextViews() {
        if (titleSerieTextView == null) {
            titleSerieTextView = (TextView) findViewById(R.id.serieTitleTextViewId);
            titleSerieTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());
        }
        if (numberSerieTextView == null) {
            numberSerieTextView = (TextView) findViewById(R.id.numberTextViewId);
            numberSerieTextView.setTypeface(FontStorage.getInstance().getRotondaC());
        }
    }

    /**
     * addOnPageChangeListener runs on every call; clearScreensPager is what removes it. After
     * clearScreensPager, the pager is looked up again by id here.
     */
    private void initScreenPager() {
        screenPagerAdapter = new ScreenPagerAdapter(getContext(), articleItem.getImageItems());
        // A new adapter puts the pager on its first page.
        currentItem = 0;

        if (screenPager == null) {
            screenPager = (ViewPager) findViewById(R.id.screesPagerId);
        }
        screenPager.addOnPageChangeListener(this);
        screenPager.setAdapter(screenPagerAdapter);
    }

    /**
     * Detaches the adapter and listener and drops both references. A later setArticleItem rebuilds
     * them.
     */
    public void clearScreensPager() {
        screenPagerAdapter = null;

        if (screenPager != null) {
            screenPager.removeOnPageChangeListener(this);
            screenPager.setAdapter(null);
            screenPager = null;
        }
    }

    /**
     * Only a broadcast; a receiver elsewhere shows the purchase popup for this episode id.
     */
    private void buyButtonPressed() {
        Intent intent = new Intent();
        intent.setAction("show_big_popup_fragment");
        intent.putExtra("alphabet_size", alphabetSize);
        intent.putExtra("serie_article_id", articleItem.getArticleId());
        getContext().sendBroadcast(intent);
    }

    private void watchButtonPressed() {
        startVideoActivity();
    }

    /**
     * Offline shows an error dialog; on a mobile network the user must confirm first; otherwise
     * the download starts straight away.
     */
    private void downloadButtonPressed() {
        if (Utils.getInstance().checkInternetConnection()) {
            if (Utils.getInstance().isMobile()) {
                showMobileWarningDownloadDialog();
            } else {
                downloadMovie();
            }
        } else {
            Utils.getInstance().dialogShow(getContext(), R.string.app_name, R.string.offline_error, R.string.ok);
        }
    }

    /**
     * Acts only when online and the movie is already downloaded. The dialog cannot be dismissed by
     * back or an outside tap, only by its two buttons.
     */
    private void showRedownloadAlertDialog() {
        if (!Utils.getInstance().checkInternetConnection()) {
            Utils.getInstance().dialogShow(getContext(), R.string.app_name, R.string.offline_error, R.string.ok);
            return;
        }

        final MovieItem movieItem = articleItem.getMovieItem();
        if (movieItem == null || !movieItem.isDownloaded()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setMessage(R.string.bigcell_redownload)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        redownloadMovie(movieItem);
                    }
                });

        builder.show();
    }

    private void showMobileWarningDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(R.string.warning_download)
                .setCancelable(false)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        downloadMovie();
                    }
                });

        builder.show();
    }

    /**
     * Deletes the old file and logs whether that worked, then resets the row to not downloaded
     * (which also clears the stored path) before requesting the stream URL again.
     */
    private void redownloadMovie(MovieItem movieItem) {
        if (movieItem != null) {
            String moviePath = movieItem.getPath();
            File movieFile = new File(moviePath);
            if (movieFile.exists()) {
                boolean deleted = movieFile.delete();
                Logger.w(TAG, "delete movie for long click: " + deleted);
            }

            updateMovieStatus(Movie.MovieStatus.MOVIE_STATUS_NOT_DOWNLOADED);
        }

        downloadMovie();
    }

    /**
     * Looks for a bought product in the order: episode, parent package, main article, active
     * subscription. The first bought one wins; for example, an unbought episode inside a bought
     * package sends the package's verify key. A null article gives package id -1 for the cache
     * lookup.
     */
    private void downloadMovie() {
        ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();
        if (productItem == null || productItem.isNotBuyed()) {  // check the package purchase
            int packageId = articleItem == null ? -1 : articleItem.getParentArticleId();
            ArticleItem packageArticle = CacheUtils.getInstance().getArticleById(packageId);
            productItem = packageArticle == null ? null : packageArticle.getProductItem();
            if (productItem == null || productItem.isNotBuyed()) {  // check the main article purchase
                ArticleItem mainArticle = CacheUtils.getInstance().getMainArticleItem();
                productItem = mainArticle == null ? null: mainArticle.getProductItem();
                if (productItem == null || productItem.isNotBuyed()) {  // check the active subscription
                    ArticleItem subscription = CacheUtils.getInstance().getActiveSubscription();
                    productItem = subscription == null ? null : subscription.getProductItem();
                }
            }
        }
        // Only the alphabets section requires a purchase. In other sections the download starts
        // even with no bought product, passing a null or unbought product to startDownloadEpisode.
        if ((productItem == null || productItem.isNotBuyed()) && Section.isAlphabets(section)) {
            startSubscription();
        } else {
            startDownloadEpisode(productItem);
        }
    }

    /**
     * Checks in a different order from downloadMovie: the main article and the subscription come
     * first, so that the alphabets section can send the user to the subscription screen before the
     * connection is checked.
     */
    private void prosmotrButtonPressed() {
        ArticleItem mainArticle = CacheUtils.getInstance().getMainArticleItem();
        ProductItem productItem = mainArticle == null ? null: mainArticle.getProductItem();
        if (productItem == null || productItem.isNotBuyed()) {  // check the active subscription
            ArticleItem subscription = CacheUtils.getInstance().getActiveSubscription();
            productItem = subscription == null ? null : subscription.getProductItem();
        }
        if ((productItem == null || productItem.isNotBuyed()) && Section.isAlphabets(section)) {
            startSubscription();
            return;
        }
        if (Utils.getInstance().checkInternetConnection()) {
            boolean isFree = articleItem != null && articleItem.isFree();
            // Only now are the single episode and its package considered. Package id is read
            // before productItem is overwritten, and is -1 when there is no article.
            if (productItem == null || productItem.isNotBuyed()) { // check single purchase
                int packageId = articleItem == null ? -1 : articleItem.getParentArticleId();
                productItem = articleItem == null ? null : articleItem.getProductItem();
                if (productItem == null || productItem.isNotBuyed()) {  // check the package purchase
                    ArticleItem packageArticle = CacheUtils.getInstance().getArticleById(packageId);
                    productItem = packageArticle == null ? null : packageArticle.getProductItem();
                }
            }
            // && binds tighter than ||, so a free episode plays even when no product is bought.
            if (productItem != null && productItem.isBuyed() || isFree) {
                startVideoActivity();
            } else {
                // The listener is replaced on the shared HeyzapUtils instance before show(), so
                // when the ad hides, it is this cell's episode that starts.
                HeyzapUtils.getInstance().setHeyzapUtilsListener(new HeyzapUtils.HeyzapUtilsListener() {
                    @Override
                    public void hide() {
                        startVideoActivity();
                    }
                });
                HeyzapUtils.getInstance().show();
            }
        } else {
            Utils.getInstance().dialogShow(getContext(), R.string.app_name, R.string.offline_error, R.string.ok);
        }
    }

    private void leftScreenButtonPressed() {
        changeCurrentPosition(false);
    }

    private void rightScreenButtonPressed() {
        changeCurrentPosition(true);
    }

    private void showCancelDownloadSerieDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.bigcell_cancel_download)
                .setCancelable(false)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancelDownloadMovie();
                    }
                }).show();
    }

    /**
     * The episode's article id doubles as the download id that the download receiver keys on.
     */
    private void cancelDownloadMovie() {
        Intent intent = new Intent();
        intent.setAction("stop_download_action");
        intent.putExtra("download_id", articleItem.getArticleId());
        getContext().sendBroadcast(intent);
    }

    private void startSubscription() {
        Intent intent = new Intent();
        intent.setAction("show_subscription_fragment");
        getContext().sendBroadcast(intent);
    }

    /**
     * The database row is marked downloading before the request, so the next updateButtons shows
     * the progress state. The thread reads articleItem when it runs, and it needs a movie item
     * with a movie, for its version. The key is null when no product was found.
     */
    private void startDownloadEpisode(final ProductItem productItem) {
        updateMovieStatus(Movie.MovieStatus.MOVIE_STATUS_DOWNLOADING);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // itemId is sent as a string; success reads it back from the request's params to
                // know which episode the reply belongs to.
                new JsonRpcAdapter(BigCell.this)
                        .withValue("itemId", String.valueOf(articleItem.getArticleId()))
                        .withValue("contentName", "movie")
                        .withValue("contentVersion", articleItem.getMovieItem().getMovie().getVersion())
                        .withValue("protocol", "http")
                        .withValue("key", productItem == null ? null : productItem.getVerifyKey())
                        .withValue("test", Utils.getInstance().getSettings().isTest())
                        .withValue("serviceId", Utils.getInstance().getSettings().getServiceId())
                        .withValue("displayWidth", Utils.getInstance().getWidth())
                        .withValue("displayHeight", Utils.getInstance().getHeight())
                        .getUrlForStreaming().post();
            }
        });
        thread.start();

        // Show rich media on the UI thread after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SmesharikiUtils.showRichMedia();
            }
        }, 5000);
    }

    /**
     * getContext must be an Activity for the cast. Extras travel nested in one Bundle under
     * "bundle", and the result comes back to that activity's onActivityResult with request code
     * 15.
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
     * Broadcasts only for a JSON object with a non-empty string "url". Any other reply returns
     * without a broadcast.
     */
    private void startDownloadMovie(JsonElement jsonElement, int articleId) {
        String url = null;
        if (jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonPrimitive jsonPrimitive = jsonObject.has("url") ? jsonObject.getAsJsonPrimitive("url") : null;
            if (jsonPrimitive != null && jsonPrimitive.isString()) {
                url = jsonPrimitive.getAsString();
            }
            if (url == null || url.isEmpty()) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("start_download_action");
            intent.putExtra("download_id", articleId);
            intent.putExtra("download_url", url);

            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Keeps the index within 0 to count - 1. With 3 images lastItem is 2: next from 2 stays 2, and
     * previous from 0 stays 0. setCurrentItem then fires onPageSelected, which updates the arrows.
     */
    private void changeCurrentPosition(boolean isShowNext) {
        int lastItem = screenPagerAdapter.getCount() - 1;
        if (!isShowNext) {
            if (currentItem > 0) {
                --currentItem;
            }
        } else {
            if (isShowNext && currentItem < lastItem) {
                ++currentItem;
            }
        }
        screenPager.setCurrentItem(currentItem);
    }

    /**
     * The mults section gets the video colour; every other section gets the alphabet colour.
     */
    private void updateBackgroundScreenPager() {
        int backgroundResource = Section.isMults(section) ? R.color.video_bg_color : R.color.alphabet_bg_color;

        backgroundScreenPager.setBackgroundColor(getResources().getColor(backgroundResource));
    }

    /**
     * The arrows are reset to position 0 because the new adapter has just put the pager on its
     * first page.
     */
    private void update() {
        updateTextViews();
        updateButtons();
        updateArrowImages(0);
    }

    /**
     * The mults section shows the title; other sections show the description. The number goes
     * through String.valueOf because setText with an int would be looked up as a string resource
     * id.
     */
    private void updateTextViews() {
        titleSerieTextView.setText(Section.isMults(section) ? articleItem.getTitle() : articleItem.getArticleDescription());

        numberSerieTextView.setText(String.valueOf(articleItem.getNumber()));
    }

    /**
     * The price label is built from the episode's own product before productItem is reassigned by
     * the wider purchase checks. The visible views then follow this table: not bought and not
     * free, or bought with no movie item, shows buy and preview; downloaded shows only watch;
     * downloading shows preview and progress; not downloaded shows download and preview.
     */
    private void updateButtons() {
        ProductItem productItem = articleItem.getProductItem();

        String price = null;
        String priceMicros = null;
        String currencyCode = null;
        if (productItem != null) {
            price = productItem.getInappPriceText();
            currencyCode = productItem.getCurrencyCode();
            priceMicros = productItem.getInappPrice();
        }
        // Preferred order: store price text, then a price computed from micros and currency, then
        // the plain label with no price. For example, text "1.99" gives the buy_serie_price format
        // filled with "1.99".
        if (price == null) {
            if (priceMicros == null) {
                price = getResources().getString(R.string.buy_serie);
            } else {
                price = String.format(getResources().getString(R.string.buy_serie_price), Utils.getInstance().getPrice(priceMicros, currencyCode));
            }
        } else {
            price = String.format(getResources().getString(R.string.buy_serie_price), price);
        }

        // Single purchase not bought: look for a wider purchase
        if (productItem == null || productItem.isNotBuyed()) {  // check the package purchase
            int packageId = articleItem.getParentArticleId();
            ArticleItem article = CacheUtils.getInstance().getArticleById(packageId);
            productItem = article == null ? null : article.getProductItem();
            if (productItem == null || productItem.isNotBuyed()) {  // check the main article purchase
                ArticleItem mainArticle = CacheUtils.getInstance().getMainArticleItem();
                productItem = mainArticle == null ? null: mainArticle.getProductItem();
                if (productItem == null || productItem.isNotBuyed()) {  // check the active subscription
                    ArticleItem subscription = CacheUtils.getInstance().getActiveSubscription();
                    productItem = subscription == null ? null : subscription.getProductItem();
                }
            }
        }

        // && binds before ||, so this reads (bought) or free.
        if (productItem != null && productItem.isBuyed() || articleItem.isFree()) {
            MovieItem movieItem = articleItem.getMovieItem();
            if (movieItem == null) {
                initBuyButton();
                initProsmotrButton();

                buyButton.setText(price);

                buyButton.setVisibility(View.VISIBLE);
                prosmotrButton.setVisibility(View.VISIBLE);

                // hideProgress resets the bar to 0 rather than hiding it; the container is hidden
                // separately by hideProgressContainer.
                hideProgress();
                hideWatchButton();
                hideDownloadButton();
                hideProgressContainer();

                downloading = false;
            } else {
                if (movieItem.isDownloaded()) {
                    initWatchButton();

                    watchButton.setVisibility(View.VISIBLE);

                    hideProgress();
                    hideBuyButton();
                    hideProsmotrButton();
                    hideDownloadButton();
                    hideProgressContainer();

                    downloading = false;
                } else {
                    // In this branch the bar keeps its value, so progress from updateProgress
                    // stays visible while the download runs.
                    if (movieItem.isDownloading()) {
                        initProsmotrButton();
                        initProgressContainer();

                        prosmotrButton.setVisibility(View.VISIBLE);
                        progressBarContainer.setVisibility(View.VISIBLE);

                        hideBuyButton();
                        hideWatchButton();
                        hideDownloadButton();

                        downloading = true;
                    } else if (movieItem.isNotDownload()) {
                        initProsmotrButton();
                        initDownloadButton();

                        downloadButton.setVisibility(View.VISIBLE);
                        prosmotrButton.setVisibility(View.VISIBLE);

                        hideProgress();
                        hideBuyButton();
                        hideWatchButton();
                        hideProgressContainer();

                        downloading = false;
                    }
                }
            }
        } else {
            initBuyButton();
            initProsmotrButton();

            buyButton.setText(price);

            buyButton.setVisibility(View.VISIBLE);
            prosmotrButton.setVisibility(View.VISIBLE);

            hideProgress();
            hideWatchButton();
            hideDownloadButton();
            hideProgressContainer();

            downloading = false;
        }
    }

    /**
     * Inflating once and attaching the click listener once means repeated updateButtons calls only
     * toggle visibility.
     */
    private void initBuyButton() {
        if (buyButton == null) {
            buyStub.inflate();

            buyButton = (Button) findViewById(R.id.buySerieButtonId);
            buyButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
            buyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyButtonPressed();
                }
            });
        }
    }

    private void hideBuyButton() {
        if (buyButton != null) {
            buyButton.setVisibility(View.GONE);
        }
    }

    /**
     * A long press offers a redownload; returning true consumes it, so a normal click does not
     * also start the video.
     */
    private void initWatchButton() {
        if (watchButton == null) {
            watchStub.inflate();

            watchButton = (Button) findViewById(R.id.watchSerieButtonId);
            watchButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
            watchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    watchButtonPressed();
                }
            });
            watchButton.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showRedownloadAlertDialog();
                    return true;
                }
            });
        }
    }

    private void hideWatchButton() {
        if (watchButton != null) {
            watchButton.setVisibility(View.GONE);
        }
    }

    private void initDownloadButton() {
        if (downloadButton == null) {
            downloadStub.inflate();

            downloadButton = (Button) findViewById(R.id.downloadSerieButtonId);
            downloadButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
            downloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadButtonPressed();
                }
            });
        }
    }

    private void hideDownloadButton() {
        if (downloadButton != null) {
            downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping anywhere on the progress container asks whether to cancel the running download.
     */
    private void initProgressContainer() {
        if (progressBarContainer == null) {
            progressStub.inflate();

            progressBarContainer = (FrameLayout) findViewById(R.id.progressContainerId);
            progressBarContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelDownloadSerieDialog();
                }
            });
        }
    }

    private void hideProgressContainer() {
        if (progressBarContainer != null) {
            progressBarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The bar height comes from the fill drawable, so the bar matches its image; the parent must
     * be a FrameLayout for these params.
     */
    private void initProgress() {
        if (progressBar == null) {
            progressBar = (ProgressBar) findViewById(R.id.progressBarId);
            progressBar.setLayoutParams(getLayoutParamsProgressBar());
        }
    }

    /**
     * The hide helpers only touch views already inflated, so calling them before the first inflate
     * is harmless.
     */
    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    private void initProsmotrButton() {
        if (prosmotrButton == null) {
            prosmotrStub.inflate();

            prosmotrButton = (ImageButton) findViewById(R.id.prosmotrButtonId);
            prosmotrButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    prosmotrButtonPressed();
                }
            });
        }
    }

    private void hideProsmotrButton() {
        if (prosmotrButton != null) {
            prosmotrButton.setVisibility(View.GONE);
        }
    }

    /**
     * With 3 images: position 0 disables the left arrow; position 2 gives 3 < 3 false and disables
     * the right arrow. With 1 image both are disabled. Disabled arrows are drawn at half opacity.
     */
    private void updateArrowImages(int position) {
        int count = screenPagerAdapter.getCount();
        boolean isLeftEdge = false;
        boolean isRightEdge = false;
        if (position == 0) {
            isLeftEdge = true;
        }
        if (position + 1 < count) {
            isRightEdge = false;
        } else {
            isRightEdge = true;
        }
        if (count <= 0) {
            isRightEdge = true;
        }
        leftArrowImage.setEnabled(!isLeftEdge);
        rightArrowImage.setEnabled(!isRightEdge);

        leftArrowImage.setAlpha(isLeftEdge ? 0.5f : 1.0f);
        rightArrowImage.setAlpha(isRightEdge ? 0.5f : 1.0f);
    }

    /**
     * Stores the enum's ordinal, so reordering Movie.MovieStatus constants would change the
     * meaning of rows already saved. Every call also clears the stored path. The row is chosen by
     * this cell's current article id.
     */
    private void updateMovieStatus(Movie.MovieStatus movieStatus) {
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("path");
        contentValues.put("status", movieStatus.ordinal());

        String where = "article_id = " + articleItem.getArticleId();
        getContext().getContentResolver().update(Movie.CONTENT_URI, contentValues, where, null);
    }

    /**
     * The only request type handled is the stream URL; replies to other methods are only logged.
     */
    @Override
    public void success(BaseJsonRpcMethod jsonRpcMethod, JsonElement jsonElement) {
        Logger.e(TAG, "success: " + jsonRpcMethod);

        if (jsonRpcMethod instanceof StreamUrlJsonRpcMethod) {
            // The reply is for the episode the request named, which this cell may no longer show.
            startDownloadMovie(jsonElement, jsonRpcMethod.getJsonRequest().optJSONObject("params").optInt("itemId"));
        }
    }

    /**
     * Resets the row so the download button returns on the next refresh. runOnUiThread lets the
     * toast appear whichever thread delivers this callback, and it requires the context to be an
     * Activity.
     */
    @Override
    public void error(BaseJsonRpcMethod jsonRpcMethod, RpcError rpcError) {
        Logger.e(TAG, "error: " + jsonRpcMethod);

        updateMovieStatus(Movie.MovieStatus.MOVIE_STATUS_NOT_DOWNLOADED);

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.getInstance().showToast(R.string.bigcell_download_error);
            }
        });
    }

    /**
     * Nothing to do on a plain request success; replies arrive through success.
     */
    @Override
    public void successRequest(int requestTag) {}

    /**
     * Same recovery as error: a failed transport resets the status and shows the same toast.
     */
    @Override
    public void errorRequest(int responseCode, RpcError response) {
        Logger.e(TAG, "requestError with response: " + response);

        updateMovieStatus(Movie.MovieStatus.MOVIE_STATUS_NOT_DOWNLOADED);

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.getInstance().showToast(R.string.bigcell_download_error);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * Fires for swipes and for setCurrentItem from the arrows alike, so currentItem always follows
     * the page actually shown.
     */
    @Override
    public void onPageSelected(int position) {
        currentItem = position;

        updateArrowImages(currentItem);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Decodes the whole drawable only to read outHeight, its height in pixels after density
     * scaling. The bar spans the full width and is centred at that height.
     */
    private LayoutParams getLayoutParamsProgressBar() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.fill_progress_bar, options);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, options.outHeight);
        layoutParams.gravity = Gravity.CENTER;

        return layoutParams;
    }

    /**
     * A negative left margin of half the drawable width pulls the arrow so that it straddles the
     * right edge of leftSideId. For example, a 60 px wide image gets a margin of -30.
     */
    private RelativeLayout.LayoutParams getLayoutParamsLeftArrowImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.btn_arrow_left_yellow, options);

        int margin = options.outWidth / 2;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftSideId);
        layoutParams.setMargins(-margin, 0, 0, 0);

        return layoutParams;
    }

    /**
     * Same half-width overlap, placed against the right edge of the screen container instead.
     */
    private RelativeLayout.LayoutParams getLayoutParamsRightArrowImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.btn_arrow_right_yellow, options);

        int margin = options.outWidth / 2;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.screenContainerId);
        layoutParams.setMargins(-margin, 0, 0, 0);

        return layoutParams;
    }

}
