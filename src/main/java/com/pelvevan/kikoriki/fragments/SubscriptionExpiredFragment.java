/*
 * Builds a popup saying a subscription has run out and offering to renew it. onCreateView inflates
 * the layout, then sizes the containers, styles the texts and buttons, and places two side images.
 * Sizes are fractions of the screen dimensions from Utils, and overlaps come from the pixel sizes
 * of bundled drawables. The yes button only broadcasts show_subscription_fragment. The no button
 * and back presses both close this fragment through close with its TAG.
 */
package com.pelvevan.kikoriki.fragments;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.vod_engine.utils.Utils;

/**
 * Back presses reach this class through OnBackButtonListener and are treated like the no button.
 */
public class SubscriptionExpiredFragment extends CommonFragment implements OnBackButtonListener {

  /**
   * Passed to close when dismissing, and public so other classes can name the same tag.
   */
  public static final String TAG = "SubscriptionExpiredFragment";

  public static SubscriptionExpiredFragment newInstance() {

    return new SubscriptionExpiredFragment();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.subscription_expired, container, false);
    initViews(view);
    return view;
  }

  private void initViews(View view) {

    initContainers(view);
    initTextViews(view);
    initButtons(view);
    initImages(view);
  }

  /**
   * The ribbon is aligned to the top of the center container. The white container gets 65% × 55%
   * of the center container's size.
   */
  private void initContainers(View view) {

    FrameLayout frameLayout;

    frameLayout = (FrameLayout) view.findViewById(R.id.centerContainerId);
    frameLayout.setLayoutParams(getLayoutParamsCenterContainer());

    frameLayout = (FrameLayout) view.findViewById(R.id.pibbonContainerId);
    frameLayout.setLayoutParams(getLayoutParamsRibbonContainer());

    frameLayout = (FrameLayout) view.findViewById(R.id.whiteContainerId);
    frameLayout.setLayoutParams(getLayoutParamsWhiteContainer());
  }

  private void initTextViews(View view) {

    TextView textView;

    textView = (TextView) view.findViewById(R.id.limitedTitleTextViewId);
    textView.setTypeface(FontStorage.getInstance().getRotondaCBold());
    // Title shadow: a 1 px blur offset 1 px down. The expired text below gets no offset and a
    // different alpha.
    textView.setShadowLayer(1, 0, 1, Color.parseColor(Utils.getInstance().getColorWithAlpha(0.5f, "3c0432")));

    textView = (TextView) view.findViewById(R.id.expiredTextViewId);
    textView.setTypeface(FontStorage.getInstance().getRotondaCBold());
    textView.setShadowLayer(1, 0, 0, Color.parseColor(Utils.getInstance().getColorWithAlpha(0.63f, "152f18")));
    textView.setLayoutParams(getLayoutParamsExpiredText());
  }

  private void initButtons(View view) {

    // One shadow color is computed once and shared by both buttons.
    int color = Color.parseColor(Utils.getInstance().getColorWithAlpha(0.44f, "7c51a1"));

    Button button;

    button = (Button) view.findViewById(R.id.noButtonId);
    button.setTypeface(FontStorage.getInstance().getRotondaCBold());
    button.setShadowLayer(1, 0, 1, color);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        noButtonPressed();
      }
    });

    button = (Button) view.findViewById(R.id.yesButtonId);
    button.setTypeface(FontStorage.getInstance().getRotondaCBold());
    button.setShadowLayer(1, 0, 1, color);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        yesButtonPressed();
      }
    });
  }

  private void initImages(View view) {

    ImageView imageView;

    imageView = (ImageView) view.findViewById(R.id.kaarkarImageViewId);
    imageView.setLayoutParams(getLayoutParamsKaarkarImage());

    imageView = (ImageView) view.findViewById(R.id.pinImageViewId);
    imageView.setLayoutParams(getLayoutParamsPinImage());
  }

  private void noButtonPressed() {

    close(TAG);
  }

  /**
   * Only broadcasts the request. This method does not close the fragment itself.
   */
  private void yesButtonPressed() {

    Intent intent = new Intent();
    intent.setAction("show_subscription_fragment");
    getActivity().sendBroadcast(intent);
  }

  @Override
  public void onBackPressed() {

    noButtonPressed();
  }

  /**
   * Placed left of the white container and pulled into it by a negative right margin of a third of
   * the drawable's width. For example, 300 px wide gives a 100 px overlap.
   */
  private RelativeLayout.LayoutParams getLayoutParamsKaarkarImage() {

    int margin = getKaarkarMargin();
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.whiteContainerId);
    layoutParams.setMargins(0, 0, -margin, 0);
    return layoutParams;
  }

  /**
   * Mirrors the left image on the right side, overlapping by a quarter of the pin drawable's
   * width. For example, 200 px wide gives 50 px.
   */
  private RelativeLayout.LayoutParams getLayoutParamsPinImage() {

    int margin = getPinMargin();
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.whiteContainerId);
    layoutParams.setMargins(-margin, 0, 0, 0);
    return layoutParams;
  }

  /**
   * Its side margins equal the two image overlaps, so the text is inset by exactly how far each
   * image reaches in.
   */
  private FrameLayout.LayoutParams getLayoutParamsExpiredText() {

    int leftMargin = getKaarkarMargin();
    int rightMargin = getPinMargin();
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER;
    layoutParams.setMargins(leftMargin, 0, rightMargin, 0);
    return layoutParams;
  }

  /**
   * Decodes the full drawable only to read outWidth, the decoded pixel width, and returns a
   * quarter of it.
   */
  private int getPinMargin() {

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = false;
    BitmapFactory.decodeResource(getResources(), R.drawable.pic_pin_popiska_out_popup, options);
    return options.outWidth / 4;
  }

  private int getKaarkarMargin() {

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = false;
    BitmapFactory.decodeResource(getResources(), R.drawable.pic_kaarkar_popiska_out_popup, options);
    return options.outWidth / 3;
  }

  /**
   * A negative top margin of half the ribbon's height makes it straddle the center container's top
   * edge. For example, 80 px tall shifts it up 40 px.
   */
  private RelativeLayout.LayoutParams getLayoutParamsRibbonContainer() {

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = false;
    BitmapFactory.decodeResource(getResources(), R.drawable.ribbon_super_action, options);
    int marginTop = options.outHeight / 2;

    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.centerContainerId);
    layoutParams.setMargins(0, -marginTop, 0, 0);
    return layoutParams;
  }

  private RelativeLayout.LayoutParams getLayoutParamsCenterContainer() {

    int width = getWidthCenterContainer();
    int height = getHeightCenterContainer();
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    return layoutParams;
  }

  private RelativeLayout.LayoutParams getLayoutParamsWhiteContainer() {

    int widthCenterContainer = getWidthCenterContainer();
    int heightCenterContainer = getHeightCenterContainer();

    int width = (int) (widthCenterContainer * 0.65f);
    int height = (int) (heightCenterContainer * 0.55f);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    return layoutParams;
  }

  /**
   * Large tablets use 0.8 of the screen width, other tablets 0.6 and phones 0.95. For example, a
   * 1280 px non-large tablet gives 768 px.
   */
  private int getWidthCenterContainer() {

    int width = Utils.getInstance().getWidth();
    return (int) (width * (Utils.getInstance().isTablet() ? Utils.getInstance().isLarge() ? 0.8f : 0.6f : 0.95f));
  }

  /**
   * Large tablets use 0.65 of the height, other tablets 0.5 and phones 0.7. For example, a 720 px
   * phone gives 504 px.
   */
  private int getHeightCenterContainer() {

    int height = Utils.getInstance().getHeight();
    return (int) (height * (Utils.getInstance().isTablet() ? Utils.getInstance().isLarge() ? 0.65f : 0.5f : 0.7f));
  }
}
