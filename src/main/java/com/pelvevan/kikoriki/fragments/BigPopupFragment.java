/*
 * Shows a popup for one serie article that slides in from the top of the screen and offers close,
 * watch, buy-this-serie and get-all actions. The serie is read from CacheUtils by the id given in
 * newInstance. Watching first checks whether the serie or any product covering it has been bought
 * before starting VideoActivity. The buy button's label is built from the product's price data and
 * rebuilt on an "update_prices" broadcast, while an "update_purchase" broadcast closes the popup.
 * Closing always goes through CommonFragment.close with this class's TAG, so the host activity
 * must implement OnCloseFragmentListener.
 */
package com.pelvevan.kikoriki.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.activities.videoplayer.VideoActivity;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.ProductItem;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.kikoriki.utils.HeyzapUtils;
import com.pelvevan.vod_engine.purchase.PurchasesManager;
import com.pelvevan.vod_engine.utils.Utils;

public class BigPopupFragment extends CommonFragment implements OnBackButtonListener {
    public static final String TAG = "BigPopupFragment";
    /**
     * Length in milliseconds of both the slide-in and the slide-out animation.
     */
    private static final long BIG_DURATION = 400;
    private static final String ALPHABET_SIZE_KEY = "alphabet_size_key";
    private static final String SERIE_ARTICLE_ID_KEY = "serie_article_id_key";

    /**
     * Kept as a field because its label is rewritten after creation whenever prices arrive.
     */
    private Button buySeriesButton;

    private int alphabetSize;
    private int serieArticleId;

    private BroadcastReceiver broadcastReceiver;

