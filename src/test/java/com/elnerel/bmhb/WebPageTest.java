/*
 * Checks the web screens. A link opens the matching screen and web address, and a back from there
 * lands on home. Load progress sets the title, and a finished page is written to the index log.
 * The WebViewClient decides which links stay in the page and which go to another app, and it turns
 * a load error into a toast and an error page. Every test acts on the shadow WebView's clients and
 * reads the title, preferences, logs, toasts and started intents.
 */
package com.elnerel.bmhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends AppTest {

    @Test
    public void bibleLinkLoadsItsQueryUnderChapterTitle() {
        // The link's book and chapter query is passed on to the Bible site, and the title is made
        // from the book and chapter.
        start("https://hymnal.example/bible?book=John&chapter=3");
        assertEquals("https://books.example/bible/?book=John&chapter=3",
                shadowOf(webView(R.id.bibleView)).getLastLoadedUrl());
        assertEquals("Bible John:3", title());
        assertTrue(checked(R.id.bible_menu_item));
    }

    @Test
    public void linksOpenTheirScreensOverHome() {
        // Each row holds the link, the WebView that must load it, the expected address and the
        // drawer item to be checked; the orders link also loads in the liturgy view.
        Object[][] cases = {
                {"https://hymnal.example/hymns?hymnno=7", R.id.hymnView, "file:///android_asset/hymn.html?hymnno=7", R.id.hymn_menu_item},
                {"https://hymnal.example/orders", R.id.liturgyView, "https://hymnal.example/orders_of_worship/", R.id.orders_menu_item},
                {"https://hymnal.example/", R.id.liturgyView, "https://hymnal.example/liturgy/", R.id.liturgy_menu_item}};
        for (Object[] link : cases) {
            start((String) link[0]);
            assertEquals(link[2], shadowOf(webView((Integer) link[1])).getLastLoadedUrl());
            assertTrue(checked((Integer) link[3]));
            // A screen opened from a link sits over home, so back returns to home rather than
            // closing the app.
            back();
            assertEquals(HomeFragment.class, activity.getCurrentFragment().getClass());
        }
        // Preferences persist across the start() calls of one test, so both first-visit flags are
        // present after the loop.
        assertTrue(prefs().getBoolean("liturgy.html-1", false));
        assertTrue(prefs().getBoolean("orders.html-1", false));
    }

    @Test
    public void pageTitleLinksAndErrors() {
        start(null);
        click(R.id.liturgyButton);
        WebView page = webView(R.id.liturgyView);
        // Below full progress the title shows "Loading…"; at 100 it becomes the page's title, and
        // the page is indexed.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals("Loading…", title());
        // Clearing the log first leaves only the two lines written when loading ends: the
        // indexing, then the view action.
        ShadowLog.clear();
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(page.getTitle(), title());
        String url = "file:///android_asset/liturgy.html";
        assertEquals("indexed " + page.getTitle() + " " + url + "\naction view " + page.getTitle() + " " + url,
                ShadowLog.getLogsForTag("AppIndex").stream().map(log -> log.msg).collect(Collectors.joining("\n")));

        WebViewClient client = shadowOf(page).getWebViewClient();
        // Links on the same site and about:blank stay in the WebView, so the method returns false;
        // a mail link goes to another app through ACTION_VIEW and returns true.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://hymnal.example/liturgy/2"));
        assertFalse(client.shouldOverrideUrlLoading(page, "about:blank"));
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:office@church.example"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("mailto:office@church.example", sent.getDataString());
        // A link that no installed app opens stays on the page
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:+15550100"));

        // A load error shows a toast and loads an error page that includes the error's description
        // in red.
        client.onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", "https://hymnal.example/liturgy/");
        assertEquals("The page could not be loaded.", ShadowToast.getTextOfLatestToast());
        String error = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(error.contains("color:red") && error.contains("net::ERR_NAME_NOT_RESOLVED"));
    }
}
