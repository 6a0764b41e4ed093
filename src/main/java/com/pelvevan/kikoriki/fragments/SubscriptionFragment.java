/*
 * Builds a popup that offers three subscription plans. Each plan's label and button show the total
 * price and a per-day price, and tapping a plan button starts a purchase through PurchasesManager.
 * The anyBought argument picks which set of cached ArticleItems supplies the plans, and it also
 * changes the ribbon title and what the close button does. The alphabet count only decides whether
 * the gift, arrow and alphabet title are shown. onCreateView inflates and wires the views, sizes
 * many containers from the pixel sizes of bitmap resources, fills in the prices and counts how
 * often the popup was shown. While the fragment is resumed, an "update_purchase" broadcast closes
 * it, and back presses close it too.
 */
package com.pelvevan.kikoriki.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.ProductItem;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.vod_engine.purchase.PurchasesManager;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.SharedPreferencesSingleton;
import com.pelvevan.vod_engine.utils.Utils;

public class SubscriptionFragment extends CommonFragment implements OnBackButtonListener {
    /**
     * Used as the log tag and also passed to close() as this fragment's identifier.
     */
    public static final String TAG = "TestSubscriptionFragment";
    private static final String ALPHABET_COUNT_KEY = "alphabetCountKey";
    private static final String ANY_BOUGHT_KEY = "anyBoughtKey";
    private TextView oneYearTextView;
    private TextView oneMonthTextView;
    private TextView halfYearTextView;
    private TextView alphabetTitleTextView;
    private Button oneYearButton;
    private Button oneMonthButton;
    private Button halfYearButton;
    private ImageView iconGift;
    private ImageView iconArrow;
    private BroadcastReceiver broadcastReceiver;
    /**
     * When true, the plans come from the alternative ...50Item getters, the ribbon shows the sale
     * title, and the close button broadcasts instead of closing.
     */
    private boolean anyBought;
    /**
     * Set from the alphabet count in onCreate; it hides the gift, arrow and alphabet title in
     * initImageViews.
     */
    private boolean isEmptyAlphabets;

