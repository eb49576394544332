/*
 * Hosts the navigation drawer and one content container into which the home, hymn, Bible, liturgy
 * and orders fragments are swapped. Every show method except showHome reuses or creates its
 * fragment, records it as activeCallback and pushes the replacement onto the back stack. That lets
 * onBackPressed ask the fragment to step back in its WebView before fragments are popped. The
 * static configureWebView, which BibleFragment calls, wires a WebView's progress bar, activity
 * title, share text and link handling, and reports page titles back through WebPageCallbacks. On
 * startup, a view intent is routed to a screen by its path.
 */
package com.elnerel.bmhb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, HomeFragment.HomeActionListener {

    /**
     * Static so the WebView client built in configureWebView can read it. It is set through
     * setAppUrl and shared as the address whenever the loaded page is a bundled asset.
     */
    private static String appUrl = "";
    private HymnFragment hymnFragment;
    private BibleFragment bibleFragment;
    private LiturgyFragment liturgyFragment;
    private OrdersFragment ordersFragment;
    private HomeFragment homeFragment;
    /**
     * Fragment asked first on back presses; set by each show method other than showHome.
     */
    private WebPageCallbacks activeCallback;
    /**
     * True once a finished load has supplied a title; until then, progress updates show the
     * loading text. Each followed web link clears it again.
     */
    private boolean titleFromPage;
    private MenuItem hymnMenuItem;
    private MenuItem bibleMenuItem;
    private MenuItem liturgyMenuItem;
    private MenuItem ordersMenuItem;
    /**
     * Null until onCreateOptionsMenu runs, so shareText calls made before that are dropped.
     */
    private ShareActionProvider shareProvider;

    /**
     * Lets the shared WebView clients reach whichever fragment owns the view. goBack reports
     * whether it used the back press, and setPageTitle receives a finished page's title unless
     * isTitleFixed returns true.
     */
    public interface WebPageCallbacks {
        boolean isTitleFixed();

        boolean goBack();

        void setTitleFixed(boolean titleFixed);

        void setPageTitle(String pageTitle);
    }

    /**
     * Dialog showing either the about text or the license page, chosen by the title argument that
     * newInstance stores.
     */
    public static class InfoDialogFragment extends DialogFragment {
        /**
         * The licenses string resource selects the license page; any other resource id selects the
         * about dialog.
         */
        public static InfoDialogFragment newInstance(int title) {
            InfoDialogFragment frag = new InfoDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            frag.setArguments(args);
            return frag;
        }

        /**
         * Opens the license dialog on top when the about dialog's negative button is pressed. The
         * unused arguments match the click-listener signature.
         */
        private void showLicenses(DialogInterface dialog, int i) {
            InfoDialogFragment.newInstance(R.string.licenses).show(getActivity().getSupportFragmentManager(), "d");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int title = getArguments().getInt("title");

            if (title != R.string.licenses) {
                return new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(getString(R.string.about_text, "1.39"))
                        .setPositiveButton(R.string.ok, null)
                        .setNegativeButton(R.string.licenses, this::showLicenses)
                        .create();
            }
            // A WebView built in code, sized to fill its frame, becomes the dialog's content and
            // shows the bundled license page.
            WebView wv = new WebView(getContext());
            wv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            Dialog alertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.licenses)
                    .setView(wv)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            wv.loadUrl("about:blank");
            wv.loadUrl("file:///android_asset/osl.html");
            alertDialog.show();
            return alertDialog;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The message view exists only once the dialog is on screen, so the about text is
            // centred here rather than in onCreateDialog. The null check covers a dialog without
            // that view.
            if (getArguments().getInt("title") == R.string.about) {
                TextView tv = getDialog().findViewById(android.R.id.message);
                if (tv != null) {
                    tv.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Turns on JavaScript and pinch zoom without on-screen zoom buttons, then installs both
     * clients. pb tracks load progress, mainActivity receives title and share updates, callbacks
     * is the owning fragment, and a non-null script runs after every finished page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void configureWebView(final WebView webView,
                                        final ProgressBar pb,
                                        final MainActivity mainActivity,
                                        final WebPageCallbacks callbacks,
                                        final String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(true);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Until a page has supplied a title, every progress update shows the loading text.
                if (!mainActivity.titleFromPage) {
                    mainActivity.setTitle(mainActivity.getString(R.string.loading));
                }

                pb.setProgress(newProgress);

                // At 100, a non-empty page title replaces the loading text and sets titleFromPage,
                // which stops later loading texts. The fragment also receives the title unless it
                // has fixed its own.
                if (newProgress == 100) {
                    String title = webView.getTitle();
                    if (title != null && title.length() > 0) {
                        mainActivity.setTitle(title);
                        mainActivity.titleFromPage = true;
                        if (!callbacks.isTitleFixed())
                            callbacks.setPageTitle(title);
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            private void updateTitle(WebView v, String url) {
                // Bundled asset pages have no shareable address, so appUrl is shared in their
                // place.
                if (url.contains("android_asset")) {
                    url = appUrl;
                }
                String title = v.getTitle();
                if (title != null && title.length() > 0) {
                    // Shares the title and address joined by a spaced dash, or only the address
                    // when the page has no title.
                    mainActivity.shareText(title + " - " + url);
                } else {
                    mainActivity.shareText(url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // Web links and about:blank stay in this WebView (returning false lets it load
                // them). Both title flags are reset so that the next page's title is taken.
                if (scheme.equals("http") || scheme.equals("https") || url.equals("about:blank")) {
                    mainActivity.titleFromPage = false;
                    callbacks.setTitleFixed(false);
                    return false;
                } else {
                    // Any other scheme is handed to another app. Clearing the component and
                    // selector leaves resolution to the action, the data and the browsable
                    // category.
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    viewIntent.setComponent(null);
                    viewIntent.setSelector(null);
                    try {
                        mainActivity.startActivity(viewIntent);
                    } catch (ActivityNotFoundException ignored) {
                        // No installed app opens this link, so the page stays as it is
                    }
                    // Returning true stops the WebView from loading the link itself, whether or
                    // not another app opened it.
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb.setVisibility(View.INVISIBLE);
                // Runs the fragment's script, if any, on each finished page and then updates the
                // share text.
                runScript(webView, script);
                updateTitle(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Progress is reset before the bar is shown, so it starts from zero instead of the
                // previous page's value.
                pb.setProgress(0);
                updateTitle(view, url);
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view,
                                        int errorCode,
                                        String description,
                                        String failingUrl) {
                String errorMessage = mainActivity.getString(R.string.io);
                Toast.makeText(mainActivity, errorMessage, Toast.LENGTH_SHORT).show();
                pb.setVisibility(View.INVISIBLE);
                // The error page shows the I/O message and the HTML-encoded description.
                // String.valueOf turns a null description into the text null rather than failing.
                String page = "<html><head>" +
                        "<meta charset='utf-8'/>" +
                        "<meta name='viewport' content='width=device-width, initial-scale=1.0'/>" +
                        "</head><body><h3 style='color:red'>" +
                        errorMessage +
                        "<br>" + TextUtils.htmlEncode(String.valueOf(description)) +
                        "</h3></body></html>";
                // Loading the page as data replaces the failed page in the same view, so the error
                // appears where the page would have been.
                webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
            }
        });
    }

    /**
     * Does nothing for a null script. From KitKat the script is evaluated directly; older versions
     * load it as a javascript: URL.
     */
    public static void runScript(WebView wv, String script) {
        if (script == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.evaluateJavascript(script, null);
        } else {
            wv.loadUrl("javascript:" + script);
        }
    }

    private void showBibleFragment(String query, boolean updateMenuItem) {
        // The query the existing fragment was created with, read back from its arguments.
        String currentQuery = bibleFragment == null ? null : bibleFragment.getArguments().getString("param1");
        // A new fragment is made when none exists or when the requested query differs, null
        // included. With existing null and requested null, the fragment and its WebView history
        // are reused; with existing book=Gen and requested null, it is replaced.
        if (bibleFragment == null || query != null && !query.equals(currentQuery) || query == null && currentQuery != null)
            bibleFragment = BibleFragment.newInstance(query);
        // Set before the transaction so that back presses go to this fragment's WebView.
        activeCallback = bibleFragment;
        getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.sir,
                R.anim.sol,
                R.anim.fadein,
                R.anim.sor
        ).replace(R.id.content_main, bibleFragment)
                .addToBackStack(null).commit();
        // Drawer selections pass false, since the drawer marks the tapped item itself.
        if (updateMenuItem && bibleMenuItem != null)
            bibleMenuItem.setChecked(true);
    }

    public static void setAppUrl(String url) {
        appUrl = url;
    }

    /**
     * Builds a plain-text send intent, which is discarded while the share provider does not exist.
     */
    private void shareText(String shareText) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        if (shareProvider == null)
            return;
        shareProvider.setShareIntent(shareIntent);
    }

    /**
     * Returns the first visible fragment in the manager's list, or null when none is visible.
     */
    public Fragment getCurrentFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null && f.isVisible())
                    return f;
            }
        }

        return null;
    }

    /**
     * Replaces the content without a back-stack entry and leaves activeCallback unchanged.
     */
    public void showHome() {
        if (homeFragment == null)
            homeFragment = HomeFragment.newInstance();
        getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.sir,
                R.anim.sol,
                R.anim.fadein,
                R.anim.sor
        ).replace(R.id.content_main, homeFragment).commit();
    }

    void showHymnFragment(String hymnNo, boolean updateMenuItem) {
        if (hymnNo != null) {
            // A given hymn number is saved under LHYMN in the BMHB preferences before the fragment
            // is chosen.
            getSharedPreferences("BMHB", Activity.MODE_PRIVATE).edit().putString("LHYMN", hymnNo).apply();
        }
        String currentHymn = hymnFragment == null ? null : hymnFragment.getArguments().getString("param1");
        // Same reuse rule as showBibleFragment: only a missing fragment or a different hymn
        // number, null included, creates a new one.
        if (hymnFragment == null || hymnNo != null && !hymnNo.equals(currentHymn) || hymnNo == null && currentHymn != null)
            hymnFragment = HymnFragment.newInstance(hymnNo);
        activeCallback = hymnFragment;
        // Hides the soft keyboard before the switch.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        // Unlike the other screens, popping back to this one uses the sil animation instead of
        // fadein.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.sir,
                R.anim.sol,
                R.anim.sil,
                R.anim.sor
        ).replace(R.id.content_main, hymnFragment)
                .addToBackStack(null).commit();
        if (updateMenuItem && hymnMenuItem != null)
            hymnMenuItem.setChecked(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        try {
            hymnMenuItem = navigationView.getMenu().findItem(R.id.hymn_menu_item);
            bibleMenuItem = navigationView.getMenu().findItem(R.id.bible_menu_item);
            liturgyMenuItem = navigationView.getMenu().findItem(R.id.liturgy_menu_item);
            ordersMenuItem = navigationView.getMenu().findItem(R.id.orders_menu_item);
        } catch (NullPointerException ignored) {
        }

        // Home is shown first and without a back-stack entry, so a screen opened by the intent
        // below sits on top of it, and back returns home.
        showHome();

        Intent intent = getIntent();
        // View intents choose a screen by substring of the path, tested in the order hymns, bible,
        // orders. The hymn screen gets the hymnno parameter, while the Bible screen gets the whole
        // raw query, which BibleFragment splits into its title.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            if (intent.getData() != null) {
                Uri uri = intent.getData();
                String path = uri.getPath();
                if (path.contains("hymns")) {
                    showHymnFragment(uri.getQueryParameter("hymnno"), true);
                } else if (path.contains("bible")) {
                    showBibleFragment(uri.getQuery(), true);
                } else if (path.contains("orders")) {
                    showOrders(true);
                } else {
                    // The fourth option should be the default, namely the liturgy
                    showLiturgy(true);
                }
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final int id = item.getItemId();

        Fragment currentFragment = getCurrentFragment();
        if (id == R.id.hymn_menu_item) {
            // A screen that is already visible is not shown again.
            if (currentFragment == null || currentFragment != hymnFragment)
                showHymnFragment(null, false);
        } else if (id == R.id.bible_menu_item) {
            if (currentFragment == null || currentFragment != bibleFragment)
                showBibleFragment(null, false);
        } else if (id == R.id.liturgy_menu_item) {
            if (currentFragment == null || currentFragment != liturgyFragment)
                showLiturgy(false);
        } else if (id == R.id.orders_menu_item) {
            if (currentFragment == null || currentFragment != ordersFragment)
                showOrders(false);
        } else if (id == R.id.about_menu_item) {
            InfoDialogFragment.newInstance(R.string.about).show(getSupportFragmentManager(), "d");
        } else if (id == R.id.privacy_menu_item) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.iubenda.com/privacy-policy/PRIVACY_POLICY_ID"));
            startActivity(intent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Returning true keeps the tapped item shown as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void showHymns() {
        // Called from the home buttons, so the matching drawer item is checked here.
        showHymnFragment(null, true);
    }

    @Override
    public void showBible() {
        showBibleFragment(null, true);
    }

    @Override
    public void showLiturgy(boolean updateMenuItem) {
        if (liturgyFragment == null)
            liturgyFragment = LiturgyFragment.newInstance();
        activeCallback = liturgyFragment;
        getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.sir,
                R.anim.sol,
                R.anim.fadein,
                R.anim.sor
        ).replace(R.id.content_main, liturgyFragment)
                .addToBackStack(null).commit();
        if (updateMenuItem && liturgyMenuItem != null)
            liturgyMenuItem.setChecked(true);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then lets the active fragment step back in its
        // WebView, then pops a fragment. Only with an empty back stack does the default handling
        // run.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The home screen sets no callback
            if (activeCallback == null || !activeCallback.goBack()) {
                FragmentManager mgr = getSupportFragmentManager();
                if (mgr.getBackStackEntryCount() > 0) {
                    mgr.popBackStack();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_share);
        // The provider is created here, so shareText calls made before this are ignored. A default
        // share text is set until page loads replace it.
        shareProvider = new ShareActionProvider(this);
        shareText("Basel Mission Hymn Book - http://church.example/hymnbook");
        MenuItemCompat.setActionProvider(item, shareProvider);
        return true;
    }

    @Override
    public void showOrders(boolean updateMenuItem) {
        if (ordersFragment == null)
            ordersFragment = OrdersFragment.newInstance();
        activeCallback = ordersFragment;
        getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.sir,
                R.anim.sol,
                R.anim.fadein,
                R.anim.sor
        ).replace(R.id.content_main, ordersFragment)
                .addToBackStack(null).commit();
        if (updateMenuItem && ordersMenuItem != null)
            ordersMenuItem.setChecked(true);
    }
}