    public static BigPopupFragment newInstance(final int serieArticleId, final int alphabetSize) {
        final Bundle args = new Bundle();

        args.putInt(ALPHABET_SIZE_KEY, alphabetSize);
        args.putInt(SERIE_ARTICLE_ID_KEY, serieArticleId);

        BigPopupFragment bigPopupFragment = new BigPopupFragment();

        bigPopupFragment.setArguments(args);

        return bigPopupFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();

        if (args != null) {
            alphabetSize = args.getInt(ALPHABET_SIZE_KEY);
            serieArticleId = args.getInt(SERIE_ARTICLE_ID_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.big_popup, container, false);

        initViews(view);

        // Runs after initViews, because updateButton writes into buySeriesButton, which
        // initButtons looks up.
        update();

        return view;
    }

    @Override
    public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
        Animation animation;
        // transit and nextAnim are ignored, so every transition of this fragment slides
        // vertically. With a 1920-pixel-high screen, entering moves from y = -1920, fully above
        // the screen, to 0, and leaving moves the other way.
        int height = Utils.getInstance().getHeight();

        if (enter) {
            //in
            animation = new TranslateAnimation(0, 0, -height, 0);
        } else {
            //out
            animation = new TranslateAnimation(0, 0, 0, -height);
        }

        animation.setDuration(BIG_DURATION);

        return animation;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed and unregistered in onPause; the two calls must stay
        // paired, or unregisterReceiver throws IllegalArgumentException.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                BigPopupFragment.this.onReceive(intent);
            }

        };

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("update_prices");
        intentFilter.addAction("update_purchase");

        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void initViews(final View view) {
        initContainers(view);
        initButtons(view);
        initTextView(view);
    }

    private void initContainers(final View view) {
        FrameLayout backgroundView = (FrameLayout) view.findViewById(R.id.backgroundViewId);

        // A tap on the backdrop around the popup closes it, just as the close button does.
        backgroundView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                backgroundViewPressed();
            }
        });

        FrameLayout containerPopup = (FrameLayout) view.findViewById(R.id.containerPopupId);

        containerPopup.setLayoutParams(getLayoutParamsPopupContainer());

        // Consumes every touch on the popup area, so those touches never reach views beneath it,
        // such as the backdrop that closes the popup.
        containerPopup.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return true;
            }

        });
    }

    private void initButtons(final View view) {
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.closeButtonId);

        // The close button is placed from the btn_close drawable's own size, so its image has to
        // be decoded before the button is laid out.
        closeButton.setLayoutParams(getLayoutParamsCloseButton());

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                closeButtonPressed();
            }
        });

        Button watchOnlineButton = (Button) view.findViewById(R.id.watchOnlineButtonId);
        
        watchOnlineButton.setTypeface(FontStorage.getInstance().getRotondaCBold());

        watchOnlineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                watchOnlineButtonPressed();
            }
        });

        buySeriesButton = (Button) view.findViewById(R.id.buySerieButtonId);
        
        buySeriesButton.setTypeface(FontStorage.getInstance().getRotondaCBold());

        buySeriesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                buySerieButtonPressed();
            }

        });

        Button getAllButton = (Button) view.findViewById(R.id.getAllButtonId);
        
        getAllButton.setTypeface(FontStorage.getInstance().getRotondaCBold());

        getAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                getAllButtonPressed();
            }
        });
    }

    private void initTextView(final View view) {
        TextView bigPopupTitleTextView = (TextView) view.findViewById(R.id.bigPopupTitleTextViewId);

        bigPopupTitleTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());

        TextView buyDescriptionTextView = (TextView) view.findViewById(R.id.buyDescriptionTextViewId);

        buyDescriptionTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());
    }

    private void update() {
        updateButton();
    }

    /**
     * Picks the label from three cases. The store's price text is used if present; failing that, a
     * price in micros is formatted with its currency by Utils.getPrice; failing both, the default
     * text shows only the serie number. When there is no ProductItem, all three values stay null
     * and the default text is used.
     */
    private void updateButton() {
        ArticleItem articleItem = getSerieArticleItem();
        String priceText = null;
        String currencyCode = null;
        String priceAmountMicros = null;

        ProductItem productItem = articleItem.getProductItem();

        if (productItem != null) {
            priceText = productItem.getInappPriceText();
            currencyCode = productItem.getCurrencyCode();
            priceAmountMicros = productItem.getInappPrice();
        }

        if (priceText == null) {
            if (priceAmountMicros == null) {
                priceText = String.format(getResources().getString(R.string.bigpopup_buyserie_default_text), articleItem.getNumber());
            } else {
                priceText = String.format(getResources().getString(R.string.bigpopup_buyserie_text), articleItem.getNumber(), Utils.getInstance().getPrice(priceAmountMicros, currencyCode));
            }
        } else {
            priceText = String.format(getResources().getString(R.string.bigpopup_buyserie_text), articleItem.getNumber(), priceText);
        }

        buySeriesButton.setText(priceText);
    }

    private void backgroundViewPressed() {
        close(TAG);
    }

    private void closeButtonPressed() {
        close(TAG);
    }

    private void watchOnlineButtonPressed() {
        // With no connection an offline dialog is shown and nothing else happens.
        if (!Utils.getInstance().checkInternetConnection()) {
            Utils.getInstance().dialogShow(getActivity(), R.string.app_name, R.string.offline_error, R.string.ok);
            return;
        }

        ArticleItem articleItem = getSerieArticleItem();

        if (articleItem != null) {
            Bundle extras = new Bundle();

            // VideoActivity gets these values wrapped in one Bundle under the "bundle" extra.
            extras.putInt("alphabet_size", alphabetSize);
            extras.putInt("serie_id", articleItem.getArticleId());
            extras.putInt("package_id", articleItem.getParentArticleId());
            extras.putInt("main_order", articleItem.getMainOrder());
            Intent intent = new Intent(getActivity(), VideoActivity.class);

            intent.putExtra("bundle", extras);

            ProductItem productItem = articleItem.getProductItem();

            // Checks for ownership from the narrowest product to the widest: the serie, then its
            // parent package, then the main article, then the active subscription. A lookup stops
            // at the first bought product; if none is bought, productItem ends up null or not
            // bought.
            if ((productItem == null) || (productItem.isNotBuyed())) {
                ArticleItem packageArticleItem = CacheUtils.getInstance().getArticleById(articleItem.getParentArticleId());

                productItem = packageArticleItem == null ? null : packageArticleItem.getProductItem();

                if ((productItem == null) || (productItem.isNotBuyed())) {
                    ArticleItem mainArticleItem = CacheUtils.getInstance().getMainArticleItem();

                    productItem = mainArticleItem == null ? null : mainArticleItem.getProductItem();

                    if ((productItem == null) || (productItem.isNotBuyed())) {
                        ArticleItem subscriptionArticleItem = CacheUtils.getInstance().getActiveSubscription();

                        productItem = subscriptionArticleItem == null ? null : subscriptionArticleItem.getProductItem();
                    }
                }
            }

            // Free series skip this check. For any other serie that nothing bought covers, the
            // listener is set before HeyzapUtils.show(), and the video starts only when hide() is
            // called back; otherwise the video starts at once.
            if (((productItem == null) || (productItem.isNotBuyed())) && (!articleItem.isFree())) {
                HeyzapUtils.getInstance().setHeyzapUtilsListener(new HeyzapUtils.HeyzapUtilsListener() {

                    @Override
                    public void hide() {
                        getActivity().startActivityForResult(intent, 15);
                    }

                });

                HeyzapUtils.getInstance().show();
            } else {
                getActivity().startActivityForResult(intent, 15);
            }
        }
    }

    private void buySerieButtonPressed() {
        ArticleItem articleItem = getSerieArticleItem();
        ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();

        // Without a ProductItem nothing is bought; otherwise its inapp id is passed to
        // PurchasesManager with an empty second argument.
        if (productItem != null) {
            String inapp = productItem.getInapp();

            PurchasesManager.getInstance().purchase(inapp, "");
        }
    }

    private void getAllButtonPressed() {
        Intent intent = new Intent();

        // The subscription screen is opened by whoever listens for this broadcast, not by the
        // popup itself.
        intent.setAction("show_subscription_fragment");

        getActivity().sendBroadcast(intent);
    }

    private ArticleItem getSerieArticleItem() {
        return CacheUtils.getInstance().getArticleById(serieArticleId);
    }

    private void onReceive(final Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if ("update_prices".equalsIgnoreCase(action)) {
                updateButton();
            } else if ("update_purchase".equalsIgnoreCase(action)) {
                // A finished purchase closes the popup the same way the close button does.
                closeButtonPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        close(TAG);
    }

    private RelativeLayout.LayoutParams getLayoutParamsPopupContainer() {
        int width = Utils.getInstance().getWidth();
        int height = Utils.getInstance().getHeight();

        // Example: on a 1920 × 1080 phone the popup is 1920 × 0.5 = 960 pixels wide and 1080 ×
        // 0.65 = 702 high. At 560 dpi only the width factor changes, to 0.4 on phones (768 pixels)
        // or 0.33 on tablets.
        float widthKoeff = Utils.getInstance().isTablet() ? 0.4f : 0.5f;
        float heightKoeff = Utils.getInstance().isTablet() ? 0.55f : 0.65f;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        switch (displayMetrics.densityDpi) {
        case DisplayMetrics.DENSITY_560:
            widthKoeff = Utils.getInstance().isTablet() ? 0.33f : 0.4f;
            break;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (width * widthKoeff), (int) (height * heightKoeff));

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        return layoutParams;
    }

    private RelativeLayout.LayoutParams getLayoutParamsCloseButton() {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // inJustDecodeBounds makes decodeResource fill only outWidth and outHeight without
        // creating the bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.btn_close, options);

        int width = options.outWidth;
        int height = options.outHeight;
        RelativeLayout.LayoutParams layoutParamsCloseButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParamsCloseButton.addRule(RelativeLayout.ALIGN_TOP, R.id.containerPopupId);
        layoutParamsCloseButton.addRule(RelativeLayout.ALIGN_RIGHT, R.id.containerPopupId);
        // Negative top and right margins push the button past the popup's top-right corner. For a
        // 90 × 80 drawable the top margin is -20 and the right margin is -30 + 3 = -27.
        layoutParamsCloseButton.setMargins(0, -(height / 4), -(width / 3) + 3, 0);

        return layoutParamsCloseButton;
    }

}
