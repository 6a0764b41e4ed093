/*
 * Shows a quick-menu overlay whose buttons buy everything, buy one package, or open the playlist
 * screen. The package and region article ids and the alphabet size come in through the arguments
 * Bundle built by newInstance and are read back in onCreate. After the views are wired, the
 * package button's label and visibility are derived from the cached article and its product item.
 * While the fragment is resumed, a broadcast receiver listens for the "update_purchase" action and
 * closes the menu when it arrives; tapping the background, the toggle button or Back closes it
 * too.
 */
package com.pelvevan.kikoriki.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.activities.PlaylistActivity;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.ProductItem;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.vod_engine.purchase.PurchasesManager;
import com.pelvevan.vod_engine.utils.Utils;

public class FastMenuFragment extends CommonFragment implements OnBackButtonListener {

    public static final String TAG = FastMenuFragment.class.getSimpleName();
    private static final String ALPHABET_SIZE_KEY = "alphabet_size_key";
    private static final String REGION_ARTICLE_ID = "region_article_id";
    private static final String PACKAGE_ARTICLE_ID = "package_article_id";
    /**
     * Read in onCreate and only forwarded to PlaylistActivity, never used for layout here.
     */
    private int alphabetSize;
    private int regionArticleId;
    private int packageArticleId;
    /**
     * Kept as a field because updatePackageButton changes its text and visibility after
     * initButtons has assigned it.
     */
    private Button buyPackageButton;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Stores all three values under the same keys onCreate reads; playlistButtonPressed reuses two
     * of those keys as Intent extras.
     */
    public static FastMenuFragment newInstance(int regionArticleId, int packageArticleId, int alphabetSize) {
        Bundle args = new Bundle();
        args.putInt(ALPHABET_SIZE_KEY, alphabetSize);
        args.putInt(REGION_ARTICLE_ID, regionArticleId);
        args.putInt(PACKAGE_ARTICLE_ID, packageArticleId);
        FastMenuFragment fragment = new FastMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the three fields stay 0, so the package lookup uses id 0 and the
        // playlist gets zeros.
        if (args != null) {
            alphabetSize = args.getInt(ALPHABET_SIZE_KEY);
            regionArticleId = args.getInt(REGION_ARTICLE_ID);
            packageArticleId = args.getInt(PACKAGE_ARTICLE_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fast_menu, container, false);

        initViews(view);
        // Must follow initViews, because updatePackageButton dereferences buyPackageButton, which
        // initButtons assigns.
        update();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on each resume and unregistered in onPause, so registrations
        // stay paired one to one across pause and resume cycles.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FastMenuFragment.this.onReceive(intent);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_purchase");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, so this relies on onResume
        // always having run first.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void initViews(View view) {
        initBackground(view);
        initButtons(view);
    }

    private void initBackground(View view) {
        FrameLayout backgroundFastMenu = (FrameLayout) view.findViewById(R.id.backgroundFastMenuId);
        backgroundFastMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFastMenu();
            }
        });
    }

    private void initButtons(View view) {
        ImageButton showFastMenuButton = (ImageButton) view.findViewById(R.id.showFastMenuButtonId);
        showFastMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFastMenu();
            }
        });

        Button buyAllButton = (Button) view.findViewById(R.id.buyAllButtonId);
        buyAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyAllButtonPressed();
            }
        });
        buyAllButton.setTypeface(FontStorage.getInstance().getRotondaCBold());

        Button playlistButton = (Button) view.findViewById(R.id.playlistButtonId);
        playlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playlistButtonPressed();
            }
        });
        playlistButton.setTypeface(FontStorage.getInstance().getRotondaCBold());

        buyPackageButton = (Button) view.findViewById(R.id.buyPackageButtonId);
        buyPackageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyPackageButtonPressed();
            }
        });
        buyPackageButton.setTypeface(FontStorage.getInstance().getRotondaCBold());

        // Gives the package button's text a soft shadow using a half-transparent colour built from
        // the hex string.
        buyPackageButton.setShadowLayer(1, 0, 1,
                Color.parseColor(Utils.getInstance().getColorWithAlpha(0.5f, "301f3f")));
    }

    private void update() {
        updatePackageButton();
    }

    /**
     * Does nothing when the article is not in the cache, leaving the button as the layout defines
     * it. A bought or free package hides the button. An unbought one shows a price label: the
     * store price text if present, otherwise the micros amount formatted with the currency code,
     * otherwise the description alone. A null product, or one reporting neither state, also gets
     * the description-only label.
     */
    private void updatePackageButton() {
        ArticleItem articleItem = CacheUtils.getInstance().getArticleById(packageArticleId);
        if (articleItem != null) {
            ProductItem productItem = articleItem.getProductItem();
            // The free flag is checked even when the product item is null, so a free article with
            // no product is still hidden.
            if ((productItem != null && productItem.isBuyed()) || articleItem.isFree()) {
                buyPackageButton.setVisibility(View.GONE);
            } else if ((productItem != null && productItem.isNotBuyed())) {
                String priceText = productItem.getInappPriceText();
                String priceCurrencyCode = productItem.getCurrencyCode();
                String priceAmountMicros = productItem.getInappPrice();
                String articleDescription = articleItem.getArticleDescription();
                if (priceText == null) {
                    if (priceAmountMicros == null) {
                        priceText = String.format(getString(R.string.section_buypackage_default),
                                articleDescription);
                    } else {
                        String price = Utils.getInstance().getPrice(priceAmountMicros, priceCurrencyCode);
                        priceText = String.format(getString(R.string.section_buypackage_with_price),
                                articleDescription, price);
                    }
                } else {
                    priceText = String.format(getString(R.string.section_buypackage_with_price),
                            articleDescription, priceText);
                }

                buyPackageButton.setText(priceText);
                buyPackageButton.setVisibility(View.VISIBLE);
            } else {
                // Same label as the no-price case above, shown when there is no product item to
                // price.
                String season = String.format(getString(R.string.section_buypackage_default),
                        articleItem.getArticleDescription());
                buyPackageButton.setText(season);
                buyPackageButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Buys the product attached to the main article rather than this package; if either the
     * article or its product item is missing, the tap is ignored.
     */
    private void buyAllButtonPressed() {
        ArticleItem articleItem = CacheUtils.getInstance().getMainArticleItem();
        ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();
        if (productItem != null) {
            String productId = productItem.getInapp();
            // The empty second argument is passed unchanged to PurchasesManager; its meaning
            // depends on that class.
            PurchasesManager.getInstance().purchase(productId, "");
        }
    }

    /**
     * Looks the package article up in the cache again on each tap, so it uses whatever the cache
     * holds then, not what updatePackageButton saw.
     */
    private void buyPackageButtonPressed() {
        ArticleItem articleItem = CacheUtils.getInstance().getArticleById(packageArticleId);
        ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();
        if (productItem != null) {
            String productId = productItem.getInapp();
            PurchasesManager.getInstance().purchase(productId, "");
        }
    }

    private void playlistButtonPressed() {
        Intent playlistIntent = new Intent(getActivity(), PlaylistActivity.class);
        playlistIntent.putExtra(ALPHABET_SIZE_KEY, alphabetSize);
        playlistIntent.putExtra(REGION_ARTICLE_ID, regionArticleId);
        // Started through the activity, so the result with request code 14 goes to the activity's
        // onActivityResult, not to this fragment.
        getActivity().startActivityForResult(playlistIntent, 14);
    }

    private void closeFastMenu() {
        close(TAG);
    }

    /**
     * Closes the menu rather than refreshing the package button, so a completed purchase dismisses
     * the overlay.
     */
    private void onReceive(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // The action string must match the one registered in onResume; the comparison here
            // ignores case.
            if ("update_purchase".equalsIgnoreCase(action)) {
                closeFastMenu();
            }
        }
    }

    @Override
    public void onBackPressed() {
        closeFastMenu();
    }

}
