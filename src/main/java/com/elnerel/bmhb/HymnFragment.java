/*
 * Shows either the hymn index page or a single hymn in a WebView, depending on whether a hymn
 * number argument was given, and plays the hymn's bundled tune when one exists. onCreateView finds
 * the WebView, and onViewCreated builds a start-up script from saved bookmarks and the last hymn,
 * configures the WebView through MainActivity and loads a local asset page. For a single hymn,
 * loadHymn also starts preparing a MediaPlayer; onPrepared then attaches the MediaController and
 * reveals the play button. Bookmarks pass between page and fragment through the "HYMNSBM"
 * preference key: the page writes them through the "Android" bridge, and the fragment reads them
 * back when it builds scripts.
 */
package com.elnerel.bmhb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.net.MalformedURLException;

import p2.g_2;

/**
 * Hymns.
 */
public class HymnFragment extends Fragment implements MainActivity.WebPageCallbacks, MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {
    /**
     * Bundle key under which newInstance stores the hymn number and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Null selects the index page; otherwise it is the number of the hymn to show, and it is also
     * used to build the URLs and the tune asset name.
     */
    private String hymnNumber;

    FrameLayout rootLayout;
    WebView webView;

    private MediaPlayer mediaPlayer;
    private MediaController mediaController;

    /**
     * loadIndexPage or loadHymn sets remoteUrl and localUrl together; title is shown by
     * onViewCreated and onResume and is replaced by setPageTitle.
     */
    String remoteUrl, localUrl, title;

    /**
     * Set by setPageTitle or setTitleFixed and reported by isTitleFixed.
     */
    private boolean active;

    SharedPreferences prefs;

    /**
     * Created once in onPrepared and reused, so each later preparation attaches the same listener
     * to the button.
     */
    View.OnClickListener playClickListener;

