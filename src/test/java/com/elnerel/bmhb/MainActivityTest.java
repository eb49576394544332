package com.elnerel.bmhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Before
    public void setUp() {
        start(null);
    }

    @Test
    public void startShowsHomeScreen() {
        assertEquals("Hymn Book", title());
        TextView welcome = activity.findViewById(R.id.homeWelcomeText);
        assertTrue(welcome.isShown());
        assertNotNull(welcome.getAnimation());
        for (int id : new int[] {R.id.hymnButton, R.id.bibleButton, R.id.liturgyButton, R.id.ordersButton}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void homeButtonsOpenTheirScreensAndCheckTheirItems() {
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
            activity.onBackPressed();
        }
    }

    @Test
    public void backReturnsToTheScreenBeforeThenCloses() {
        click(R.id.hymnButton);
        toggleDrawer();
        click(R.id.bible_menu_item);
        activity.onBackPressed();
        assertEquals(HymnFragment.class, activity.getCurrentFragment().getClass());
        assertEquals("Hymns", title());
        activity.onBackPressed();
        assertEquals(HomeFragment.class, activity.getCurrentFragment().getClass());
        assertEquals("Hymn Book", title());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemShowsItsScreenChecksItAndCloses() {
        toggleDrawer();
        assertTrue(drawer().C(Gravity.START));
        click(R.id.liturgy_menu_item);
        assertEquals(LiturgyFragment.class, activity.getCurrentFragment().getClass());
        assertTrue(checked(R.id.liturgy_menu_item));
        assertFalse(drawer().C(Gravity.START));

        toggleDrawer();
        click(R.id.privacy_menu_item);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("https://www.iubenda.com/privacy-policy/PRIVACY_POLICY_ID", sent.getDataString());
        assertFalse(drawer().C(Gravity.START));
    }

    @Test
    public void backWithDrawerOpenOnlyClosesIt() {
        click(R.id.bibleButton);
        toggleDrawer();
        activity.onBackPressed();
        assertFalse(drawer().C(Gravity.START));
        assertEquals(BibleFragment.class, activity.getCurrentFragment().getClass());
    }

    @Test
    public void aboutShowsCentredVersionAndLicences() {
        toggleDrawer();
        click(R.id.about_menu_item);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The Hymn Book", shadowOf(about).getTitle().toString());
        assertTrue(shadowOf(about).getMessage().toString().contains("1.39"));
        assertEquals(Gravity.CENTER, ((TextView) about.findViewById(android.R.id.message)).getGravity());

        tap(about.getButton(AlertDialog.BUTTON_NEGATIVE));
        AlertDialog licences = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Licences", shadowOf(licences).getTitle().toString());
        WebView page = (WebView) shadowOf(licences).getView();
        assertEquals("file:///android_asset/osl.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void shareSendsAppLinkThenThePageOnScreen() {
        assertTrue(shared().endsWith("Hymn Book - http://church.example/hymnbook"));

        click(R.id.bibleButton);
        WebView page = webView(R.id.bibleView);
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://books.example/bible", null);
        assertEquals(page.getTitle() + " - https://books.example/bible", shared());
        // A page that has no title yet shares its link alone
        shadowOf(page).getWebViewClient().onPageStarted(new WebView(activity), "https://books.example/bible", null);
        assertEquals("https://books.example/bible", shared());
    }

    private String shared() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_share).getActionView().performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }
}
