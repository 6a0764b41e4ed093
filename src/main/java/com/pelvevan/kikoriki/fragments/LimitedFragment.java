/*
 * Shows a modal popup with a title, a description, a percentage label, two images on either side
 * of a white box, and cancel and subscribe buttons. onCreateView inflates the layout, then the
 * init steps style the text and size each container from the screen size and from the pixel sizes
 * of drawables. Cancel, and the back key routed here through onBackPressed, write false to a
 * stored preference flag and then close the fragment by its TAG. Subscribe only sends a broadcast
 * and leaves the popup open.
 */
package com.pelvevan.kikoriki.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.vod_engine.utils.SharedPreferencesSingleton;
import com.pelvevan.vod_engine.utils.Utils;

public class LimitedFragment extends CommonFragment implements OnBackButtonListener {
    /**
     * The same string is passed to close() to name this fragment when it is dismissed.
     */
    public static final String TAG = "LimitedFragment";

    public static LimitedFragment newInstance(){
        return new LimitedFragment();
    }

    /**
     * Android rebuilds fragments through a public no-argument constructor, so this one must stay.
     */
    public LimitedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false keeps the inflated tree detached; the fragment manager attaches the
        // returned view to the container itself.
        final View mLimitedView = inflater.inflate(R.layout.limited, container, false);
        initViews(mLimitedView);
        return mLimitedView;
    }

    /*
    *   INIT VIEWS
     */

    private void initViews(View mLimitedView){
        initContainers(mLimitedView);
        initTextViews(mLimitedView);
        initButtons(mLimitedView);
        initImages(mLimitedView);
    }

    private void initContainers(View mLimitedView){
        RelativeLayout mMainContainer = (RelativeLayout)mLimitedView.findViewById(R.id.mainContainerId);
        // Returning true consumes every touch that reaches the main container, so taps on the
        // backdrop do nothing and do not reach views behind the popup.
        mMainContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        FrameLayout mCenterContainer = (FrameLayout)mLimitedView.findViewById(R.id.centerContainerId);
        // The center box is a fixed pixel size taken from the screen size, centered in the parent.
        mCenterContainer.setLayoutParams(getLayoutParamsCenterContainer());

        FrameLayout mRibbonContainer = (FrameLayout)mLimitedView.findViewById(R.id.pibbonContainerId);
        // The ribbon is pulled up so that it straddles the top edge of the center box; see
        // getLayoutParamsRibbonContainer.
        mRibbonContainer.setLayoutParams(getLayoutParamsRibbonContainer());

        FrameLayout mWhiteContainer = (FrameLayout)mLimitedView.findViewById(R.id.whiteContainerId);
        // The white box is sized as a fraction of the center box and centered; the two images are
        // placed relative to it by id.
        mWhiteContainer.setLayoutParams(getLayoutParamsWhiteContainer());
    }

    private void initTextViews(View mLimitedView){
        TextView mLimitedTextView = (TextView)mLimitedView.findViewById(R.id.limitedTitleTextViewId);
        mLimitedTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());
        // Color.parseColor throws IllegalArgumentException if the helper's string is not a form it
        // accepts, so getColorWithAlpha's output must stay parseable.
        mLimitedTextView.setShadowLayer(1, 0, 1, Color.parseColor(Utils.getInstance().getColorWithAlpha(0.50f, "3c0432")));

        TextView mDescriptionTextView = (TextView)mLimitedView.findViewById(R.id.limitedDescriptionTextViewId);
        mDescriptionTextView.setTypeface(FontStorage.getInstance().getRotondaCBold());
        mDescriptionTextView.setShadowLayer(1, 0, 1, Color.parseColor(Utils.getInstance().getColorWithAlpha(0.29f, "ffffff")));

        TextView mPercentTextView = (TextView)mLimitedView.findViewById(R.id.percentTextViewId);
        mPercentTextView.setTypeface(FontStorage.getInstance().getSmesharikiBlackGleams());
        // A zero offset gives the percentage text an even glow around it rather than a drop shadow
        // below it.
        mPercentTextView.setShadowLayer(1, 0, 0, Color.parseColor(Utils.getInstance().getColorWithAlpha(0.63f, "152f18")));
    }

    private void initButtons(View mLimitedView){
        // One shadow color is computed once and shared by both buttons.
        int mShadowColor = Color.parseColor(Utils.getInstance().getColorWithAlpha(0.44f, "7c51a1"));
        Button mCancelButton = (Button)mLimitedView.findViewById(R.id.cancelButtonId);
        mCancelButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        mCancelButton.setShadowLayer(1, 0, 1, mShadowColor);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButtonPressed();
            }
        });

        Button mSubscribeButton = (Button)mLimitedView.findViewById(R.id.subscribeButtonId);
        mSubscribeButton.setTypeface(FontStorage.getInstance().getRotondaCBold());
        mSubscribeButton.setShadowLayer(1, 0, 1, mShadowColor);
        mSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribeButtonPressed();
            }
        });
    }

    private void initImages(View mLimitedView){
        ImageView mNushaImageView = (ImageView)mLimitedView.findViewById(R.id.nushaImageViewId);
        mNushaImageView.setLayoutParams(getLayoutParamsNushaImage());

        ImageView mBarashImageView = (ImageView)mLimitedView.findViewById(R.id.barashImageViewId);
        mBarashImageView.setLayoutParams(getLayoutParamsBarashImage());
    }

    /*
    *   ACTIONS
     */
    private void cancelButtonPressed(){
        // The flag is written with apply, which stores it asynchronously, before the fragment
        // closes, so it is set whether the user leaves by the button or by back.
        SharedPreferences.Editor mEditor = SharedPreferencesSingleton.getInstance().edit();
        mEditor.putBoolean("show_subscription_use_bouhgts", false);
        mEditor.apply();

        // close comes from the base class and dismisses this fragment by its TAG.
        close(LimitedFragment.TAG);
    }

    private void subscribeButtonPressed(){
        // The intent carries only an action and no extras; any receiver registered for that action
        // decides what to show, and this popup stays open.
        Intent intent = new Intent();
        intent.setAction("show_subscription_fragment");
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // Back does exactly what cancel does, including clearing the preference flag.
        cancelButtonPressed();
    }

    /*
    *   LAYOUT PARAMETERS
     */
    private RelativeLayout.LayoutParams getLayoutParamsNushaImage(){
        // With inJustDecodeBounds false the whole bitmap is decoded; only outWidth is read
        // afterwards, and decodeResource reports it in density-scaled pixels.
        BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
        mBitmapOptions.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.pic_nusha_limited_popup, mBitmapOptions);

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.whiteContainerId);
        // The negative right margin pulls the image a quarter of its own width into the white box,
        // for example -400 / 4 = -100 px for a 400 px wide image; integer division truncates, so
        // 401 px also gives -100.
        mLayoutParams.setMargins(
                0,
                0,
                -mBitmapOptions.outWidth / 4,
                0
        );

        return mLayoutParams;
    }

    private RelativeLayout.LayoutParams getLayoutParamsBarashImage(){
        BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
        mBitmapOptions.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.pic_barash_limited_popup, mBitmapOptions);

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.whiteContainerId);
        // This mirrors the left image: the negative left margin overlaps the white box from its
        // right side by a quarter of the image width.
        mLayoutParams.setMargins(
                -mBitmapOptions.outWidth / 4,
                0,
                0,
                0
        );

        return mLayoutParams;
    }

    private RelativeLayout.LayoutParams getLayoutParamsRibbonContainer(){
        BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
        mBitmapOptions.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.ribbon_super_action, mBitmapOptions);
        // outHeight is the ribbon's decoded height in pixels.
        final int mHeight = mBitmapOptions.outHeight;

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.centerContainerId);

        // Aligning to the center box's top edge and then moving up by half the ribbon height
        // centers the ribbon on that edge; a 120 px ribbon gets -60 px.
        mLayoutParams.setMargins(
                0,
                -mHeight / 2,
                0,
                0
        );

        return mLayoutParams;
    }

    private RelativeLayout.LayoutParams getLayoutParamsCenterContainer(){
        final int mWidth = getWidthCenterContainer();
        final int mHeight = getHeightCenterContainer();

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        return mLayoutParams;
    }

    private RelativeLayout.LayoutParams getLayoutParamsWhiteContainer(){
        final int mWidth = getWidthCenterContainer();
        final int mHeight = getHeightCenterContainer();

        // The casts truncate toward zero; for a 1026 × 1536 center box this gives (int) 666.9 =
        // 666 by (int) 844.8 = 844 px.
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
            (int)(mWidth * 0.65f),
            (int)(mHeight * 0.55f)
        );
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        return mLayoutParams;
    }

    private int getWidthCenterContainer(){
        final int mWidth = Utils.getInstance().getWidth();
        // A large tablet takes 80% of the screen width, another tablet 65%, anything else 95%; a
        // 1080 px phone gets (int) 1026.0 = 1026. Both container methods call this, so the white
        // box always follows the center box.
        return (int)(mWidth * (Utils.getInstance().isTablet() ? (Utils.getInstance().isLarge() ? 0.80f : 0.65f) : 0.95f));
    }

    private int getHeightCenterContainer(){
        final int mHeight = Utils.getInstance().getHeight();
        // The height fractions are 75%, 60% and 80% in the same order; a 1920 px phone gets 1536.
        return (int)(mHeight * (Utils.getInstance().isTablet() ? (Utils.getInstance().isLarge() ? 0.75f : 0.60f) : 0.80f));
    }
}
