/*
 * Shows a slide-down popup for one episode article: its first image, number, title and
 * description, plus buy, watch, preview and download controls chosen from what the user owns. The
 * episode and package ids and the section come from the arguments and are resolved through
 * CacheUtils each time they are needed. onResume registers a broadcast receiver (prices, purchase,
 * download progress) and a content observer on the Movie table, and onPause removes them; any
 * table change invalidates both cached articles and redraws. A download first marks the movie row
 * as downloading, then asks the JSON-RPC backend for a stream URL on a worker thread; success
 * broadcasts a start-download request with that URL, and either error callback resets the row and
 * shows a toast.
 */
package com.pelvevan.kikoriki.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.activities.videoplayer.VideoActivity;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.ImageItem;
import com.pelvevan.kikoriki.providers.items.MovieItem;
import com.pelvevan.kikoriki.providers.items.ProductItem;
import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.DownloadManager;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.kikoriki.utils.HeyzapUtils;
import com.pelvevan.kikoriki.utils.Section;
import com.pelvevan.vod_engine.jsonrpc.BaseJsonRpcMethod;
import com.pelvevan.vod_engine.jsonrpc.JsonRpcAdapter;
import com.pelvevan.vod_engine.jsonrpc.JsonRpcListener;
import com.pelvevan.vod_engine.jsonrpc.RpcError;
import com.pelvevan.vod_engine.jsonrpc.StreamUrlJsonRpcMethod;
import com.pelvevan.vod_engine.providers.VODObserver;
import com.pelvevan.vod_engine.purchase.PurchasesManager;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

/**
 * Implements OnBackButtonListener so Back closes the popup, VODObserverListener to redraw on Movie
 * table changes, and JsonRpcListener to receive the stream URL request's results.
 */
