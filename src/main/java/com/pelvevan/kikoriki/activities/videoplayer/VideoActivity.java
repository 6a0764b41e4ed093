/*
 * Plays a chain of series episodes in a VideoView. prepareVideo takes the current article from
 * CacheUtils and checks whether it is free or owned, walking the episode, parent package, main
 * article and active subscription products. It then plays a downloaded file, or asks a JSON-RPC
 * stream-URL method on a worker thread and plays the returned URL on the UI thread. On completion
 * MovieManager shifts to the next series and prepareVideo runs again, while errors finish the
 * activity with an error flag. A one-second ticker shows PanelManager's panel near the end, and an
 * update_purchase broadcast refreshes the banner and panel.
 */
package com.pelvevan.kikoriki.activities.videoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.activities.CommonFragmentActivity;
import com.pelvevan.kikoriki.fragments.OnCloseFragmentListener;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.ContentAttributeItem;
import com.pelvevan.kikoriki.providers.items.MovieItem;
import com.pelvevan.kikoriki.providers.items.ProductItem;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.HeyzapUtils;
import com.pelvevan.kikoriki.utils.SmesharikiUtils;
import com.pelvevan.vod_engine.jsonrpc.BaseJsonRpcMethod;
import com.pelvevan.vod_engine.jsonrpc.JsonRpcAdapter;
import com.pelvevan.vod_engine.jsonrpc.JsonRpcListener;
import com.pelvevan.vod_engine.jsonrpc.RpcError;
import com.pelvevan.vod_engine.jsonrpc.StreamUrlJsonRpcMethod;
import com.pelvevan.vod_engine.purchase.PurchasesManager;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

/**
 * Acts as its own listener for RPC replies, VideoView playback events and fragment closing, so
 * every callback lands in one of the methods below.
 */
public class VideoActivity extends CommonFragmentActivity implements JsonRpcListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, OnCloseFragmentListener {

    private static final String TAG = "VideoActivity";

    /**
     * Milliseconds of remaining playback within which updateCurrentProgress shows the panel.
     */
    private static final int kShowBarTimeToEnd = 10000;

    private VideoView videoView;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Ticker started by startThread; stopThread only interrupts it and keeps the reference.
     */
    private Thread thread;
    /**
     * Set in onPrepared and cleared in onCompletion; read only through isPlaying.
     */
    private boolean playing;
    /**
     * Playback position in ms saved by pausePlayer; startPlayer resumes from it only when positive
     * and then resets it to zero.
     */
    private int stopPosition;

    private CustomMediaController customMediaController;

