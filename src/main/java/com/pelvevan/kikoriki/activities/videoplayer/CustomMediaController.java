/*
 * Extends the platform media controller so that an extra layout, such as the ad panel, travels
 * with it. show() moves the layout out of its current parent into the controller, and hide() moves
 * it back under the video view's grandparent. addCustomLayout must be called first; until then
 * both calls only log a warning after showing or hiding the controller.
 */
package com.pelvevan.kikoriki.activities.videoplayer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.pelvevan.vod_engine.utils.Logger;

public class CustomMediaController extends MediaController {

    private final static String TAG = "CustomMediaController";

    private View videoView;
    private FrameLayout frameLayout;

    public CustomMediaController(Context context) {
        super(context);
    }

    public void addCustomLayout(FrameLayout frameLayout, View videoView) {

        this.videoView = videoView;
        this.frameLayout = frameLayout;
    }

    @Override
    public void show() {
        super.show();
        if (frameLayout == null) {
            Logger.w(TAG, "adPanelMain layout is null");
        } else {
            final FrameLayout root = (FrameLayout) frameLayout.getParent();
            root.removeView(frameLayout);
            addView(frameLayout);
        }
    }

    @Override
    public void hide() {
        super.hide();
        if ((frameLayout != null) && (videoView != null)) {
            final FrameLayout rootLayout = (FrameLayout) frameLayout.getParent();
            rootLayout.removeView(frameLayout);
            final FrameLayout rootVideoLayout = (FrameLayout) videoView.getParent().getParent();
            // Index 1 places the layout just after the container's first child, so it draws above
            // that child and below any later ones.
            rootVideoLayout.addView(frameLayout, 1);
        } else {
            Logger.w(TAG, "adPanelMain or videoView is null");
        }
    }
}
