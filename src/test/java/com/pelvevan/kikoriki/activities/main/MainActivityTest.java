package com.pelvevan.kikoriki.activities.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.TestApp;
import com.pelvevan.kikoriki.fragments.SectionFragment;
import com.pelvevan.kikoriki.utils.Section;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import vodserver.VodServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainActivityTest {

    private VodServer server;

    @Before
    public void setUp() throws Exception {
        server = VodServer.get();
        server.reset();
        TestApp.bindDownloadService();
    }

    /** Launches the app and waits for the splash and the first content sync. */
    private MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestApp.await(() -> section(activity) != null && section(activity).getView() != null);
        return activity;
    }

    private MainActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private static SectionFragment section(MainActivity activity) {
        return (SectionFragment) activity.getSupportFragmentManager().findFragmentByTag("SectionFragment");
    }

    private static Fragment fragment(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void startShowsTheCartoonSectionFromTheServer() {
        MainActivity activity = launch();
        assertEquals(Section.Mults, section(activity).getSection());
        TestApp.await(() -> {
            View title = section(activity).getView().findViewById(R.id.serieTitleTextViewId);
            return title != null && "Серия 1".contentEquals(((TextView) title).getText());
        });
    }
}
