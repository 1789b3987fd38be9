/*
 * Starts SylaTecWebActivity with and without a URL in EXTRA_TEXT. With a URL, the web_view WebView
 * loads it and a click on the back view finishes the activity. Without one, the activity finishes
 * during onCreate.
 */
package com.sylatec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SylaTecWebActivityTest {

    @Test
    public void loadsTheGivenUrlAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SylaTecWebActivity.class)
                .putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1/page.html");
        ActivityController<SylaTecWebActivity> controller =
                Robolectric.buildActivity(SylaTecWebActivity.class, intent).setup();
        SylaTecWebActivity activity = controller.get();

        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1/page.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        // Destroying after the finish runs the rest of the lifecycle.
        controller.destroy();
    }

    @Test
    public void finishesAtOnceWithoutUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SylaTecWebActivity.class);
        // Only create() runs here, so isFinishing can only be true if onCreate called finish.
        SylaTecWebActivity activity = Robolectric.buildActivity(SylaTecWebActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
