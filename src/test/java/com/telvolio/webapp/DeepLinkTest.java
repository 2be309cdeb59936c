/*
 * Robolectric tests for the link-handling activity: each builds HtmlOpenApp from an ACTION_VIEW
 * intent and checks which activity it starts and that it finishes. A link with the app's scheme
 * and url= leads to WebActivity, with the rest of the link after url= as the "url" extra. Other
 * links with the app's scheme lead to the splash screen, and a foreign scheme starts nothing.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.activity.HtmlOpenApp;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J2: a link <package>://... opens the app (the web page screen shows the url). */
public class DeepLinkTest extends AppTestBase {

    private Activity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup() takes the activity through create, start and resume, so the link is handled
        // before the test reads the started intent.
        return Robolectric.buildActivity(HtmlOpenApp.class, view).setup().get();
    }

    @Test
    public void urlLinkOpensWebPageScreen() {
        Activity link = open("com.telvolio.kfxzluu://url=http://www.webapp-server.example/news?id=7");
        Intent next = shadowOf(link).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(link.isFinishing());

        // Builds the web screen from the very intent the link started, to check that the url
        // reached the web view unchanged.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        WebView page = (WebView) web.findViewById(R.id.webView);
        assertEquals("http://www.webapp-server.example/news?id=7", shadowOf(page).getLastLoadedUrl());
        web.findViewById(R.id.ivBack).performClick();
        assertTrue(web.isFinishing());

        // The target url itself holds "://" and a second "=" in its query; everything after the
        // first url= must pass through as the extra.
        String back = "http://www.webapp-server.example/go?back=http://www.webapp-server.example/";
        link = open("com.telvolio.kfxzluu://url=" + back);
        assertEquals(back, shadowOf(link).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void otherLinksOpenSplashOrNothing() {
        Activity app = open("com.telvolio.kfxzluu://home");
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.isFinishing());

        // A scheme other than the app's starts no activity, yet the link activity still finishes.
        Activity other = open("otherapp://url=http://www.webapp-server.example");
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }
}
