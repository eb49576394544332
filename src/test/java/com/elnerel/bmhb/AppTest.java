package com.elnerel.bmhb;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.view.menu.MenuView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts MainActivity as a phone would and taps its views. */
abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** Installs an app that takes shared text, as a phone has: the share button offers it. */
    static void installShareApp() throws IntentFilter.MalformedMimeTypeException {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, send);
    }

    void start(String link) {
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    void click(int id) {
        tap(activity.findViewById(id));
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    void back() {
        activity.onBackPressed();
        slideDrawer();
    }

    /** Taps the toolbar's navigation button, and lets the drawer slide. */
    void toggleDrawer() {
        openDrawer(activity);
        slideDrawer();
    }

    /** Taps the toolbar's navigation button while it offers to open the drawer. */
    static void openDrawer(MainActivity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (activity.getString(R.string.navigation_drawer_open).contentEquals(String.valueOf(child.getContentDescription()))) {
                child.performClick();
            }
        }
    }

    /** Taps a drawer item's row in the navigation view, and lets the drawer slide. */
    void select(int menuItemId) {
        tap(itemView(activity.findViewById(R.id.nav_view), menuItemId));
        slideDrawer();
    }

    /** Moves the drawer on frame by frame, as drawing the screen does, until it has slid. */
    private void slideDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Finds the row that shows a menu item in a navigation view. */
    static View itemView(View view, int menuItemId) {
        if (view instanceof MenuView.ItemView && ((MenuView.ItemView) view).getItemData().getItemId() == menuItemId) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = itemView(((ViewGroup) view).getChildAt(i), menuItemId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    boolean checked(int menuItemId) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(menuItemId).isChecked();
    }

    WebView webView(int id) {
        return activity.findViewById(id);
    }

    String title() {
        return activity.getTitle().toString();
    }

    SharedPreferences prefs() {
        return activity.getSharedPreferences("BMHB", 0);
    }
}
