/*
 * Shows a paged grid of series for one section, plus a button that buys the package the current
 * series belongs to, and keeps the pager in step with other screens through broadcasts. onCreate
 * reads the values stored by newInstance. onCreateView then builds the pager and the button, jumps
 * to the page holding appIndexingArticleId (which also sets packageId), and refreshes the button.
 * While the fragment is resumed, a receiver routes four broadcast actions to the price, purchase
 * and page-sync handlers. Each selected page announces its first series and that series' parent
 * package in two broadcasts. Each broadcast carries a flag saying whether the change came from a
 * user swipe.
 */
package com.pelvevan.kikoriki.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.adapters.SmallPagerAdapter;
import com.pelvevan.kikoriki.custom_containers.SmallPagerContainer;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.ProductItem;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.kikoriki.utils.Section;
import com.pelvevan.kikoriki.utils.SmesharikiUtils;
import com.pelvevan.vod_engine.purchase.PurchasesManager;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the pager container's listener, so the page callbacks below drive userScrollChange
 * and the outgoing sync broadcasts.
 */
public class SmallFragment extends Fragment implements SmallPagerContainer.SmallPagerListener {

  private static final String TAG = "SmallFragment";

  /**
   * Bundle keys for the four values newInstance stores and onCreate reads back.
   */
  private static final String APPINDEXING_ARTICLE_ID = "appIndexingArticleId";
  private static final String ALPHABETS_SIZE_KEY = "alphabets_size_key";
  private static final String SERIES_LIST_KEY = "series_list_key";
  private static final String SECTION_KEY = "section_key";

  private SmallPagerContainer smallPagerContainer;

  private Button buyPackageButton;

  private ViewPager smallViewPager;
  private SmallPagerAdapter smallPagerAdapter;

  private BroadcastReceiver broadcastReceiver;

  private List<Integer> series;

  private Section section;

  /**
   * Article id of the package the button offers. It is the key for every CacheUtils lookup behind
   * the button and stays 0 until set.
   */
  private int packageId;
  private int alphabetSize;
  private int appIndexingArticleId;

  /**
   * currentPosition is the last page reported by onPageSelected, 0 until then. previousState keeps
   * the prior scroll state so a drag followed by a settle can be told apart from other
   * transitions.
   */
  private int previousState, currentPosition;
  /**
   * Sent as manual_change_page in outgoing broadcasts. The incoming handlers here skip page jumps
   * when that extra is false.
   */
  private boolean userScrollChange;

  private boolean callOnPageSelected;

  public SmallFragment() {
  }

  /**
   * The cast requires series to be an ArrayList. Any other List implementation throws
   * ClassCastException here, while null passes through.
   */
  public static SmallFragment newInstance(Section section, List<Integer> series, int appIndexingArticleId, int alphabetSize) {

    Bundle args = new Bundle();
    args.putSerializable(SECTION_KEY, section);
    args.putInt(ALPHABETS_SIZE_KEY, alphabetSize);
    args.putInt(APPINDEXING_ARTICLE_ID, appIndexingArticleId);
    args.putIntegerArrayList(SERIES_LIST_KEY, (ArrayList<Integer>) series);
    SmallFragment fragment = new SmallFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // With no arguments the fields keep their defaults: series and section null, both ids and
    // alphabetSize 0.
    Bundle args = getArguments();
    if (args != null) {
      alphabetSize = args.getInt(ALPHABETS_SIZE_KEY);
      series = args.getIntegerArrayList(SERIES_LIST_KEY);
      section = (Section) args.getSerializable(SECTION_KEY);
      appIndexingArticleId = args.getInt(APPINDEXING_ARTICLE_ID);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.small, container, false);
    initViews(view);
    // scrollToSerie must run before updateUI because it sets packageId from the series' parent,
    // and the button state and text are read by that id.
    scrollToSerie(appIndexingArticleId);
    updateUI();
    return view;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
    // Forwards results to child fragments, since the adapter builds its pages with the child
    // fragment manager.
    SmesharikiUtils.onActivityResultFragments(getChildFragmentManager(), requestCode, resultCode, data);
  }

