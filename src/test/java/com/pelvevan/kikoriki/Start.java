/*
 * Starts VodServer and provides DownloadService's binder, then runs MainActivity under Robolectric
 * on a 1280x800 dp landscape mdpi screen with native graphics. After about five seconds of looper
 * time, it walks the window's view tree and prints each visible non-empty text. It then draws the
 * whole window into a bitmap and saves it as a PNG.
 */
package com.pelvevan.kikoriki;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevan.kikoriki.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import vodserver.VodServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts the launcher on a landscape tablet screen, with the server
 * stand-in; prints the screen's visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        VodServer.get();
        // Must come before the activity is built, so a bind made during start-up finds the
        // service's binder.
        TestApp.bindDownloadService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the splash, the first sync, then a few seconds of the screen
        for (int i = 0; i < 50; i++) {
            // 50 rounds each advance the main looper 100 ms, about 5 s of posted and delayed work
            // in all. The real 50 ms sleep in each round gives worker threads time to post their
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        // Native graphics mode is what lets draw put real pixels into the bitmap. The PNG path is
        // relative to the working directory, and the target folder must already exist.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