    private MovieManager movieManager;
    private PanelManager panelManager;
    private VideoFragmentManager videoFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);
        // Registers this activity with HeyzapUtils before any later show() can run.
        HeyzapUtils.changeActivity(this);
        // Views and managers must exist before prepareVideo, which reads movieManager and
        // panelManager and may call initVideoView.
        initViews();
        initFields();
        // true means an unbought first episode streams at once instead of waiting for the
        // HeyzapUtils screen.
        prepareVideo(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume and unregistered in onPause, so each registration
        // has a matching unregistration.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VideoActivity.this.onReceive(intent);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_purchase");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
        // Saves the position so a later close() can resume from it via startPlayer.
        pausePlayer();
    }

    @Override
    public void onBackPressed() {
        // Runs only when neither the fragment stack nor HeyzapUtils consumed the back press.
        if (!SmesharikiUtils.onBackPressed(getSupportFragmentManager())
                && !HeyzapUtils.onBackPressed()) {
            pausePlayer();
            int articleId = movieManager.getCurrentSerie();
            ArticleItem articleItem = CacheUtils.getInstance().getArticleById(articleId);
            boolean isFree = articleItem != null && articleItem.isFree();
            ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();
            // Ownership falls back from the episode's product to its parent package, the main
            // article, then the active subscription; the first bought one ends the search,
            // otherwise the subscription's product (possibly null) remains.
            if (productItem == null || productItem.isNotBuyed()) {
                ArticleItem itemPackage = CacheUtils.getInstance().getArticleById(articleItem == null ? -1 : articleItem.getParentArticleId());
                productItem = itemPackage == null ? null : itemPackage.getProductItem();
                if (productItem == null || productItem.isNotBuyed()) {
                    ArticleItem mainItem = CacheUtils.getInstance().getMainArticleItem();
                    productItem = mainItem == null ? null : mainItem.getProductItem();
                    if (productItem == null || productItem.isNotBuyed()) {
                        ArticleItem subscriptionItem = CacheUtils.getInstance().getActiveSubscription();
                        productItem = subscriptionItem == null ? null : subscriptionItem.getProductItem();
                    }
                }
            }
            // Example: a paid episode whose package is bought closes at once; if nothing in the
            // chain is bought, HeyzapUtils is shown and closing waits for its hide() callback.
            if ((productItem != null && !productItem.isNotBuyed()) || isFree) {
                closeVideoPlayer(false);
            } else {
                HeyzapUtils.getInstance().setHeyzapUtilsListener(new HeyzapUtils.HeyzapUtilsListener() {
                    @Override
                    public void hide() {
                        // Closing is posted to the UI thread before the VideoView is torn down.
                        VideoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VideoActivity.this.closeVideoPlayer(false);
                            }
                        });
                    }
                });
                HeyzapUtils.getInstance().show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.e(TAG, "onActivityResult requestsCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
        // PurchasesManager gets first claim on the result; only unclaimed results reach super.
        if (PurchasesManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            Logger.d(TAG, "onActivityResult for PurchaseManager");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each manager's clear() runs and its field is nulled; closeVideoPlayer copes with a null
        // movieManager by sending an empty list.
        clearFields();
    }

    /////// init views functions////////////
    private void initViews() {
        videoView = (VideoView) findViewById(R.id.videoViewId);
        customMediaController = new CustomMediaController(this);
        // Anchoring places the controller over the video view.
        customMediaController.setAnchorView(videoView);
    }

    //////// init fields///////////

    private void initFields() {
        initMovieManager();
        initPanelManager();
        initVideoFragmentManager();
    }

    private void initMovieManager() {
        movieManager = new MovieManager(this, getIntent());
    }

    private void initPanelManager() {
        panelManager = new PanelManager(this);
    }

    private void initVideoFragmentManager() {
        videoFragmentManager = new VideoFragmentManager(this);
    }

    /////////// clears fields //////////

    private void clearFields() {
        clearMovieManager();
        clearPanelManager();
        clearVideoFragmentManager();
    }

    private void clearMovieManager() {
        if (movieManager != null)
            movieManager.clear();
        movieManager = null;
    }

    private void clearPanelManager() {
        if (panelManager != null) {
            panelManager.clear();
            panelManager = null;
        }
    }

    private void clearVideoFragmentManager() {
        if (videoFragmentManager != null) {
            videoFragmentManager.clear();
            videoFragmentManager = null;
        }
    }

//////////////////////////////////////////////////////////

    private void pausePlayer() {
        if (videoView != null) {
            // The position must be read before pausing so startPlayer can seek back to it.
            stopPosition = videoView.getCurrentPosition();
            videoView.pause();
            stopThread();
        }
    }

    private void startPlayer() {
        // Example: pausing at 42000 ms seeks to 42000 and restarts the ticker; with 0 (never
        // paused or already resumed) the player is left as is.
        if ((stopPosition > 0) && (videoView != null)) {
            videoView.seekTo(stopPosition);
            videoView.start();
            startThread();
        }
        stopPosition = 0;
    }

    private boolean isPlaying() {
        return playing;
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
    }

    void showSubscription() {
        pausePlayer();
        // Pausing first stores the position that close() later resumes from.
        videoFragmentManager.showSubscriptionFragment(movieManager.getAlphabetSize());
    }

    void shift() {
        if (movieManager != null) {
            movieManager.shift();
        }
    }

    ///////// prepare video /////////////
    void prepareVideo(boolean fromOnCreate) {
        // Stops the previous episode's ticker and refreshes the panel for the next series before
        // this one is chosen.
        stopThread();
        updatePanel();
        final int articleId = movieManager.getCurrentSerie();
        final ArticleItem articleItem = CacheUtils.getInstance().getArticleById(articleId);
        // An article missing from the cache ends the player without the error flag.
        if (articleItem == null) {
            closeVideoPlayer(false);
        } else {
            MovieItem movieItem = articleItem.getMovieItem();
            ProductItem productItem = articleItem.getProductItem();
            if (productItem == null || productItem.isNotBuyed()) {
                ArticleItem itemPackage = CacheUtils.getInstance().getArticleById(articleItem.getParentArticleId());
                productItem = itemPackage == null ? null : itemPackage.getProductItem();
                if (productItem == null || productItem.isNotBuyed()) {
                    ArticleItem mainItem = CacheUtils.getInstance().getMainArticleItem();
                    productItem = mainItem == null ? null : mainItem.getProductItem();
                    if (productItem == null || productItem.isNotBuyed()) {
                        ArticleItem subscriptionItem = CacheUtils.getInstance().getActiveSubscription();
                        productItem = subscriptionItem == null ? null : subscriptionItem.getProductItem();
                    }
                }
            }

            final boolean isFree = articleItem.isFree();
            // Only the product left by the fallback chain decides ownership; a null product counts
            // as not bought.
            final boolean buyed = productItem == null ? false : productItem.isBuyed();
            boolean downloaded = movieItem == null ? false : movieItem.isDownloaded();
            final ContentAttributeItem contentAttributeItem = movieItem == null ? null : movieItem.getMovie();

            // The banner reflects the same bought-or-free decision used for playback.
            panelManager.updateBanner(buyed || isFree);

            // Bought or free and downloaded plays the local path; bought or free but not
            // downloaded streams with the product's verify key; otherwise streams with the
            // settings' no-purchase key.
            if (buyed || isFree) {
                if (downloaded) {
                    initVideoView(movieItem.getPath());
                } else {
                    // productItem may be the package, main or subscription product, so that
                    // product's verify key is sent.
                    startRequestWithBought(articleId, productItem, contentAttributeItem);
                }
            } else {
                if (fromOnCreate) {
                    startRequestWithoutBought(articleId, contentAttributeItem);
                } else {
                    // On later episodes the HeyzapUtils screen comes first and streaming starts in
                    // hide(); startRequest makes its own thread, so the callback's thread does not
                    // matter.
                    HeyzapUtils.changeActivity(this);
                    HeyzapUtils.getInstance().setHeyzapUtilsListener(new HeyzapUtils.HeyzapUtilsListener() {
                        @Override
                        public void hide() {
                            startRequestWithoutBought(articleId, contentAttributeItem);
                        }
                    });
                    HeyzapUtils.getInstance().show();
                }
            }
        }
    }

    void updateMediaController(FrameLayout frameLayout) {
        // Adds the given layout to the controller, tied to this video view.
        customMediaController.addCustomLayout(frameLayout, videoView);
    }

    void buyCurrentSerie() {
        int articleId = movieManager.getCurrentSerie();
        ArticleItem articleItem = CacheUtils.getInstance().getArticleById(articleId);
        ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();
        // Only the episode's own product is offered for purchase; nothing happens when it is
        // missing or already bought.
        if (productItem != null && productItem.isNotBuyed()) {
            String inApp = productItem.getInapp();
            // The purchase result comes back through onActivityResult, where PurchasesManager
            // handles it.
            PurchasesManager.getInstance().purchaseForActivity(inApp, "", VideoActivity.this);
        }
    }

    private void updateBanner() {
        int articleId = movieManager.getCurrentSerie();
        ArticleItem articleItem = CacheUtils.getInstance().getArticleById(articleId);
        boolean isFree = articleItem != null && articleItem.isFree();
        ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();
        // This banner check skips the parent package: it tries the episode, the main article, then
        // the subscription.
        if (productItem == null || productItem.isNotBuyed()) {
            ArticleItem mainItem = CacheUtils.getInstance().getMainArticleItem();
            productItem = mainItem == null ? null : mainItem.getProductItem();
            if (productItem == null || productItem.isNotBuyed()) {
                ArticleItem subscriptionItem = CacheUtils.getInstance().getActiveSubscription();
                productItem = subscriptionItem == null ? null : subscriptionItem.getProductItem();
            }
        }
        boolean buyed = (productItem != null && productItem.isBuyed()) || isFree;
        panelManager.updateBanner(buyed);
    }

    private void updatePanel() {
        // The panel describes the next series; it starts hidden until updateCurrentProgress shows
        // it.
        int articleId = movieManager.getNextSerie();
        ArticleItem articleItem = CacheUtils.getInstance().getArticleById(articleId);
        panelManager.hide();
        panelManager.updatePanel(articleItem);
    }

    private void updateCurrentProgress() {
        int duration = videoView.getDuration();
        int currentPosition = videoView.getCurrentPosition();
        // Example: duration 600000 and position 592000 give 7999, within 10000, so the panel
        // shows; at 580000 the result is 19999 and it hides; when position equals duration the
        // result is -1 and it hides.
        int result = duration - currentPosition - 1;
        if (result > 0 && result <= kShowBarTimeToEnd) {
            panelManager.show();
        } else {
            panelManager.hide();
        }
        Logger.e(TAG, "duration: " + duration + " current: " + currentPosition + " result: " + result);
    }

    //////////// videoView///////////
    private void initVideoView(String path) {
        // setVideoPath starts preparation, which ends in onPrepared or onError on this activity.
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setMediaController(customMediaController);
        videoView.setVideoPath(path);
        Logger.e(TAG, "initVideoView with path: " + path);
    }

    private void clearVideoView() {
        if (videoView != null) {
            // Stops playback and detaches source, controller and listeners; the ticker is stopped
            // even when videoView is null.
            videoView.stopPlayback();
            videoView.setVideoURI(null);
            videoView.setMediaController(null);
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
        }
        stopThread();
    }

    private void closeVideoPlayer(boolean error) {
        clearVideoView();
        // The result carries the error flag and the series list from MovieManager, and is always
        // RESULT_OK, so callers must read finish_with_error.
        ArrayList<Integer> lastSeries = movieManager == null ? new ArrayList<Integer>() : (ArrayList<Integer>) movieManager.getLastSeries();
        Intent intent = new Intent();
        intent.putExtra("finish_with_error", error);
        intent.putIntegerArrayListExtra("last_series", lastSeries);
        setResult(RESULT_OK, intent);
        finish();
    }

    ////////// load video /////////////
    private void startRequestWithBought(final int articleId, ProductItem productItem, final ContentAttributeItem contentAttributeItem) {
        // A null product sends a null key.
        final String boughtKey = productItem == null ? null : productItem.getVerifyKey();
        startRequest(articleId, boughtKey, contentAttributeItem);
    }

    private void startRequestWithoutBought(int articleId, ContentAttributeItem contentAttributeItem) {
        final String boughtKey = Utils.getInstance().getSettings().getKeyForStreamingNoBoughtVideo();
        startRequest(articleId, boughtKey, contentAttributeItem);
    }

    private void startRequest(final int articleId, final String boughtKey, final ContentAttributeItem contentAttributeItem) {
        // The request runs off the UI thread; the adapter gets this activity, and its
        // JsonRpcListener methods below handle the reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Asks for an HLS stream of the movie content; contentVersion is null when the
                // movie has no content attribute, and the display size is sent along.
                new JsonRpcAdapter(VideoActivity.this)
                        .withValue("itemId", articleId)
                        .withValue("contentName", "movie")
                        .withValue("contentVersion", contentAttributeItem == null ? null : contentAttributeItem.getVersion())
                        .withValue("protocol", "hls")
                        .withValue("key", boughtKey)
                        .withValue("test", Utils.getInstance().getSettings().isTest())
                        .withValue("serviceId", Utils.getInstance().getSettings().getServiceId())
                        .withValue("displayWidth", Utils.getInstance().getWidth())
                        .withValue("displayHeight", Utils.getInstance().getHeight())
                        .getUrlForStreaming().post();
            }
        }).start();
    }

    private void processStreamUrl(JsonElement jsonElement) {
        // Needs a JSON object with a non-empty string "url"; any other shape is ignored, and no
        // video starts.
        if (jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonPrimitive url = jsonObject.has("url") ? jsonObject.getAsJsonPrimitive("url") : null;
            String path = url != null && url.isString() ? url.getAsString() : null;
            if (path != null && !path.isEmpty()) {
                // The VideoView is set up on the UI thread because the reply is handled in the
                // listener callback.
                VideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoActivity.this.initVideoView(path);
                    }
                });
            }
        }
    }

    ////// all receivers////
    private void onReceive(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Matches, ignoring case, the action registered in onResume.
            if ("update_purchase".equalsIgnoreCase(action)) {
                updateBanner();
                updatePanel();
            }
        }
    }

    //////// thread //////////

    private void startThread() {
        // Stopping the old ticker first keeps only one ticker running.
        stopThread();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts a progress check once per second; an interrupt during sleep ends the loop
                // through break, and one between sleeps through Thread.interrupted().
                while (!Thread.interrupted())
                    try {
                        Thread.sleep(1000);
                        VideoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VideoActivity.this.updateCurrentProgress();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
            }
        });
        thread.start();
    }

    private void stopThread() {
        if (thread != null) {
            thread.interrupt();
        }
    }