    /**
     * The values go into the arguments Bundle rather than fields, so they are read back in
     * onCreate, including when the fragment is recreated.
     */
    public static SubscriptionFragment newInstance(boolean anyBought, int alphabetCount) {
        Bundle args = new Bundle();
        args.putBoolean(ANY_BOUGHT_KEY, anyBought);
        args.putInt(ALPHABET_COUNT_KEY, alphabetCount);
        SubscriptionFragment fragment = new SubscriptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments, both flags keep their default false, so the alphabet views stay
        // visible and the regular plans are used.
        if (args != null) {
            anyBought = args.getBoolean(ANY_BOUGHT_KEY);
            int alphaCount = args.getInt(ALPHABET_COUNT_KEY);

            // Zero or a negative count counts as empty. A missing key also reads as 0, so it
            // counts as empty as well.
            isEmptyAlphabets = alphaCount <= 0;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscription, container, false);

        // initViews must run before update(), because update() writes into the text views and
        // buttons that initViews looks up.
        initViews(view);

        update();

        // Reads a persistent counter of how many times this popup's view was created. Each
        // onCreateView adds one, for example 3 becomes 4, and apply() writes it back
        // asynchronously.
        int iCountVisibleSubscription = SharedPreferencesSingleton.getInstance().getInt("count_visible_subscription", 0);
        ++iCountVisibleSubscription;

        SharedPreferences.Editor editor = SharedPreferencesSingleton.getInstance().edit();
        editor.putInt("count_visible_subscription", iCountVisibleSubscription);
        editor.apply();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new receiver is created on each resume and unregistered in onPause, so it is
        // registered only while the fragment is resumed. The matching onPause call is what keeps
        // it from leaking.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SubscriptionFragment.this.onReceive(intent);
            }
        };

        // Only broadcasts with the "update_purchase" action reach the receiver, and onReceive then
        // closes the popup.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("update_purchase"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * The order matters: initTextViews assigns alphabetTitleTextView, and initImageViews may hide
     * it right after.
     */
    private void initViews(View view) {
        initContainers(view);
        initButtons(view);
        initTextViews(view);
        initImageViews(view);
    }

    /**
     * Replaces the layout params of the popup's containers with values computed from bitmap sizes,
     * so margins scale with the density-specific drawables.
     */
    private void initContainers(View view) {
        FrameLayout backgroundTouchView = (FrameLayout) view.findViewById(R.id.backgroundTouchViewId);
        // Consume all touches so they do not reach the views beneath the popup
        backgroundTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks every touch on the background as handled.
                return true;
            }
        });

        FrameLayout commonContainer = (FrameLayout) view.findViewById(R.id.commonContainerId);
        commonContainer.setLayoutParams(getLayoutParamsCommonContainer());

        FrameLayout whiteContainer = (FrameLayout) view.findViewById(R.id.whiteContainerId);
        whiteContainer.setLayoutParams(getLayoutParamsWhiteContainer());

        LinearLayout topLinearLayoutContainer = (LinearLayout) view.findViewById(R.id.topLinearLayoutContainerId);
        topLinearLayoutContainer.setLayoutParams(getTopLinearLayoutContainer());

        FrameLayout leftOffer = (FrameLayout) view.findViewById(R.id.leftOfferId);
        leftOffer.setLayoutParams(getLayoutParamsLeftOffer());

        FrameLayout rightOffer = (FrameLayout) view.findViewById(R.id.rightOfferId);
        rightOffer.setLayoutParams(getLayoutParamsRightOffer());

        LinearLayout bottomContainer = (LinearLayout) view.findViewById(R.id.bottomContainerId);
        bottomContainer.setLayoutParams(getLayoutParamsBottomOffers());

        FrameLayout leftButtonContainer = (FrameLayout) view.findViewById(R.id.leftButtonContainerId);
        leftButtonContainer.setLayoutParams(getLayoutParamsLeftButtonContainer());

        FrameLayout rightButtonContainer = (FrameLayout) view.findViewById(R.id.rightButtonContainerId);
        rightButtonContainer.setLayoutParams(getLayoutParamsRightButtonContainer());

        Space fakeRibbonContainer = (Space) view.findViewById(R.id.fakeRibbonContainerId);
        fakeRibbonContainer.setLayoutParams(getLayoutParamsFakeRibbonContainer());

        FrameLayout freeDaysContainer = (FrameLayout) view.findViewById(R.id.freeDaysContainerId);
        freeDaysContainer.setLayoutParams(getLayoutParamsFreeDaysContainer());
        // Tilts the free-days sign 40 degrees counterclockwise around its centre.
        freeDaysContainer.setRotation(-40f);
    }

    private void initButtons(View view) {
        // The same semi-transparent purple shadow, offset one pixel down, is shared by all three
        // plan buttons.
        int shadowColor = Color.parseColor(Utils.getInstance().getColorWithAlpha(0.44f, "7c51a1"));

        oneYearButton = (Button) view.findViewById(R.id.oneYearButtonId);
        oneYearButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        oneYearButton.setShadowLayer(1,0,1, shadowColor);
        // Each plan button forwards to its own handler, which picks the matching cached item and
        // starts the purchase.
        oneYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneYearButtonPressed();
            }
        });

        oneMonthButton = (Button) view.findViewById(R.id.oneMonthButtonId);
        oneMonthButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        oneMonthButton.setShadowLayer(1, 0, 1, shadowColor);
        oneMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneMonthButtonPressed();
            }
        });

        halfYearButton = (Button) view.findViewById(R.id.halfYearButtonId);
        halfYearButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        halfYearButton.setShadowLayer(1, 0, 1, shadowColor);
        halfYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                halfYearButtonPressed();
            }
        });

        ImageButton closeButton = (ImageButton) view.findViewById(R.id.closeButtonId);
        // Positions the close button so it overhangs the top-right corner of the centre container
        // (see getLayoutParamsCloseButton).
        closeButton.setLayoutParams(getLayoutParamsCloseButton());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButtonPressed();
            }
        });
    }

    private void initTextViews(View view) {
        int shadowColor = Color.parseColor(Utils.getInstance().getColorWithAlpha(0.63f, "152f18"));
        int whiteShadowColor = Color.parseColor(Utils.getInstance().getColorWithAlpha(0.29f, "ffffff"));

        TextView ribbonTitleTextView = (TextView) view.findViewById(R.id.ribbonTitleTextViewId);
        ribbonTitleTextView.setShadowLayer(1,0,1, Color.parseColor(Utils.getInstance().getColorWithAlpha(0.5f, "3c0432")));
        ribbonTitleTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());
        // When anyBought is true, the sale variant of the ribbon title is shown.
        ribbonTitleTextView.setText(anyBought ? R.string.subscribe_title_sale : R.string.subscribe_title);

        TextView getAllDescriptionTextView = (TextView) view.findViewById(R.id.getAllDescriptionTextViewId);
        getAllDescriptionTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());
        getAllDescriptionTextView.setShadowLayer(1, 0, 2, shadowColor);

        // The text is enlarged only when this fixed substring is found in the title resource at an
        // index above 0. In that case the spanned copy replaces the view's text; otherwise the
        // text from the layout is left as it is.
        String subStr = "ВСЕ! +";
        String str = getString(R.string.subscribe_get_all_title);
        int iStart = str.indexOf(subStr);
        if (iStart > 0) {
            int iFinish = iStart + subStr.length();

            SpannableString ss = new SpannableString(str);
            // Enlarges just the matched substring to 1.5 times the view's text size.
            ss.setSpan(new RelativeSizeSpan(1.5f), iStart, iFinish, 0);

            getAllDescriptionTextView.setText(ss);
        }

        TextView allCartoonsOneTextview = (TextView) view.findViewById(R.id.allCartoonsOneTextviewId);
        allCartoonsOneTextview.setShadowLayer(1,0,1, whiteShadowColor);
        allCartoonsOneTextview.setTypeface(FontStorage.getInstance().getRotondaCBold());

        TextView allCartoonsTwoTextview = (TextView) view.findViewById(R.id.allCartoonsTwoTextviewId);
        allCartoonsTwoTextview.setShadowLayer(1,0,1, whiteShadowColor);
        allCartoonsTwoTextview.setTypeface(FontStorage.getInstance().getRotondaCBold());

        // Unlike the other two plan labels, the yearly label gets the regular font and no white
        // shadow.
        oneYearTextView = (TextView) view.findViewById(R.id.oneYearTextViewId);
        oneYearTextView.setTypeface(FontStorage.getInstance().getRotondaC());

        oneMonthTextView = (TextView) view.findViewById(R.id.oneMonthTextViewId);
        oneMonthTextView.setShadowLayer(1, 0, 1, whiteShadowColor);
        oneMonthTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());

        halfYearTextView = (TextView) view.findViewById(R.id.halfYearTextViewId);
        halfYearTextView.setShadowLayer(1, 0, 1, whiteShadowColor);
        halfYearTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());

        alphabetTitleTextView = (TextView) view.findViewById(R.id.alphabetTitleTextViewId);
    }

    private void initImageViews(View view) {
        iconGift = ((ImageView) view.findViewById(R.id.iconGiftId));
        iconArrow = ((ImageView) view.findViewById(R.id.iconArrowId));

        // Only the arrow and title become INVISIBLE, so they keep their space in the layout. The
        // gift icon becomes GONE and gives its space up.
        if (isEmptyAlphabets) {
            iconGift.setVisibility(View.GONE);
            iconArrow.setVisibility(View.INVISIBLE);
            alphabetTitleTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null intent is only logged. Otherwise, only an action equal to "update_purchase", ignoring
     * case, closes the popup.
     */
    private void onReceive(final Intent intent) {
        if (intent == null) {
            Logger.e(TAG, "Intent is null");
        }
        else {
            String action = intent.getAction();
            if ("update_purchase".equalsIgnoreCase(action)) {
                close(TAG);
            }
        }
    }

    /**
     * Passes each plan's day count and per-day number format: 30 days with no decimals, 180 days
     * with no decimals, and 360 days with one decimal.
     */
    private void update() {
        updateTextViewAndButton(getMonthlyItem(), R.string.subscribe_month_text, R.string.subscribe_month_withprice_text, 30, "%.0f", oneMonthTextView, oneMonthButton);
        updateTextViewAndButton(getHalfYearlyItem(), R.string.subscribe_halfyear_text, R.string.subscribe_halfyear_withprice_text, 180, "%.0f", halfYearTextView, halfYearButton);
        updateTextViewAndButton(getYearlyItem(), R.string.subscribe_year_text, R.string.subscribe_year_withprice_text, 360, "%.1f", oneYearTextView, oneYearButton);
    }

    /**
     * Fills one plan's label and button. Without a price, both get fixed texts. With a price, the
     * label gets the formatted total, and the button gets the per-day price with its numeric part
     * enlarged.
     */
    private void updateTextViewAndButton(ArticleItem articleItem, int withOutPriceId, int withPriceId, float days, String format, TextView textView, Button button) {
        // A null article item, product item or price string all lead to the no-price texts.
        ProductItem productItem = (articleItem == null) ? null : articleItem.getProductItem();
        String strCurrencyCode = (productItem == null) ? null : productItem.getCurrencyCode();
        String strInappPrice = (productItem == null) ? null : productItem.getInappPrice();

        String strText = "";
        String strButton = "";
        SpannableString spannableStringButton =  null;

        if (strInappPrice == null) {
            strText = getString(withOutPriceId);
            strButton = getString(R.string.subscribe_want_text);
        }
        else {
            // The price string must be an integer count of micro units; a non-numeric string makes
            // Long.valueOf throw NumberFormatException. The division is an integer division, so
            // fractional units are dropped before the per-day division.
            long microPrice = Long.valueOf(strInappPrice);
            microPrice /= Utils.getInstance().getMicroUnit();
            // For example, with a micro unit of 1000000, "1490000000" gives 1490, and 1490 / 360 =
            // 4.138..., which "%.1f" formats as "4.1". For the month plan, 299 / 30 = 9.97 is
            // formatted by "%.0f" as "10".
            float fPrice = (float)microPrice / days;

            String strPricePerDay = String.format(format, fPrice);
            String strPricePerDayWithCurrency = String.format("%s %s", strPricePerDay, Utils.getInstance().getCurrency(strCurrencyCode));

            // The label shows the full price as formatted by Utils.getPrice from the raw micro
            // price and currency code, not the truncated value.
            strText = String.format(getString(withPriceId), Utils.getInstance().getPrice(strInappPrice, strCurrencyCode));
            strButton = String.format(getString(R.string.subscribe_want_withprice_text), strPricePerDayWithCurrency);

            spannableStringButton = new SpannableString(strButton);

            // The span starts where the price-with-currency text sits in the button text. It ends
            // after the numeric part only, so the currency symbol keeps its normal size while the
            // number is shown 1.23 times larger.
            int iStartPrice = strButton.indexOf(strPricePerDayWithCurrency);
            int iFinishPrice = iStartPrice + strPricePerDay.length();
            spannableStringButton.setSpan(new RelativeSizeSpan(1.23f), iStartPrice, iFinishPrice, 0);
        }

        textView.setText(strText);

        // The span is set only in the priced branch; otherwise the button gets the plain string.
        if (spannableStringButton != null) {
            button.setText(spannableStringButton);
        }
        else {
            button.setText(strButton);
        }
    }

    private void oneYearButtonPressed() {
        boughtItem(getYearlyItem());
    }

    private void oneMonthButtonPressed() {
        boughtItem(getMonthlyItem());
    }

    private void halfYearButtonPressed() {
        boughtItem(getHalfYearlyItem());
    }

    /**
     * Does nothing when the item or its product is missing. Otherwise it hands the product's
     * in-app id and the host activity to PurchasesManager, and the popup closes later when the
     * "update_purchase" broadcast arrives.
     */
    private void boughtItem(ArticleItem articleItem) {
        ProductItem productItem = (articleItem == null) ? null : articleItem.getProductItem();

        if (productItem != null) {
            String strInapp = productItem.getInapp();

            PurchasesManager.getInstance().purchaseSubscriptionForActivity(strInapp, getActivity());
        }
    }

    private void closeButtonPressed() {
        // When anyBought is true, the popup is not closed here. Instead a "show_limited_fragment"
        // broadcast is sent for the activity to handle.
        if (anyBought) {
            Intent intent = new Intent();
            intent.setAction("show_limited_fragment");
            getActivity().sendBroadcast(intent);
        }
        else {
            close(TAG);
        }
    }

    /**
     * All three plan getters choose between the regular and the ...50Item variants of CacheUtils
     * by anyBought, so prices and purchases always refer to the same set.
     */
    private ArticleItem getMonthlyItem() {
        return anyBought ? CacheUtils.getInstance().getMonthly50Item() : CacheUtils.getInstance().getMonthlyItem();
    }

    private ArticleItem getHalfYearlyItem() {
        return anyBought ? CacheUtils.getInstance().getHalfYearly50Item() : CacheUtils.getInstance().getHalfYearlyItem();
    }

    private ArticleItem getYearlyItem() {
        return anyBought ? CacheUtils.getInstance().getYearly50Item() : CacheUtils.getInstance().getYearlyItem();
    }

    @Override
    public void onBackPressed() {
        close(TAG);
    }

    private FrameLayout.LayoutParams getLayoutParamsLeftOffer() {
        int heightButton = getHeightButton();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // Each offer gets a quarter button height of margin on its inner side, so the left and
        // right offers are half a button height apart.
        layoutParams.setMargins(0, 0, heightButton / 4, 0);

        return layoutParams;
    }

    private FrameLayout.LayoutParams getLayoutParamsRightOffer() {
        int heightButton = getHeightButton();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(heightButton / 4, 0, 0, 0);

        return layoutParams;
    }

    private FrameLayout.LayoutParams getLayoutParamsBottomOffers() {
        int heightButton = getHeightButton();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // Lifts the bottom row by half a button height.
        layoutParams.setMargins(0, 0, 0, heightButton / 2);

        return layoutParams;
    }

    private LinearLayout.LayoutParams getLayoutParamsLeftButtonContainer() {
        int heightButton = getHeightButton();

        // Width 0 with weight 0.5 on both button containers splits the row equally. Each also gets
        // half a button height of margin on its inner side, so the two are a full button height
        // apart.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.weight =0.5f;

        layoutParams.setMargins(0, 0, heightButton / 2, 0);

        return layoutParams;
    }

    private LinearLayout.LayoutParams getLayoutParamsRightButtonContainer() {
        int heightButton = getHeightButton();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.weight =0.5f;
        layoutParams.setMargins(heightButton / 2, 0, 0, 0);

        return layoutParams;
    }

    private FrameLayout.LayoutParams getLayoutParamsCommonContainer() {
        int heightButton = getHeightButton();

        // Side margins are 0.7 of a button height on tablets and 0.3 elsewhere; for example, an 80
        // px button gives 56 px versus 24 px.
        float ratio = (Utils.getInstance().isTablet()) ? 0.7f : 0.3f;
        int padding = (int) (heightButton * ratio);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(padding, 0, padding, 0);

        return layoutParams;
    }

    private FrameLayout.LayoutParams getLayoutParamsWhiteContainer() {
        int heightButton = getHeightButton();
        int heightPicSignImage = getHeightPicSignImage();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // Insets the white panel by half the sign picture's height at the top and half a button's
        // height at the bottom.
        layoutParams.setMargins(0, heightPicSignImage / 2, 0, heightButton / 2);

        return layoutParams;
    }

    private FrameLayout.LayoutParams getTopLinearLayoutContainer() {
        int heightButton = getHeightButton();
        int heightRibbon = getHeightRibbonImage();
        // The bottom margin is the button height divided by 1.6 on mdpi and by 2 otherwise; for
        // example, 80 px gives 50 px versus 40 px. The top margin is a third of the ribbon image
        // height.
        int padding = Utils.getInstance().isMdpi() ? (int)(heightButton / 1.6f) : heightButton / 2;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(0, heightRibbon / 3, 0, padding);

        return layoutParams;
    }

    private RelativeLayout.LayoutParams getLayoutParamsFakeRibbonContainer() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.ribbon_super_action, options);
        int heightRibbonSuperActionImage = options.outHeight;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // A negative bottom margin of half the ribbon height lets the views placed below this
        // spacer move up by that amount.
        layoutParams.setMargins(0, 0, 0, -heightRibbonSuperActionImage / 2);

        return layoutParams;
    }

    private RelativeLayout.LayoutParams getLayoutParamsFreeDaysContainer() {
        int heightButton = getHeightButton();
        int widthBaseDaysFreeSignImage = getWidthBaseDaysFreeSignImage();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Anchors the sign to the bottom-left of the centre container, moves it left by half the
        // sign image's width, and raises it by 1.5 button heights. The rotation is set separately
        // in initContainers.
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.centerContainerId);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.centerContainerId);

        layoutParams.setMargins(-widthBaseDaysFreeSignImage / 2, 0, 0, (int)(heightButton * 1.5f));

        return layoutParams;
    }

    private RelativeLayout.LayoutParams getLayoutParamsCloseButton() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.btn_close, options);
        int widthImage = options.outWidth;
        int heightImage = options.outHeight;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.centerContainerId);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.centerContainerId);

        // Negative margins move the button up by half its height and right by a third of its width
        // past the container's top-right corner.
        layoutParams.setMargins(0, -(heightImage / 2), -(widthImage / 3), 0);

        return layoutParams;
    }

    /**
     * This helper and the three below decode a drawable and return its size in pixels. The size is
     * read from BitmapFactory.Options after decodeResource, which applies density scaling, so
     * results differ by screen density.
     */
    private int getWidthBaseDaysFreeSignImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.base_7_days_free_sign_popup, options);

        return options.outWidth;
    }

    private int getHeightRibbonImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.ribbon_super_action, options);

        return options.outHeight;
    }

    private int getHeightPicSignImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.pic_sign_popup, options);

        return options.outHeight;
    }

    /**
     * The height of this button image is the base unit for most margins in this fragment.
     */
    private int getHeightButton() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.btn_blue, options);

        return options.outHeight;
    }
}
