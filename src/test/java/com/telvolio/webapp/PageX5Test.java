package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.SslErrorHandler;

import org.junit.Before;
import org.junit.Test;

/** J10-J13 again through X5Browser (webViewType "1"): its clients are reached through the system WebView X5 wraps. */
public class PageX5Test extends PageTest {

    @Before
    @Override
    public void setUp() {
        // Set before startMain so the page is built with X5Browser rather than the system WebView.
        config().webViewType = "1";
    }

    /** X5's client keeps X5's own answer to a certificate error: it cancels, with no prompt. */
    @Test
    @Override
    public void sslPromptNeverProceeds() {
        startMain();
        boolean[] cancelled = new boolean[1];
        client().onReceivedSslError(webView(), new SslErrorHandler() {
            public void cancel() { cancelled[0] = true; }
        }, null);
        assertTrue(cancelled[0]);
    }

    /** X5's full-screen video hides the page and turns the screen; the nav bar is not joined to it (no callback in X5). */
    @Test
    @Override
    public void fullScreenVideoHidesAndRestoresTheNavBar() {
        startMain();
        boolean[] hidden = new boolean[1];
        // The browser's parent is the container that full-screen video hides and shows again.
        View page = (View) ((View) page().getBrowser()).getParent();
        chrome().onShowCustomView(new View(activity), () -> hidden[0] = true);
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        chrome().onHideCustomView();
        assertEquals(View.VISIBLE, page.getVisibility());
        // The callback given to onShowCustomView must be called when the video is hidden.
        assertTrue(hidden[0]);
    }
}