public class SmallPopupFragment extends CommonFragment implements OnBackButtonListener,
        VODObserver.VODObserverListener, JsonRpcListener {

    /**
     * Used as the log tag and passed to close() when the popup dismisses itself.
     */
    public static final String TAG = "SmallPopupFragment";

    /**
     * Argument keys written by newInstance and read back in onCreate; the two must stay in step.
     */
    private static final String ALPHABET_SIZE_KEY = "alphabet_size_key";
    private static final String SERIE_ARTICLE_ID = "serie_article_id";
    private static final String PACKAGE_ARTICLE_ID = "package_Article_id";
    private static final String SECTION_KEY = "section_key";
    /**
     * Length in milliseconds of both the enter and the exit slide animation.
     */
    private final static long SMALL_DURATION = 400;

    private ImageView screenImage;
    private Button getAllButton;
    private ImageButton closeButton;
    private ImageButton prosmotrButton;
    private ProgressBar progressBar;
    private Button buyPackageButton;
    private Button buySeriesButton;
    private RelativeLayout parentButtonsContainer;
    private FrameLayout progressContainer;
    private Button fakeBuyPackageButton;
    private Button fakeGetAllButton;
    private TextView numberTextView;
    private Button watchSerieButton;
    private TextView bigPopupTitleTextView;
    private TextView fakeBigPopupTitleTextView;
    private TextView buyDescriptionTextView;
    private TextView fakeBuyDescriptionTextView;
    private Button downloadSerieButton;
    private TextView serieTitleTextView;
    private TextView serieDescriptionTextView;

    /**
     * Cache ids of the shown episode and of its package; every lookup goes through
     * getSerieArticleItem and getPackageArticleItem, so the popup always reads the current cached
     * articles rather than holding copies.
     */
    private int serieArticleId;
    private int packageArticleId;

    /**
     * Created lazily by contentObserver() so that the same instance is registered and
     * unregistered.
     */
    private ContentObserver contentObserver;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Decides the image background colour; alphabetSize is only forwarded to the video screen.
     */
    private Section section;
    private int alphabetSize;

    /**
     * Stores everything in the arguments bundle rather than in fields, so the values are restored
     * by the framework when the fragment is recreated.
     */
    public static SmallPopupFragment newInstance(int serieArticleId, int packageArticleId,
                                                 Section section, int alphabetSize) {
        Bundle arg = new Bundle();
        arg.putInt(ALPHABET_SIZE_KEY, alphabetSize);
        arg.putInt(SERIE_ARTICLE_ID, serieArticleId);
        arg.putInt(PACKAGE_ARTICLE_ID, packageArticleId);
        arg.putSerializable(SECTION_KEY, section);
        SmallPopupFragment smallPopupFragment = new SmallPopupFragment();
        smallPopupFragment.setArguments(arg);
        return smallPopupFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the ids stay 0 and section stays null, and every later cache lookup
        // uses those values.
        Bundle arguments = getArguments();
        if (arguments != null) {
            alphabetSize = arguments.getInt(ALPHABET_SIZE_KEY);
            serieArticleId = arguments.getInt(SERIE_ARTICLE_ID);
            packageArticleId = arguments.getInt(PACKAGE_ARTICLE_ID);
            section = (Section) arguments.getSerializable(SECTION_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be found and wired before update() runs, because update writes straight into
        // them.
        View view = inflater.inflate(R.layout.small_popup, container, false);

        initViews(view);
        update();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 15 is the request code used by every video launch in this class; returning from playback
        // re-evaluates which buttons to show.
        if (requestCode == 15) {
            updateUIButtons();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Enter slides from one full screen height above down to its place, exit slides back up;
        // transit and nextAnim are ignored. With a 1920 px height the popup enters from y = -1920
        // to 0 over 400 ms.
        int heightWindow = Utils.getInstance().getHeight();
        TranslateAnimation anim = enter ? new TranslateAnimation(0, 0, -heightWindow, 0) :
                new TranslateAnimation(0, 0, 0, -heightWindow);
        anim.setDuration(SMALL_DURATION);
        return anim;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new receiver is made on each resume and removed in onPause, so broadcasts are only
        // handled while the popup is in the foreground.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SmallPopupFragment.this.onReceive(intent);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_prices");
        intentFilter.addAction("update_purchase");
        intentFilter.addAction("updateProgressAction");

        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        // Registered with descendants set to true, so changes under any Movie sub-URI also reach
        // onChange.
        getActivity().getContentResolver().registerContentObserver(Movie.CONTENT_URI, true, contentObserver());
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(broadcastReceiver);

        // Goes through contentObserver() so the exact instance registered in onResume is removed.
        getActivity().getContentResolver().unregisterContentObserver(contentObserver());
    }

    /**
     * Order matters only in that containers are set up first, since the close button's layout rule
     * refers to the buttons container in the inflated layout.
     */
    private void initViews(View view) {
        initContainers(view);
        initButtons(view);
        initTextViews(view);
        initImage(view);
        initProgressBar(view);
    }

    private void initContainers(View view) {
        FrameLayout backgroundView = (FrameLayout) view.findViewById(R.id.backgroundViewId);
        // Tapping the dimmed area around the popup dismisses it.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundViewPressed();
            }
        });

        FrameLayout backgroundTouchView = (FrameLayout) view.findViewById(R.id.backgroundTouchViewId);
        // This layer consumes every touch, so taps on the popup body never fall through to the
        // background view that closes the popup.
        backgroundTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        FrameLayout fakeBackgroundContainer = (FrameLayout) view.findViewById(R.id.fakeBackgroundContainerId);
        // Margins depend on the close button bitmap width, see
        // getLayoutParamsFakeBackgroundContainer.
        fakeBackgroundContainer.setLayoutParams(getLayoutParamsFakeBackgroundContainer());

        FrameLayout backgroundScreenImage = (FrameLayout) view.findViewById(R.id.backgroundScreenImageId);
        // Cartoon sections get the video background colour, every other section (including a null
        // section if Section.isMults accepts it) the alphabet colour.
        int backgroundId = Section.isMults(section) ? R.color.video_bg_color : R.color.alphabet_bg_color;
        backgroundScreenImage.setBackgroundColor(getResources().getColor(backgroundId));

        progressContainer = (FrameLayout) view.findViewById(R.id.progressContainerId);
        // Tapping the progress area while a download runs asks the downloader to stop it.
        progressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressContainerPressed();
            }
        });

        parentButtonsContainer = (RelativeLayout) view.findViewById(R.id.parentButtonsContainerId);
    }

    private void initButtons(View view) {
        getAllButton = (Button) view.findViewById(R.id.getAllButtonId);
        getAllButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        getAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAllButtonPressed();
            }
        });

        // The fake views only get fonts here; updateUIButtons hides them together with their real
        // counterparts so both stay in step.
        fakeGetAllButton = (Button) view.findViewById(R.id.fakeGetAllButtonId);

        closeButton = (ImageButton) view.findViewById(R.id.closeButtonId);
        closeButton.setLayoutParams(getLayoutParamsCloseButton());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButtonPressed();
            }
        });

        prosmotrButton = (ImageButton) view.findViewById(R.id.prosmotrButtonId);
        prosmotrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prosmotrButtonPressed();
            }
        });

        buySeriesButton = (Button) view.findViewById(R.id.buySerieButtonId);
        buySeriesButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        buySeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buySerieButtonPressed();
            }
        });

        Button fakeBuySerieButton = (Button) view.findViewById(R.id.fakeBuySerieButtonId);
        fakeBuySerieButton.setTypeface(FontStorage.getInstance().getRotondaCBold());

        buyPackageButton = (Button) view.findViewById(R.id.buyPackageButtonId);
        buyPackageButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        buyPackageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyPackageButtonPressed();
            }
        });

        fakeBuyPackageButton = (Button) view.findViewById(R.id.fakeBuyPackageButtonId);

        watchSerieButton = (Button) view.findViewById(R.id.watchSerieButtonId);
        watchSerieButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        watchSerieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watchSerieButtonPressed();
            }
        });

        downloadSerieButton = (Button) view.findViewById(R.id.downloadSerieButtonId);
        downloadSerieButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        downloadSerieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadSerieButtonPressed();
            }
        });
    }

    private void initTextViews(View view) {
        bigPopupTitleTextView = (TextView) view.findViewById(R.id.bigPopupTitleTextViewId);
        bigPopupTitleTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());

        fakeBigPopupTitleTextView = (TextView) view.findViewById(R.id.fakeBigPopupTitleTextViewId);
        fakeBigPopupTitleTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());

        buyDescriptionTextView = (TextView) view.findViewById(R.id.buyDescriptionTextViewId);
        buyDescriptionTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());

        fakeBuyDescriptionTextView = (TextView) view.findViewById(R.id.fakeBuyDescriptionTextViewId);
        fakeBuyDescriptionTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());

        // An empty description string in the resources hides both the real and the fake
        // description views for this view's life.
        String buyDescription = getString(R.string.bigpopup_buydescription_text);

        if (buyDescription == null || buyDescription.isEmpty()) {
            buyDescriptionTextView.setVisibility(View.GONE);
            fakeBuyDescriptionTextView.setVisibility(View.GONE);
        }

        serieTitleTextView = (TextView) view.findViewById(R.id.serieTitleTextViewId);
        serieTitleTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());

        serieDescriptionTextView = (TextView) view.findViewById(R.id.serieDescriptionTextViewId);
        // Description and number use the regular font, every other text here the bold one.
        serieDescriptionTextView.setTypeface(FontStorage.getInstance().getRotondaC());

        numberTextView = (TextView) view.findViewById(R.id.numberTextViewId);
        numberTextView.setTypeface(FontStorage.getInstance().getRotondaC());
    }

    private void initImage(View view) {
        screenImage = (ImageView) view.findViewById(R.id.screenImageId);
    }

    private void initProgressBar(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarId);
        progressBar.setLayoutParams(getLayoutParamsProgressBar());
    }

    private void update() {
        updateButtons();
        updateTextViews();
        updateImage();
    }

    private void updateButtons() {
        updateUIButtons();
        updateButtonsTexts();
    }

    /**
     * Decides visibility from ownership. The product checked for the episode is the first bought
     * one in the order main article, active subscription, package, else the episode's own product.
     * Owning the main article or subscription hides the whole button block. Otherwise a bought or
     * free episode shows controls by download state, and a not bought one shows preview and buy.
     * Example: main and subscription missing, package bought: productItem is the package product,
     * isBuyed is true, so buying is hidden and download state decides the rest.
     */
    private void updateUIButtons() {
        ArticleItem serieArticleItem = getSerieArticleItem();
        ArticleItem packageArticleItem = getPackageArticleItem();
        ArticleItem mainArticleItem = CacheUtils.getInstance().getMainArticleItem();
        ArticleItem subscriptionItem = CacheUtils.getInstance().getActiveSubscription();

        ProductItem productItem = null;
        boolean isBoughtAll = false;

        // A null main article, a null product or a not bought product all count as not owned, so
        // the subscription is checked next.
        if (mainArticleItem == null ? true : mainArticleItem.getProductItem() == null
                || mainArticleItem.getProductItem().isNotBuyed()) {
            if (subscriptionItem == null ? true : subscriptionItem.getProductItem() == null ||
                    subscriptionItem.getProductItem().isNotBuyed()) {
                ProductItem packageProductItem = packageArticleItem.getProductItem();
                if (packageProductItem == null ? true : packageProductItem.isNotBuyed()) {
                    productItem = serieArticleItem.getProductItem();
                } else {
                    productItem = packageProductItem;
                }
            } else {
                isBoughtAll = true;
                productItem = subscriptionItem.getProductItem();
            }
        } else {
            isBoughtAll = true;
            productItem = mainArticleItem.getProductItem();
        }

        boolean isBuyed = productItem != null && productItem.isBuyed();
        final boolean isFree = serieArticleItem.isFree();

        if (isBoughtAll) {
            parentButtonsContainer.setVisibility(View.GONE);
        } else {
            parentButtonsContainer.setVisibility(View.VISIBLE);

            // Episode is playable; the buy controls and the title go away and the movie's download
            // state picks the action.
            if (isBuyed || isFree) {
                buySeriesButton.setVisibility(View.GONE);
                bigPopupTitleTextView.setVisibility(View.GONE);
                fakeBigPopupTitleTextView.setVisibility(View.GONE);

                MovieItem movieItem = serieArticleItem.getMovieItem();
                // No movie record means nothing can be played or downloaded, so every action is
                // hidden.
                if (movieItem == null) {
                    prosmotrButton.setVisibility(View.GONE);

                    watchSerieButton.setVisibility(View.GONE);
                    downloadSerieButton.setVisibility(View.GONE);

                    progressContainer.setVisibility(View.GONE);
                } else {
                    boolean isDownloaded = movieItem.isDownloaded();
                    boolean isDownloading = movieItem.isDownloading();
                    boolean isNotDownload = movieItem.isNotDownload();

                    // Exactly one branch applies per state; if the movie reports none of the three
                    // states, the previous visibility is left unchanged. Progress is reset to 0
                    // when leaving the downloading state so a later download starts from empty.
                    if (isDownloaded) {
                        prosmotrButton.setVisibility(View.GONE);
                        watchSerieButton.setVisibility(View.VISIBLE);
                        downloadSerieButton.setVisibility(View.GONE);
                        progressContainer.setVisibility(View.GONE);
                        progressBar.setProgress(0);
                    } else if (isDownloading) {
                        prosmotrButton.setVisibility(View.VISIBLE);
                        watchSerieButton.setVisibility(View.GONE);
                        downloadSerieButton.setVisibility(View.GONE);
                        progressContainer.setVisibility(View.VISIBLE);
                    } else if (isNotDownload) {
                        prosmotrButton.setVisibility(View.VISIBLE);
                        watchSerieButton.setVisibility(View.GONE);
                        downloadSerieButton.setVisibility(View.VISIBLE);
                        progressContainer.setVisibility(View.GONE);
                        progressBar.setProgress(0);
                    }
                }
            } else {
                prosmotrButton.setVisibility(View.VISIBLE);
                buySeriesButton.setVisibility(View.VISIBLE);
                watchSerieButton.setVisibility(View.GONE);
                downloadSerieButton.setVisibility(View.GONE);
                progressContainer.setVisibility(View.GONE);
            }

            // Resolves the first bought product among package, main article and subscription; any
            // of them, or a free package, hides the package purchase buttons.
            ProductItem packageProductItem = packageArticleItem.getProductItem() == null ? null :
                    packageArticleItem.getProductItem().isNotBuyed() ? null : packageArticleItem.getProductItem();

            if (packageProductItem == null) {
                ProductItem mainProductItem = mainArticleItem == null ? null : mainArticleItem.getProductItem() == null ?
                        null : mainArticleItem.getProductItem().isNotBuyed() ? null : mainArticleItem.getProductItem();

                if (mainProductItem == null) {
                    packageProductItem = subscriptionItem == null ? null : subscriptionItem.getProductItem() == null ?
                            null : subscriptionItem.getProductItem().isNotBuyed() ? null : subscriptionItem.getProductItem();
                } else {
                    packageProductItem = mainProductItem;
                }
            }

            isBuyed = packageProductItem != null && packageProductItem.isBuyed();

            // Visibility here only ever goes to GONE; nothing in this class sets these buttons
            // visible again while the view lives.
            if (isBuyed || packageArticleItem.isFree()) {
                buyPackageButton.setVisibility(View.GONE);
                fakeBuyPackageButton.setVisibility(View.GONE);
            }

            // A bought main article or, failing that, a bought subscription hides the
            // buy-everything button and its description.
            ProductItem mainProductItem = mainArticleItem == null ? null : mainArticleItem.getProductItem() == null ? null :
                    mainArticleItem.getProductItem().isNotBuyed() ? null : mainArticleItem.getProductItem();

            if (mainProductItem == null) {
                mainProductItem = subscriptionItem == null ? null : subscriptionItem.getProductItem() == null ? null :
                        subscriptionItem.getProductItem().isNotBuyed() ? null : subscriptionItem.getProductItem();
            }

            isBuyed = mainProductItem != null && mainProductItem.isBuyed();
            if (isBuyed) {
                getAllButton.setVisibility(View.GONE);
                fakeGetAllButton.setVisibility(View.GONE);
                buyDescriptionTextView.setVisibility(View.GONE);
                fakeBuyDescriptionTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the episode buy text from the episode's own product. A ready price text is used as is;
     * otherwise a raw price is formatted with its currency by Utils; with neither, the default
     * string gets only the episode number. Example: number 3 with price text present gives
     * format(bigpopup_buyserie_text, 3, priceText).
     */
    private void updateButtonsTexts() {
        ArticleItem serieArticleItem = getSerieArticleItem();
        String inappPriceText = null;
        String currencyCode = null;
        String inappPrice = null;
        ProductItem productItem = serieArticleItem.getProductItem();
        if (productItem != null) {
            inappPriceText = productItem.getInappPriceText();
            currencyCode = productItem.getCurrencyCode();
            inappPrice = productItem.getInappPrice();
        }

        String buySerieText = null;
        if (inappPriceText == null) {
            if (inappPrice == null) {
                buySerieText = String.format(getResources().getString(R.string.bigpopup_buyserie_default_text),
                        serieArticleItem.getNumber());
            } else {
                buySerieText = String.format(getResources().getString(R.string.bigpopup_buyserie_text),
                        serieArticleItem.getNumber(), Utils.getInstance().getPrice(inappPrice, currencyCode));
            }
        } else {
            buySerieText = String.format(getResources().getString(R.string.bigpopup_buyserie_text),
                    serieArticleItem.getNumber(), inappPriceText);
        }
        buySeriesButton.setText(buySerieText);
        // The package button shows the package article's description rather than a price.
        buyPackageButton.setText(getPackageArticleItem().getArticleDescription());
    }

    private void updateTextViews() {
        ArticleItem articleItem = getSerieArticleItem();
        String title = articleItem.getTitle();
        String description = articleItem.getArticleDescription();
        numberTextView.setText(String.valueOf(articleItem.getNumber()));
        serieTitleTextView.setText(title);
        serieDescriptionTextView.setText(description);
    }

    private void updateImage() {
        ArticleItem articleItem = getSerieArticleItem();
        List<ImageItem> imageItems = articleItem.getImageItems();
        ImageItem imageItem = null;
        // Only the first image is shown; a null or empty list leaves the image view as inflated.
        if (imageItems != null && !imageItems.isEmpty()) {
            imageItem = imageItems.get(0);
        }

        if (imageItem != null) {
            DownloadManager.getInstance().downloadImage(screenImage, imageItem);
        }
    }

    private void backgroundViewPressed() {
        close(TAG);
    }

    private void progressContainerPressed() {
        Intent intent = new Intent();
        intent.setAction("stop_download_action");
        // The episode's article id doubles as the download id, matching the id used in
        // start_download_action and in progress broadcasts.
        intent.putExtra("download_id", serieArticleId);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Opens the video screen for the episode, requiring a connection. Ownership is searched in the
     * order episode, its parent package (by parent id), main article, active subscription,
     * stopping at the first bought product. Owned or free episodes start playback at once;
     * otherwise an ad is shown and playback starts when the ad listener reports it hidden.
     */
    private void prosmotrButtonPressed() {
        boolean isOnline = Utils.getInstance().checkInternetConnection();
        if (!isOnline) {
            Utils.getInstance().dialogShow(getActivity(), R.string.app_name, R.string.offline_error, R.string.ok);
        } else {
            ArticleItem articleItem = getSerieArticleItem();
            if (articleItem != null) {
                boolean isFree = articleItem.isFree();

                // The same four keys are sent by watchSerieButtonPressed; the video screen reads
                // both launches alike.
                Bundle arg = new Bundle();
                arg.putInt("alphabet_size", alphabetSize);
                arg.putInt("serie_id", articleItem.getArticleId());
                arg.putInt("package_id", articleItem.getParentArticleId());
                arg.putInt("main_order", articleItem.getMainOrder());

                final Intent intent = new Intent(getActivity(), VideoActivity.class);
                // SINGLE_TOP reuses a VideoActivity already on top instead of stacking a new one.
                // NEW_TASK is left out: it would cancel the result at once.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("bundle", arg);

                ProductItem product = articleItem.getProductItem();
                if (product == null ? true : product.isNotBuyed()) {
                    ArticleItem packageItem = CacheUtils.getInstance().getArticleById(articleItem.getParentArticleId());
                    product = packageItem == null ? null : packageItem.getProductItem();
                    if (product == null ? true : product.isNotBuyed()) {
                        ArticleItem mainItem = CacheUtils.getInstance().getMainArticleItem();
                        product = mainItem == null ? null : mainItem.getProductItem();
                        if (product == null ? true : product.isNotBuyed()) {
                            ArticleItem subscriptionItem = CacheUtils.getInstance().getActiveSubscription();
                            product = subscriptionItem == null ? null : subscriptionItem.getProductItem();
                        }
                    }
                }

                // && binds tighter than ||, so this reads (a bought product found) or (the episode
                // is free).
                if (product != null && !product.isNotBuyed() || isFree) {
                    getActivity().startActivityForResult(intent, 15);
                } else {
                    // Not bought: show an ad first, start the video when it is hidden
                    HeyzapUtils.getInstance().setHeyzapUtilsListener(new HeyzapUtils.HeyzapUtilsListener() {
                        @Override
                        public void hide() {
                            getActivity().startActivityForResult(intent, 15);
                        }
                    });
                    HeyzapUtils.getInstance().show();
                }
            }
        }
    }

    private void buySerieButtonPressed() {
        ArticleItem articleItem = getSerieArticleItem();
        ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();

        if (productItem != null) {
            // The product's in-app id is the purchase SKU; the result arrives later as an
            // update_purchase broadcast, which closes this popup.
            String sku = getSerieArticleItem().getProductItem().getInapp();
            PurchasesManager.getInstance().purchase(sku, "");
        }
    }

    private void buyPackageButtonPressed() {
        ArticleItem articleItem = getPackageArticleItem();
        ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();

        if (productItem != null) {
            String sku = getPackageArticleItem().getProductItem().getInapp();
            PurchasesManager.getInstance().purchase(sku, "");
        }
    }

    /**
     * Unlike the preview, this launch runs no ownership or ad check; updateUIButtons only shows
     * this button for an owned or free episode that is downloaded.
     */
    private void watchSerieButtonPressed() {
        boolean isOnline = Utils.getInstance().checkInternetConnection();
        if (!isOnline) {
            Utils.getInstance().dialogShow(getActivity(), R.string.app_name, R.string.offline_error, R.string.ok);
        } else {
            ArticleItem articleItem = getSerieArticleItem();
            Bundle arg = new Bundle();
            arg.putInt("alphabet_size", alphabetSize);
            arg.putInt("serie_id", articleItem.getArticleId());
            arg.putInt("package_id", articleItem.getParentArticleId());
            arg.putInt("main_order", articleItem.getMainOrder());

            Intent intent = new Intent(getActivity(), VideoActivity.class);
            intent.putExtra("bundle", arg);
            getActivity().startActivityForResult(intent, 15);
        }
    }

    /**
     * Requests a stream URL for the episode and marks it as downloading. The key sent is taken
     * from the first bought product in the order episode, package, main article, subscription; if
     * none is bought, the subscription product (or null) is used, giving a null key when no
     * product exists.
     */
    private void downloadSerieButtonPressed() {
        boolean isOnline = Utils.getInstance().checkInternetConnection();
        if (!isOnline) {
            Utils.getInstance().dialogShow(getActivity(), R.string.app_name, R.string.offline_error, R.string.ok);
        } else {
            final ArticleItem articleItem = getSerieArticleItem();
            ProductItem product = articleItem.getProductItem();
            product = product == null || product.isNotBuyed() ? getPackageArticleItem() == null ? null :
                    getPackageArticleItem().getProductItem() : product;
            product = product == null || product.isNotBuyed() ? CacheUtils.getInstance().getMainArticleItem() == null ? null :
                    CacheUtils.getInstance().getMainArticleItem().getProductItem() : product;
            product = product == null || product.isNotBuyed() ? CacheUtils.getInstance().getActiveSubscription() == null ? null :
                    CacheUtils.getInstance().getActiveSubscription().getProductItem() : product;

            final String verifyKey = (product == null ? null : product.getVerifyKey());

            // Written before the request starts, so the content observer redraws the popup into
            // its downloading state (progress area visible) right away.
            updateMovieStatus(Movie.MovieStatus.MOVIE_STATUS_DOWNLOADING);

            // The RPC call runs on its own thread, off the main thread; its outcome returns
            // through success, error or errorRequest.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new JsonRpcAdapter(SmallPopupFragment.this)
                            .withValue("itemId", articleItem.getArticleId())
                            .withValue("contentName", "movie")
                            .withValue("contentVersion", articleItem.getMovieItem().getMovie().getVersion())
                            .withValue("protocol", "http")
                            .withValue("key", verifyKey)
                            .withValue("test", Utils.getInstance().getSettings().isTest())
                            .withValue("serviceId", Utils.getInstance().getSettings().getServiceId())
                            .withValue("displayWidth", Utils.getInstance().getWidth())
                            .withValue("displayHeight", Utils.getInstance().getHeight())
                            .getUrlForStreaming()
                            .post();
                }
            }).start();
        }
    }

    /**
     * Subscription screen is opened by whoever handles this broadcast, not by this fragment.
     */
    private void getAllButtonPressed() {
        Intent intent = new Intent();
        intent.setAction("show_subscription_fragment");
        getActivity().sendBroadcast(intent);
    }

    private void closeButtonPressed() {
        close(TAG);
    }

    /**
     * Clears the stored file path and sets the status for this episode's rows only. The status is
     * stored as the enum ordinal, so reordering Movie.MovieStatus would change what existing rows
     * mean.
     */
    private void updateMovieStatus(Movie.MovieStatus movieStatus) {
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("path");
        contentValues.put("status", movieStatus.ordinal());

        String where = "article_id = " + serieArticleId;

        getActivity().getContentResolver().update(Movie.CONTENT_URI, contentValues, where, null);
    }

    private void onReceive(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Actions are matched ignoring case; unknown actions and a null intent are ignored.
            if ("update_prices".equalsIgnoreCase(action)) {
                updateButtonsTexts();
            } else if ("update_purchase".equalsIgnoreCase(action)) {
                closeButtonPressed();
            } else if ("updateProgressAction".equalsIgnoreCase(action)) {
                updateProgress(intent);
            }
        }
    }

    /**
     * Both extras use -1 as the missing marker; an intent lacking either is logged and dropped.
     * Progress from other downloads is ignored by comparing ids, and the long value is cast to int
     * for the bar.
     */
    private void updateProgress(Intent intent) {
        int downloadId = intent.getIntExtra("downloadId", -1);
        if (downloadId == -1) {
            Logger.d(TAG, "Not found downloadId for update progress in BigCell");
            return;
        }
        long progress = intent.getLongExtra("progress", -1);
        if (progress == -1) {
            Logger.d(TAG, "Not found progress for update in BigCell");
            return;
        }

        if (serieArticleId == downloadId) {
            progressBar.setProgress((int) progress);
        }
    }

    /**
     * Expects a JSON object with a string url field. A non-object, a missing or non-string url, or
     * an empty one sends nothing, and the movie status is not changed here.
     */
    private void startDownloadMovie(JsonElement data) {
        String url = null;
        if (data.isJsonObject()) {
            JsonObject jsonObject = data.getAsJsonObject();
            JsonPrimitive urlJson = null;

            if (jsonObject.has("url")) {
                urlJson = jsonObject.getAsJsonPrimitive("url");
            }

            if (urlJson != null && urlJson.isString()) {
                url = urlJson.getAsString();
            }

            if (url != null && !url.isEmpty()) {
                Intent intent = new Intent();
                intent.setAction("start_download_action");
                // Keyed by the episode's article id, the same id the progress broadcasts report
                // back as downloadId.
                intent.putExtra("download_id", serieArticleId);
                intent.putExtra("download_url", url);
                getActivity().sendBroadcast(intent);
            }
        }
    }

    private ArticleItem getSerieArticleItem() {
        return CacheUtils.getInstance().getArticleById(serieArticleId);
    }

    private ArticleItem getPackageArticleItem() {
        return CacheUtils.getInstance().getArticleById(packageArticleId);
    }

    /**
     * Lazy single instance, so onResume and onPause use one observer; a fresh object in onPause
     * would leave the registered observer attached. The Handler is created on the thread of the
     * first call, here the main thread from onResume.
     */
    private ContentObserver contentObserver() {
        if (contentObserver == null) {
            contentObserver = new VODObserver(new Handler(), this);
        }
        return contentObserver;
    }

    @Override
    public void onBackPressed() {
        closeButtonPressed();
    }

    @Override
    public void onChange(Uri uri) {
        // Both cached articles are dropped before update() so the getters reload current purchase
        // and download state.
        CacheUtils.getInstance().invalidateForId(serieArticleId);
        CacheUtils.getInstance().invalidateForId(packageArticleId);
        update();
    }

    @Override
    public void success(BaseJsonRpcMethod method, JsonElement data) {
        Logger.e(TAG, "success: " + method);
        // Only the stream URL method starts a download; any other method's success is just logged.
        if (method instanceof StreamUrlJsonRpcMethod) {
            startDownloadMovie(data);
        }
    }

    @Override
    public void error(BaseJsonRpcMethod method, RpcError error) {
        Logger.e(TAG, "error: " + method);
        // Resetting the status lets the observer switch the popup back to its download button.
        updateMovieStatus(Movie.MovieStatus.MOVIE_STATUS_NOT_DOWNLOADED);
        Utils.getInstance().showToast(R.string.bigcell_download_error);
    }

    /**
     * Nothing to do on request success; the result is handled in success().
     */
    @Override
    public void successRequest(int tag) {
    }

    @Override
    public void errorRequest(int tag, RpcError responseError) {
        Logger.e(TAG, "requestError with response: " + responseError);
        updateMovieStatus(Movie.MovieStatus.MOVIE_STATUS_NOT_DOWNLOADED);
        Utils.getInstance().showToast(R.string.bigcell_download_error);
    }

    /**
     * The bar's height is the fill_progress_bar bitmap height after resource decoding, which
     * scales to screen density; it fills the parent's width and is centred.
     */
    private FrameLayout.LayoutParams getLayoutParamsProgressBar() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.fill_progress_bar, options);
        int progressBarHeight = options.outHeight;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, progressBarHeight);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    /**
     * Right margin is half the close button width, so the container ends under the button's
     * centre. Example: an 80 px wide button gives margins 15 left and 40 right.
     */
    private FrameLayout.LayoutParams getLayoutParamsFakeBackgroundContainer() {
        BitmapFactory.Options options = getCloseButtonDimensions();
        int closeButtonWidth = options.outWidth;
        final int margin = 15;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(margin, 0, closeButtonWidth / 2, 0);
        return layoutParams;
    }

    /**
     * Placed right of the buttons container and aligned with its top, then pulled back by half its
     * size so the button's centre sits on the container's top-right corner. Example: an 80 x 60 px
     * button gets margins -40 left and -30 top.
     */
    private RelativeLayout.LayoutParams getLayoutParamsCloseButton() {
        BitmapFactory.Options options = getCloseButtonDimensions();
        int closeButtonWidth = options.outWidth;
        int closeButtonHeight = options.outHeight;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.buttonsContainerId);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.buttonsContainerId);
        layoutParams.setMargins(-closeButtonWidth / 2, -closeButtonHeight / 2, 0, 0);
        return layoutParams;
    }

    /**
     * The width and height of the btn_close bitmap.
     */
    private BitmapFactory.Options getCloseButtonDimensions() {
        // decodeResource fills outWidth and outHeight in density-scaled pixels, which both close
        // button layout methods use.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.btn_close, options);
        return options;
    }
}
