package com.pelvevan.kikoriki.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Keeps a picture of a section screen as its background while the screen slides out, since its
 * child fragments are removed before the animation ends.
 */
public class BackgroundScreen {

    private Bitmap bitmap;

    public void createBackgroundScreen(View view) {
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) return;
        destroyBackgroundScreen(view);
        bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }

    public void destroyBackgroundScreen(View view) {
        if (bitmap == null) return;
        if (view != null) view.setBackground(null);
        bitmap.recycle();
        bitmap = null;
    }
}
