/*
 * Opens FaqActivity for region 1 on synced content and checks that the FAQ list has two entries.
 * It then switches to help, checks that help's single row is there, and taps that row's feedback
 * button. It expects a chooser that wraps a mail intent, whose body and subject are checked by
 * their prefixes.
 */
package com.pelvevan.kikoriki.activities;

import android.content.Intent;
import android.widget.ListView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.init();
        TestApp.sync();
    }

    @Test
    public void listsTheFaqAndHelpSendsTheFeedbackMail() {
        // This activity reads the key "region_article_id_key", not the "region_article_id" used by
        // the other activity tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaqActivity.class).putExtra("region_article_id_key", 1);
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class, intent).setup().get();

        ListView faq = activity.findViewById(R.id.faqListViewId);
        assertEquals(2, faq.getAdapter().getCount());

        activity.findViewById(R.id.helpButtonId).performClick();
        // Runs whatever the click posted to the main looper before the help list is read.
        ShadowLooper.idleMainLooper();
        ListView help = activity.findViewById(R.id.helpListViewId);
        assertEquals(1, help.getAdapter().getCount());
        help.getAdapter().getView(0, null, help).findViewById(R.id.feedBackButtonId).performClick();

        // The intent passed to startActivity is the chooser, and the mail intent is wrapped inside
        // it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Опишите вопрос"));
        // The subject holds the app name, version 1.0.0 and the country in parentheses, then a
        // bracketed part whose content is not checked.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(activity.getString(R.string.app_name) + " 1.0.0 (US) ["));
    }
}
