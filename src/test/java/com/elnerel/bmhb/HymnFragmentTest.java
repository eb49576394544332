/*
 * Checks the hymn screen by driving MainActivity through the AppTest helpers and reading the
 * shadow WebView's state. Page loads are completed by hand through the WebViewClient, and the
 * page's "Android" bridge is called by reflection, as the page's script would call it. Stored
 * preferences decide which script the screen sends to the page. setUp gives every tune a 3000 ms
 * length and a 1000 ms preparation, and the playback test depends on that delay.
 */
package com.elnerel.bmhb;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.MediaController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HymnFragmentTest extends AppTest {

    /**
     * With a 1000 ms preparation, a tune is ready only after the main looper's clock has moved on
     * by one second.
     */
    @Before
    public void setUp() {
        // A device reads the tune's length from the file, and prepares it in a second here
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 1000));
    }

    @Test
    public void indexPageGetsLastHymnAndBookmarks() {
        start(null);
        click(R.id.hymnButton);
        WebView page = webView(R.id.hymnView);
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("Hymns", title());
        // The first visit to the index page sets a stored flag under the page's name.
        assertTrue(prefs().getBoolean("index.html-1", false));
        // With no last hymn stored, the finished page is given hymn number 21.
        assertEquals("document.hymnform.hymnno.value=21;", scriptWhenPageEnds(page));

        // commit writes at once, so the next visit to the screen already reads the last hymn and
        // the bookmarks.
        prefs().edit().putString("LHYMN", "5").putString("HYMNSBM", "3,7").commit();
        back();
        click(R.id.hymnButton);
        page = webView(R.id.hymnView);
        // The bookmark script is sent as soon as the screen opens; when the page finishes, it is
        // sent again after the line that sets the hymn number.
        assertEquals("bookmarks = [3,7]; if (bookmarks.length>0) showHymns(3);",
                shadowOf(page).getLastEvaluatedJavascript());
        assertEquals("document.hymnform.hymnno.value=5;bookmarks = [3,7]; if (bookmarks.length>0) showHymns(3);",
                scriptWhenPageEnds(page));
    }

    @Test
    public void pageBridgeOpensHymnStoresBookmarksAndGoesBack() throws Exception {
        start(null);
        click(R.id.hymnButton);
        call(webView(R.id.hymnView), "openHymn", "45");
        WebView page = webView(R.id.hymnView);
        assertEquals("file:///android_asset/hymn.html?hymnno=45", shadowOf(page).getLastLoadedUrl());
        assertEquals("Hymn 45", title());
        assertEquals("45", prefs().getString("LHYMN", null));
        // No bookmarks are stored in this test, so the list the page receives holds null.
        assertEquals("bookmarks = [null];loadBookmark();", scriptWhenPageEnds(page));
        // No tune_45.mp3: the play button stays hidden
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());

        call(page, "toast", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        call(page, "setBookmark", "45");
        assertEquals("45", prefs().getString("HYMNSBM", null));
        // A null argument makes call() pick the bridge method that takes no argument.
        call(page, "backAction", null);
        page = webView(R.id.hymnView);
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("bookmarks = [45]; if (bookmarks.length>0) showHymns(3);",
                shadowOf(page).getLastEvaluatedJavascript());
    }

    /**
     * Opens hymn 21 straight from a link, so its tune starts preparing at once.
     */
    @Test
    public void tuneShowsButtonPlaysSeeksPausesInBackgroundAndStopsOnLeaving() {
        start("https://hymnal.example/hymns?hymnno=21");
        HymnFragment hymn = (HymnFragment) activity.getCurrentFragment();
        View fab = activity.findViewById(R.id.fab);
        assertEquals(View.GONE, fab.getVisibility());
        // The play button appears only once the one-second preparation has run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, fab.getVisibility());

        // The fields are read by name, so renaming them in HymnFragment breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(hymn, "mediaPlayer");
        MediaController controls = ReflectionHelpers.getField(hymn, "mediaController");
        tap(fab);
        assertTrue(player.isPlaying() && controls.isShowing());
        hymn.seekTo(1500);
        shadowOf(getMainLooper()).idle();
        // Only a lower bound is checked, because playback can move the position on past the seek
        // target.
        assertTrue(player.getCurrentPosition() >= 1500);
        tap(fab);
        // A second tap keeps the tune playing and only hides the controls.
        assertTrue(player.isPlaying() && !controls.isShowing());
        // Leaving the app pauses the tune, and the button plays it again on return
        controller.pause().stop();
        assertFalse(player.isPlaying());
        controller.restart().resume().postResume();
        tap(fab);
        assertTrue(player.isPlaying());

        // Leaving the screen releases the player, which leaves it in the END state.
        back();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(hymn.isVisible());
    }

    /**
     * The shadow WebView never finishes a load by itself, so the page-finished callback is called
     * with the last loaded URL and the script it sends is returned.
     */
    private static String scriptWhenPageEnds(WebView page) {
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    /**
     * Finds the object registered as "Android" and calls its no-argument method when argument is
     * null, otherwise its single String method; setAccessible allows the call even when the
     * bridge's class is not public, and idling runs the UI work the call posts.
     */
    private static void call(WebView page, String method, String argument) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        Method m = argument == null ? bridge.getClass().getMethod(method)
                : bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        if (argument == null) {
            m.invoke(bridge);
        } else {
            m.invoke(bridge, argument);
        }
        shadowOf(getMainLooper()).idle();
    }
}
