/*
 * Runs MainActivity under Robolectric from the command line and prints what each step leaves on
 * screen. main passes the arguments through a system property, because run() executes in
 * Robolectric's own class loader. run() starts the activity from a launcher or link intent, then
 * turns each later argument into a back press or a tap on a view found by its id name. After every
 * step, show() settles the main looper and prints the visible texts, any open dialog, intents sent
 * to other apps and a new toast, then screenshot() saves a PNG. The activity and the last printed
 * toast are shared by these steps, so find, show and screenshot only work after run() has built
 * the activity.
 */
package com.elnerel.bmhb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Plays the phone's part: starts MainActivity under Robolectric as the launcher does, or with an
 * ACTION_VIEW intent for a link given first, then performs the taps named after it (a view's or a
 * drawer item's id name, or "back"). After each step it prints what the screen shows and saves a
 * screenshot in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /** The length of the shipped tunes, which a device would read from the file. */
    private static final int TUNE_MS = 3000;
    /**
     * Set once in run(); find, show and screenshot all read it, so none of them can run before the
     * activity is built.
     */
    private MainActivity activity;
    /**
     * ShadowToast keeps returning the latest toast at every later step, so remembering the printed
     * text stops one toast from being reported again; a new toast with the same text is therefore
     * not printed either.
     */
    private String lastToast;

    /**
     * Arguments are joined with newlines and split again in run(), so an argument that holds a
     * newline becomes two steps; the process exits 0 only if the test passed.
     */
    public static void main(String[] arguments) {
        // The test runs in Robolectric's class loader, so the taps go through a property
        System.setProperty("launch.args", String.join("\n", arguments));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // With no arguments the property is empty and split yields one empty string, so args[0] is
        // "", the launcher intent is used and the loop skips that step.
        String[] args = System.getProperty("launch.args", "").split("\n");
        // Every media source reports a 3000 ms length and no preparation delay, so a tune's button
        // can appear without the clock being advanced.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TUNE_MS, 0));
        AppTest.installShareApp();
        // Any first argument starting with "http", https included, is opened as a link and is not
        // treated as a tap.
        boolean link = args[0].startsWith("http");
        Intent intent = link ? new Intent(Intent.ACTION_VIEW, Uri.parse(args[0]))
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        show(0, link ? args[0] : "start");
        // In the link case the link itself is step 0, so the taps begin at index 1.
        for (int i = link ? 1 : 0; i < args.length; i++) {
            // Empty arguments are skipped without a step, a printout or a screenshot.
            if (args[i].isEmpty()) {
                continue;
            } else if (args[i].equals("back")) {
                // Back goes to the window in front: an open dialog, else the activity
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
            } else {
                // A name that is missing or hidden, such as a drawer item while the drawer is
                // closed, triggers one press of the drawer button and a second search.
                View view = find(args[i]);
                if (view == null || !view.isShown()) {
                    AppTest.openDrawer(activity);
                    view = find(args[i]);
                }
                // An unknown name does not stop the run: the step is still shown, so its
                // screenshot records the unchanged screen.
                if (view == null) {
                    System.out.println("no view " + args[i]);
                } else {
                    view.performClick();
                }
            }
            // Step numbers follow the screenshots: for the arguments hymnButton and back the files
            // are 00-start, 01-hymnButton and 02-back; after a link, the step equals the argument
            // index.
            show(i + (link ? 0 : 1), args[i]);
        }
    }

    /**
     * Returns the latest dialog only while it is showing, so an older dialog left under one that
     * has closed is not found.
     */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Looks the name up as an app id first and then as a platform id, then searches an open
     * dialog, the activity and finally the drawer's menu rows in that order, so a dialog's view
     * shadows one with the same id behind it.
     */
    private View find(String name) {
        String pkg = activity.getPackageName();
        int id = activity.getResources().getIdentifier(name, "id", pkg);
        if (id == 0) {
            id = activity.getResources().getIdentifier(name, "id", "android");
        }
        Dialog dialog = dialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        view = view != null ? view : activity.findViewById(id);
        // Drawer rows are matched by their menu item id rather than by view id, hence the separate
        // search of the navigation view.
        return view != null ? view : AppTest.itemView(activity.findViewById(R.id.nav_view), id);
    }

    /**
     * Idling first lets posted work such as fragment changes, drawer moves and toasts finish
     * before anything is printed.
     */
    private void show(int step, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name + (activity.isFinishing() ? ": the app closed" : ""));
        System.out.println("title: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        }
        Intent sent;
        // Draining the queue prints each intent started since the last step once, and in the order
        // it was started.
        while ((sent = shadowOf(activity).getNextStartedActivity()) != null) {
            String text = sent.getStringExtra(Intent.EXTRA_TEXT);
            System.out.println("sent to another app: " + sent.getAction() + " " + (text != null ? text : sent.getData()));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + (lastToast = toast));
        }
        // The step is padded to two digits and each run of non-word characters becomes one
        // underscore, so step 3 named "a:b/c" is saved as 03-a_b_c.png.
        screenshot(String.format("%02d-%s.png", step, name.replaceAll("\\W+", "_")));
    }

    /**
     * Walks the tree depth-first and skips hidden views with all their children; an image button
     * is printed by its id's entry name, which is also the name a tap step accepts.
     */
    private void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("  page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageButton && view.getId() != View.NO_ID) {
            System.out.println("  [" + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The bitmap takes the activity window's size, and a dialog is drawn on top of it rather than
     * saved on its own.
     */
    private void screenshot(String fileName) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The first draw starts the screen's animations; the second, a second later, ends them
        decor.draw(canvas);
        // Advancing the main looper's clock by one second moves the started animations to their
        // end before the next draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        decor.draw(canvas);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View dialogDecor = dialog.getWindow().getDecorView();
            // Centres the dialog on the screen: with a 320x470 window and a 280x200 dialog the
            // canvas moves by 20 and 135.
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f,
                    (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        File file = new File("target/screens", fileName);
        file.getParentFile().mkdirs();
        // The path is relative to the working directory; PNG is lossless, so the quality of 100
        // has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
