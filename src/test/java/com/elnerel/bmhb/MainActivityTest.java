/*
 * Checks MainActivity's navigation: the home screen, the buttons and drawer items that open each
 * screen, the back stack, the about and licence dialogs, and the share button. Every test starts
 * from a fresh home screen with an app installed that accepts shared text. The tests act only
 * through the AppTest helpers and read the current fragment, the checked drawer item, the title
 * and the intents sent to other apps.
 */
package com.elnerel.bmhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * The share app is installed before the activity starts, so the share button already has an
     * app to offer in every test.
     */
    @Before
    public void setUp() throws Exception {
        installShareApp();
        start(null);
    }

    @Test
    public void startShowsHomeScreen() {
        assertEquals("Hymn Book", title());
        TextView welcome = activity.findViewById(R.id.homeWelcomeText);
        assertTrue(welcome.isShown());
        // A welcome text with an animation shows that the home screen's animation has been
        // started.
        assertNotNull(welcome.getAnimation());
        for (int id : new int[] {R.id.hymnButton, R.id.bibleButton, R.id.liturgyButton, R.id.ordersButton}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void homeButtonsOpenTheirScreensAndCheckTheirItems() {
        // Each row pairs a home button with the drawer item it checks, and screens[i] is the
        // fragment that button must show; back() between rows returns to home.
        int[][] cases = {
                {R.id.hymnButton, R.id.hymn_menu_item},
                {R.id.bibleButton, R.id.bible_menu_item},
                {R.id.liturgyButton, R.id.liturgy_menu_item},
                {R.id.ordersButton, R.id.orders_menu_item}};
        Class<?>[] screens = {HymnFragment.class, BibleFragment.class, LiturgyFragment.class, OrdersFragment.class};
        for (int i = 0; i < cases.length; i++) {
            click(cases[i][0]);
            assertEquals(screens[i], activity.getCurrentFragment().getClass());
            assertTrue(checked(cases[i][1]));
            back();
        }
    }

    /**
     * The back stack runs hymn, then bible: backing out shows hymn, then home, and only a third
     * back closes the app.
     */
    @Test
    public void backReturnsToTheScreenBeforeThenCloses() {
        click(R.id.hymnButton);
        toggleDrawer();
        select(R.id.bible_menu_item);
        back();
        assertEquals(HymnFragment.class, activity.getCurrentFragment().getClass());
        assertEquals("Hymns", title());
        back();
        assertEquals(HomeFragment.class, activity.getCurrentFragment().getClass());
        assertEquals("Hymn Book", title());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemShowsItsScreenChecksItAndCloses() {
        toggleDrawer();
        assertTrue(drawer().isDrawerOpen(Gravity.START));
        select(R.id.liturgy_menu_item);
        assertEquals(LiturgyFragment.class, activity.getCurrentFragment().getClass());
        assertTrue(checked(R.id.liturgy_menu_item));
        assertFalse(drawer().isDrawerOpen(Gravity.START));

        // The privacy item opens its page in another app through ACTION_VIEW, and the drawer still
        // closes.
        toggleDrawer();
        select(R.id.privacy_menu_item);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("https://www.iubenda.com/privacy-policy/PRIVACY_POLICY_ID", sent.getDataString());
        assertFalse(drawer().isDrawerOpen(Gravity.START));
    }

    /**
     * With the drawer open, back only closes the drawer and leaves the screen on the stack
     * unchanged.
     */
    @Test
    public void backWithDrawerOpenOnlyClosesIt() {
        click(R.id.bibleButton);
        toggleDrawer();
        back();
        assertFalse(drawer().isDrawerOpen(Gravity.START));
        assertEquals(BibleFragment.class, activity.getCurrentFragment().getClass());
    }

    @Test
    public void aboutShowsCentredVersionAndLicences() {
        toggleDrawer();
        select(R.id.about_menu_item);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The Hymn Book", ((TextView) about.findViewById(R.id.alertTitle)).getText().toString());
        TextView message = about.findViewById(android.R.id.message);
        // The message carries the app's version and is centred.
        assertTrue(message.getText().toString().contains("1.39"));
        assertEquals(Gravity.CENTER, message.getGravity());

        // The negative button of the about dialog opens the licence dialog in its place.
        tap(about.getButton(AlertDialog.BUTTON_NEGATIVE));
        AlertDialog licences = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Licences", ((TextView) licences.findViewById(R.id.alertTitle)).getText().toString());
        // The licence page is the first child of the dialog's custom frame.
        WebView page = (WebView) ((ViewGroup) licences.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("file:///android_asset/osl.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void shareSendsAppLinkThenThePageOnScreen() {
        // Before any web page is shown, the share text ends with the app's name and link.
        assertTrue(shared().endsWith("Hymn Book - http://church.example/hymnbook"));

        click(R.id.bibleButton);
        WebView page = webView(R.id.bibleView);
        // Starting a page makes the share text the page's title, " - " and the page's link.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://books.example/bible", null);
        assertEquals(page.getTitle() + " - https://books.example/bible", shared());
        // A page that has no title yet shares its link alone
        shadowOf(page).getWebViewClient().onPageStarted(new WebView(activity), "https://books.example/bible", null);
        assertEquals("https://books.example/bible", shared());
    }

    /** Taps the share button's app, the only one that takes shared text. */
    private String shared() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        tap(toolbar.getMenu().findItem(R.id.action_share).getActionView().findViewById(R.id.default_activity_button));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }
}