    /**
     * Caches the "BMHB" preferences on first use; the fragment must be attached, because they are
     * read through getActivity().
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = getActivity().getSharedPreferences("BMHB", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /*
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static HymnFragment newInstance(String hymnno) {
        // The number travels in the arguments bundle so that onCreate can read it back; passing
        // null gives the index page.
        HymnFragment fragment = new HymnFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, hymnno);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isTitleFixed() {
        return active;
    }

    @Override
    public boolean goBack() {
        // Returns true when the WebView had history and went back, so the caller treats the back
        // press as handled; false leaves the press to the caller.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();

            return true;
        }

        return false;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public void setTitleFixed(boolean isFixed) {
        active = isFixed;
    }

    @Override
    public void setPageTitle(String title) {
        this.title = title;

        // Both calls get the new title paired with the remote URL, not the local asset URL.
        p2.c_2.a(getActivity()).b( q2.c_2.a(title, remoteUrl));

        g_2.b(getActivity()).a(buildItem());

        // From here on isTitleFixed reports true until setTitleFixed clears it.
        active = true;
    }

    @Override
    public int getAudioSessionId() {
        // These methods delegate to mediaPlayer; the controller only receives this fragment as its
        // player in onPrepared, after the player has been created.
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public int getBufferPercentage() {
        // Always reports 0, since the source is a bundled asset file rather than a stream.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(int i) {
        mediaPlayer.seekTo(i);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments hymnNumber stays null, which selects the index page.
        if (getArguments() != null) {
            hymnNumber = getArguments().getString(ARG_PARAM1);
        }
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Only finds the views here; the WebView is set up later, in onViewCreated.
        rootLayout = (FrameLayout) inflater.inflate(R.layout.fragment_hymn, container, false);

        webView = rootLayout.findViewById(R.id.hymnView);

        // Inflate the layout for this fragment
        return rootLayout;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // A player replaced by a later loadHymn may still finish preparing; only the current
        // player gets the controller and the button.
        if (player != this.mediaPlayer) {
            return;
        }

        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(rootLayout);
        mediaController.setEnabled(true);

        FloatingActionButton fab = rootLayout.findViewById(R.id.fab);
        fab.show();

        if (playClickListener == null) {
            playClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If nothing is playing and the controls are hidden, the tap starts playback;
                    // the controls are then toggled and, when shown, stay up for 10000 ms. For
                    // example, a first tap starts the tune and shows the controls, and a second
                    // tap while they show only hides them while playback continues.
                    if (!mediaPlayer.isPlaying() && !mediaController.isShowing()) {
                        mediaPlayer.start();
                    }

                    if (mediaController.isShowing()) {
                        mediaController.hide();
                    }
                    else {
                        mediaController.show(10000);
                    }
                }
            };
        }

        fab.setOnClickListener(playClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(title);

        // If hymn was not specified, try to fetch the bookmarks to populate the bookmarks list
        if (hymnNumber == null) {
            String bookmarks = getPrefs().getString("HYMNSBM", null);

            if (bookmarks != null) {
                // The stored text becomes the elements of a JavaScript array literal exactly as
                // written, and the page shows the bookmark list only when that array is non-empty.
                String cmd = "bookmarks = [" + bookmarks + "]; if (bookmarks.length>0) showHymns(3);";

                // This is re-sent on every resume, so bookmarks saved through setBookmark while
                // another screen was shown reach the index page.
                MainActivity.runScript(webView, cmd);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mediaController != null) {
            mediaController.hide();
        }

        // The player is kept, so the play button still works when the hymn is shown again
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            // A released player must not be stopped again on a later destroy
            mediaPlayer = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads index.html once, tracked by a flag in the shared preferences.
        LiturgyFragment.preloadAssetOnce(getActivity(), "index.html");

        String bookmarks = getPrefs().getString("HYMNSBM", null);
        String initialScript = null;

        if (hymnNumber == null) {
            // Launching index page
            String last = getPrefs().getString("LHYMN", "21");

            initialScript = "document.hymnform.hymnno.value=" + last + ";";

            if (bookmarks  != null) {
                initialScript += "bookmarks = [" + bookmarks + "]; if (bookmarks.length>0) showHymns(3);";
            }
        }
        else {
            // A single hymn runs loadBookmark instead. When no bookmarks are stored, null
            // concatenates as the text "null", giving "bookmarks = [null];loadBookmark();".
            initialScript = "bookmarks = [" + bookmarks + "];loadBookmark();";
        }

        // Receives the start-up script built above together with this fragment.
        MainActivity.configureWebView(webView,
                rootLayout.findViewById(R.id.webprog),
                (MainActivity)getActivity(),
                this,
                initialScript);

        // Registered under the name "Android", so page scripts reach JsBridge through that object.
        webView.addJavascriptInterface(new JsBridge(), "Android");

        // A page is loaded only after the configuration and the bridge are in place.
        if (hymnNumber == null) {
            loadIndexPage();

        }
        else {
            loadHymn(hymnNumber);
        }

        // The title was just set by loadIndexPage or loadHymn.
        getActivity().setTitle(title);
    }

    private p2.a_2 buildItem() {
        return q2.a_2.a(title, remoteUrl);
    }

    void loadIndexPage() {
        // Load index Page
        remoteUrl = "https://hymnal.example/hymns/";
        // setAppUrl receives the remote address, while the WebView loads the bundled local index
        // page.
        MainActivity.setAppUrl(remoteUrl);
        localUrl = "file:///android_asset/index.html";
        title = getString(R.string.hymns);

        webView.loadUrl(localUrl);
    }

    private void loadHymn(String hymnno) {
        // Returns early when the view does not exist yet, which leaves the URLs, the title and the
        // player untouched.
        if (webView == null) {
            return;
        }

        remoteUrl = "https://hymnal.example/hymns/hymn.php?hymnno=" + hymnno;
        localUrl = "file:///android_asset/hymn.html?hymnno=" + hymnno;

        MainActivity.setAppUrl(remoteUrl);

        title = getString(R.string.hymn_title, hymnno);

        webView.loadUrl(localUrl);

        FloatingActionButton fab = rootLayout.findViewById(R.id.fab);
        // The button stays hidden until onPrepared shows it, so it remains hidden when the hymn
        // has no tune asset.
        fab.hide();

        // For hymn "21" this opens "tune_21.mp3". If the asset is missing, openFd throws, no
        // player is created and onPrepared never runs. openFd also requires the asset to be
        // stored uncompressed. The asset is closed when the try ends.
        try (AssetFileDescriptor afd = getContext().getAssets().openFd("tune_" + hymnno + ".mp3")) {
            mediaPlayer = new MediaPlayer();

            // The listener is set before prepareAsync, so the prepared callback reaches
            // onPrepared.
            mediaPlayer.setOnPreparedListener(this);

            if (mediaController == null) {
                mediaController = new MediaController(getContext());
            }

            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

            // Returns at once; onPrepared runs when the player is ready.
            mediaPlayer.prepareAsync();
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Its methods are called from page JavaScript through the "Android" name. setBookmark writes
     * the same "HYMNSBM" key that onViewCreated and onResume read.
     */
    private class JsBridge {
        @JavascriptInterface
        public void setBookmark(String bookmark) {
            // Store updated bookmarks using shared preferences
            getActivity().getSharedPreferences("BMHB", Context.MODE_PRIVATE).edit().putString("HYMNSBM", bookmark).apply();
        }

        @JavascriptInterface
        public void backAction() {
            // Leaves this screen by popping the activity's fragment back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }

        @JavascriptInterface
        public void toast(String aMessage) {
            Toast.makeText(getContext(), aMessage, Toast.LENGTH_LONG).show();
        }

        /**
         * Opens a hymn screen for the number that the page passes in.
         */
        @JavascriptInterface
        public void openHymn(String hymnno) {
            ((MainActivity) getActivity()).showHymnFragment(hymnno, true);
        }
    }
}