///////////// MediaPlayer.OnCompletionListener ///////////////
    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlaying(false);
        // Advances to the next series, tears down this playback, then prepares the next one with
        // false, so an unbought next episode goes through HeyzapUtils first.
        shift();
        clearVideoView();
        prepareVideo(false);
    }

    ///////// MediaPlayer.OnPreparedListener/////////
    @Override
    public void onPrepared(MediaPlayer mp) {
        // While the subscription fragment is on screen the prepared video is not started;
        // startPlayer later resumes only from a saved position.
        if (!videoFragmentManager.isShowFragments()) {
            setPlaying(true);
            videoView.start();
            startThread();
        }
    }

    //////////// onError /////////
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e(TAG, "onError what: " + what + " extra: " + extra);
        // Any playback error closes the player with the error flag.
        closeVideoPlayer(true);
        // Handled: the closing player shows no error dialog of the video view.
        return true;
    }

    ////////// OnCloseFragmentListener //////////
    @Override
    public void close(String tag) {
        // Removes the fragment, then resumes from the position saved by pausePlayer.
        videoFragmentManager.close(tag);
        startPlayer();
    }

    ///////////// interface JsonRpcListener //////////////
    @Override
    public void success(BaseJsonRpcMethod requestMethod, JsonElement result) {
        Logger.e(TAG, "method: " + requestMethod);
        // Only stream-URL replies start playback; other methods are just logged.
        if (requestMethod instanceof StreamUrlJsonRpcMethod) {
            processStreamUrl(result);
        }
    }

    @Override
    public void error(BaseJsonRpcMethod requestMethod, RpcError error) {
        Logger.e(TAG, "method: " + requestMethod);
        // RPC failures close the player with the error flag on the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoActivity.this.closeVideoPlayer(true);
            }
        });
    }

    @Override
    public void successRequest(int id) {

    }

    @Override
    public void errorRequest(int id, RpcError error) {
        // Request-level failures end the player the same way as method errors.
        Logger.e(TAG, "response: " + error);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoActivity.this.closeVideoPlayer(true);
            }
        });
    }


}