  @Override
  public void onResume() {

    super.onResume();
    // A fresh receiver is created on each resume and delegates to onReceive, so broadcasts are
    // handled only between onResume and onPause.
    broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        SmallFragment.this.onReceive(intent);
      }
    };
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("update_prices");
    intentFilter.addAction("update_purchase");
    intentFilter.addAction("synch_serie_page");
    intentFilter.addAction("change_serie_page");
    getActivity().registerReceiver(broadcastReceiver, intentFilter);
  }

  @Override
  public void onPause() {

    super.onPause();
    // Pairs with the registration in onResume, so a paused fragment ignores price, purchase and
    // page broadcasts.
    getActivity().unregisterReceiver(broadcastReceiver);
  }

  @Override
  public void onDestroyView() {

    super.onDestroyView();
    if (smallPagerContainer != null) {
      smallPagerContainer.removeSmallPagerListener();
    }
    // A new view brings its own container and button.
    smallPagerContainer = null;
    buyPackageButton = null;
  }

  /**
   * The adapter exists only once a view has been built. Without a view, updateUI returns early and
   * only the stored fields change.
   */
  public void update(List<Integer> series, int alphabetSize) {

    this.series = series;
    this.alphabetSize = alphabetSize;
    if (smallPagerAdapter != null) {
      smallPagerAdapter.update(series, alphabetSize);
    }
    updateUI();
  }

  public void setPackageId(int packageId) {

    this.packageId = packageId;
  }

  /**
   * Refreshes only the text, not visibility. setPackageId alone changes nothing on screen.
   */
  public void updatePackageId(int packageId) {

    setPackageId(packageId);
    if (buyPackageButton != null) {
      updatePackageButtonText();
    }
  }

  private void initViews(View view) {

    initSmallContainer(view);
    initButton(view);
  }

  private void initButton(View view) {

    // Looked up once per view, because onDestroyView clears the field and a rebuilt view finds its
    // own button. The click listener is reattached every time.
    if (buyPackageButton == null) {
      buyPackageButton = (Button) view.findViewById(R.id.buyPackageButtonId);
      buyPackageButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
      buyPackageButton.setShadowLayer(1, 0, 1, Color.parseColor(Utils.getInstance().getColorWithAlpha(0.5f, "301f3f")));
    }
    buyPackageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        buyPackageButtonPressed();
      }
    });
  }

  private void initSmallContainer(View view) {

    // Also found once per view and registered as listener, then unregistered in onDestroyView.
    if (smallPagerContainer == null) {
      smallPagerContainer = (SmallPagerContainer) view.findViewById(R.id.smallPagerContainerId);
      smallPagerContainer.setSmallPagerListener(this);
    }

    // Page capacity is rows × columns. For example, a tablet with numColumns 4 holds 3 × 4 = 12
    // series per page, and a phone with 4 columns holds 8.
    int rows = Utils.getInstance().isTablet() ? 3 : 2;
    int numColumns = getResources().getInteger(R.integer.numColumns);
    int countInPages = rows * numColumns;

    smallPagerAdapter = new SmallPagerAdapter(getChildFragmentManager(), series, section, countInPages, numColumns, alphabetSize);
    smallViewPager = smallPagerContainer.getViewPager();
    smallViewPager.setLayoutParams(getLayoutParamsContainer());
    // Keeps two pages on each side of the current one alive.
    smallViewPager.setOffscreenPageLimit(2);
    smallViewPager.setAdapter(smallPagerAdapter);
  }

  private void updateUI() {

    // Without a view there is no button; onCreateView updates it.
    if (buyPackageButton == null) {
      return;
    }

    updatePackageButtonUI();
    updatePackageButtonText();
  }

  /**
   * Chooses the product that decides visibility. That is the package's own product if it is not
   * "not bought", else the main article's product under the same test, else the active
   * subscription's product, possibly null. The button hides when that product reports bought or
   * the package is free. Example: package unbought, main product bought, so the main product is
   * used, isBought is true and the button is hidden.
   */
  private void updatePackageButtonUI() {

    ArticleItem articleItem = getPackageArticleItem();
    ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();
    if (productItem != null && !productItem.isNotBuyed()) {
      // Do nothing;
    } else {
      ArticleItem mainArticleItem = CacheUtils.getInstance().getMainArticleItem();
      productItem = mainArticleItem == null ? null : mainArticleItem.getProductItem();
      if (productItem != null && !productItem.isNotBuyed()) {
        // Do nothing;
      } else {
        ArticleItem subscriptionItem = CacheUtils.getInstance().getActiveSubscription();
        productItem = subscriptionItem == null ? null : subscriptionItem.getProductItem();
      }
    }

    boolean isFree = articleItem != null && articleItem.isFree();
    boolean isBought = productItem != null && productItem.isBuyed();

    if (isBought || isFree) {
      buyPackageButton.setVisibility(View.INVISIBLE);
      buyPackageButton.setEnabled(false);
    } else {
      buyPackageButton.setVisibility(View.VISIBLE);
      buyPackageButton.setEnabled(true);
    }
  }

  /**
   * A ready-made price text takes priority. Otherwise a raw price is formatted with its currency
   * code. With neither, the default string receives only the description.
   */
  private void updatePackageButtonText() {

    ArticleItem articleItem = getPackageArticleItem();
    ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();
    String inappPriceText = null;
    String currencyCode = null;
    String inappPrice = null;

    if (productItem != null) {
      inappPriceText = productItem.getInappPriceText();
      currencyCode = productItem.getCurrencyCode();
      inappPrice = productItem.getInappPrice();
    }
    String articleDescription = articleItem == null ? null : articleItem.getArticleDescription();

    String text;
    if (inappPriceText == null) {
      if (inappPrice == null) {
        text = String.format(getString(R.string.section_buypackage_default), articleDescription);
      } else {
        text = String.format(getString(R.string.section_buypackage_with_price), articleDescription,
            Utils.getInstance().getPrice(inappPrice, currencyCode));
      }
    } else {
      text = String.format(getString(R.string.section_buypackage_with_price), articleDescription, inappPriceText);
    }
    buyPackageButton.setText(text);
  }

  /**
   * Nothing happens when the package or its product is missing from the cache. The purchase is
   * keyed by the product's inapp value.
   */
  private void buyPackageButtonPressed() {

    ArticleItem articleItem = getPackageArticleItem();
    ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();
    if (productItem != null) {
      String inapp = productItem.getInapp();
      PurchasesManager.getInstance().purchase(inapp, "");
    }
  }

  private ArticleItem getPackageArticleItem() {

    return CacheUtils.getInstance().getArticleById(packageId);
  }

  /**
   * Actions are compared ignoring case, and an unknown or null action is dropped.
   */
  private void onReceive(Intent intent) {

    if (intent != null) {
      String action = intent.getAction();
      if ("update_prices".equalsIgnoreCase(action)) {
        updatePackageButtonText();
      } else if ("synch_serie_page".equalsIgnoreCase(action)) {
        scrollToPageWithSerie(intent);
      } else if ("change_serie_page".equalsIgnoreCase(action)) {
        scrollToFirstSeriePackage(intent);
      } else if ("update_purchase".equalsIgnoreCase(action)) {
        updateUI();
      }
    }
  }

  /**
   * Jumps only when the sender flagged a manual change and the series is not already on the
   * current page. It then moves without animation to the first page containing it. Example: the
   * series sits on page 3 while page 1 is shown, so setCurrentItem(3, false) is called.
   */
  private void scrollToPageWithSerie(Intent intent) {

    int serieArticleId = intent.getIntExtra("serie_article_id", -1);
    if (serieArticleId == -1) {
      Logger.w(TAG, "serieArticleId not found from BigFragment");
      return;
    }
    boolean manualChangeBigPage = intent.getBooleanExtra("manual_change_page", false);
    if (!manualChangeBigPage) {
      Logger.w(TAG, "No manual change big page");
      return;
    }
    List<Integer> articleIds = smallPagerAdapter.getArticleItemsInteger(currentPosition);
    if (articleIds != null && articleIds.contains(serieArticleId)) {
      Logger.w(TAG, "Found serie in current page");
      return;
    }
    int count = smallPagerAdapter.getCount();
    for (int i = 0; i < count; i++) {
      articleIds = smallPagerAdapter.getArticleItemsInteger(i);
      if (articleIds != null && articleIds.contains(serieArticleId)) {
        smallViewPager.setCurrentItem(i, false);
        return;
      }
    }
  }

  /**
   * Unlike the series sync, this adopts the new package and refreshes the button even for
   * non-manual changes. Only the page jump waits on manual_change_page.
   */
  private void scrollToFirstSeriePackage(Intent intent) {

    int packageArticleId = intent.getIntExtra("package_article_id", -1);
    int firstArticleId = intent.getIntExtra("package_first_article_id", -1);
    if (packageArticleId == -1 || firstArticleId == -1) {
      Logger.e(TAG, "seasonArticleId or firstArticleId not found from PackagesFragment");
      return;
    }
    setPackageId(packageArticleId);
    updateUI();
    boolean manualChangeBigPage = intent.getBooleanExtra("manual_change_page", false);
    if (!manualChangeBigPage) {
      Logger.w(TAG, "No manual change season page");
      return;
    }

    List<Integer> articleIds = smallPagerAdapter.getArticleItemsInteger(currentPosition);
    if (articleIds != null && articleIds.contains(firstArticleId)) {
      Logger.w(TAG, "Found serie in current page");
      return;
    }

    int count = smallPagerAdapter.getCount();
    for (int i = 0; i < count; i++) {
      articleIds = smallPagerAdapter.getArticleItemsInteger(i);
      if (articleIds != null && articleIds.contains(firstArticleId)) {
        smallViewPager.setCurrentItem(i, false);
        return;
      }
    }
  }

  /**
   * Takes the series' parent article as the package and stores its id. If the series or its parent
   * is missing from the cache, it logs and leaves packageId unchanged. The page search then works
   * like scrollToPageWithSerie, without the manual-change check.
   */
  private void scrollToSerie(int searchArticleId) {

    int seasonArticleId;
    ArticleItem packageItem;

    ArticleItem serieItem = CacheUtils.getInstance().getArticleById(searchArticleId);
    packageItem = serieItem == null ? null : CacheUtils.getInstance().getArticleById(serieItem.getParentArticleId());
    seasonArticleId = packageItem == null ? -1 : packageItem.getArticleId();
    if (seasonArticleId == -1 || searchArticleId == -1) {
      Logger.e(TAG, "seasonArticleId or firstArticleId not found from PackagesFragment");
      return;
    }
    setPackageId(seasonArticleId);

    List<Integer> articleIds = smallPagerAdapter.getArticleItemsInteger(currentPosition);
    if (articleIds != null && articleIds.contains(searchArticleId)) {
      Logger.w(TAG, "Found serie in current page");
      return;
    }

    int count = smallPagerAdapter.getCount();
    for (int i = 0; i < count; i++) {
      articleIds = smallPagerAdapter.getArticleItemsInteger(i);
      if (articleIds != null && articleIds.contains(searchArticleId)) {
        smallViewPager.setCurrentItem(i, false);
        return;
      }
    }
  }

  /**
   * The page's first series stands for the whole page. Its id and its parent's id go out in two
   * broadcasts. An empty or null page sends nothing.
   */
  private void scrollToPackage(int position) {

    List<Integer> articleItems = smallPagerAdapter.getArticleItemsInteger(position);
    if (articleItems != null && !articleItems.isEmpty()) {
      int serieArticleId = articleItems.get(0);
      ArticleItem serieItem = CacheUtils.getInstance().getArticleById(serieArticleId);
      int packageArticleId = serieItem.getParentArticleId();
      sendBigFragmentIntent(serieArticleId);
      sendPackagesFragmentIntent(packageArticleId);
    }
  }

  /**
   * Uses an action this fragment also receives. The echo finds the series on the current page
   * (currentPosition was already set), so it causes no second jump.
   */
  private void sendBigFragmentIntent(int serieArticleId) {

    Intent intent = new Intent();
    intent.setAction("synch_serie_page");
    intent.putExtra("serie_article_id", serieArticleId);
    intent.putExtra("manual_change_page", userScrollChange);
    getActivity().sendBroadcast(intent);
  }

  /**
   * change_season_section is not among the actions registered here, so only other receivers react
   * to it.
   */
  private void sendPackagesFragmentIntent(int packageArticleId) {

    Intent intent = new Intent();
    intent.setAction("change_season_section");
    intent.putExtra("package_article_id", packageArticleId);
    intent.putExtra("manual_change_page", userScrollChange);
    getActivity().sendBroadcast(intent);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {

    // currentPosition is stored before broadcasting so the echoed synch_serie_page sees the series
    // on the current page.
    currentPosition = position;
    scrollToPackage(position);
  }

  /**
   * Dragging followed by settling marks a user swipe, and settling followed by idle clears the
   * mark. Reaching idle from any other state, such as a drag that ends without settling, sets the
   * mark, because callOnPageSelected is false there.
   */
  @Override
  public void onPageScrollStateChanged(int state) {

    if (state == ViewPager.SCROLL_STATE_SETTLING && previousState == ViewPager.SCROLL_STATE_DRAGGING) {
      userScrollChange = true;
    } else if (state == ViewPager.SCROLL_STATE_IDLE && previousState == ViewPager.SCROLL_STATE_SETTLING) {
      userScrollChange = false;
    } else if (state == ViewPager.SCROLL_STATE_IDLE && !callOnPageSelected) {
      userScrollChange = true;
    }
    previousState = state;
    callOnPageSelected = false;
  }

  /**
   * The pager takes 80% of the width from Utils at full height, centred. For example, 1000 px
   * gives 800 px.
   */
  private FrameLayout.LayoutParams getLayoutParamsContainer() {

    int width = Utils.getInstance().getWidth();
    FrameLayout.LayoutParams layoutParams;
    layoutParams = new FrameLayout.LayoutParams((int) (width * 0.8f), FrameLayout.LayoutParams.MATCH_PARENT);

    layoutParams.gravity = Gravity.CENTER;

    return layoutParams;
  }
}
