/*
 * Shows a Bible page in a WebView inside a fragment. MainActivity builds it with newInstance, and
 * onCreate reads the query argument. onActivityCreated turns that query into the page address and
 * title, wires the view through configureWebView and loads the page. Through the WebPageCallbacks
 * methods, the shared WebView clients hand back finished page titles and ask for in-page back
 * navigation, and setPageTitle passes each new title and address on.
 */
package com.elnerel.bmhb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import p2.g_2;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BibleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BibleFragment extends Fragment implements MainActivity.WebPageCallbacks {
    WebView webView;
    String url;
    String pageTitle;
    View rootView;
    private String query;
    /**
     * When true, a title from a finished page load does not replace pageTitle; MainActivity's
     * WebView client clears it on each followed web link.
     */
    private boolean titleFixed;

    /**
     * Reads the current pageTitle and url, so callers must assign the title first, as setPageTitle
     * does.
     */
    private p2.a_2 buildRequest() {
        return q2.a_2.a(pageTitle, url);
    }

    public BibleFragment() {
    }

    public static BibleFragment newInstance(String query) {
        BibleFragment fragment = new BibleFragment();
        Bundle args = new Bundle();
        // MainActivity reads this same key back to decide whether a different query needs a new
        // instance.
        args.putString("param1", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isTitleFixed() {
        return titleFixed;
    }

    @Override
    public boolean goBack() {
        // Returns false when the view isn't created yet or has no history, so the activity falls
        // back to its fragment back stack.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void setTitleFixed(boolean titleFixed) {
        this.titleFixed = titleFixed;
    }

    @Override
    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
        p2.c_2.a(getActivity()).b(q2.c_2.a(pageTitle, url));
        g_2.b(getActivity()).a(buildRequest());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // No script is passed, so nothing extra runs after each page finishes.
        MainActivity.configureWebView(
                webView,
                rootView.findViewById(R.id.webprog),
                (MainActivity)getActivity(),
                this,
                null
        );
        url = "https://books.example/bible";
        // The raw query is appended after a slash and question mark; a null query loads the bare
        // Bible address.
        url += query == null ? "" : "/?" + query;
        if (query == null) {
            pageTitle = getString(R.string.bible);
        } else {
            String chapterSequence = "";
            // Each name=value pair adds its value plus a colon: book=Gen&chapter=1 gives Gen:1:
            // and the last colon is trimmed to Gen:1. A pair without '=' adds the whole pair,
            // since indexOf returns -1 and the substring starts at 0.
            String[] parts = query.split("&");
            for (String part: parts) {
                chapterSequence += part.substring(part.indexOf('=') + 1) + ":";
            }
            pageTitle = getString(R.string.bible_title, chapterSequence.substring(0, chapterSequence.length() - 1));
        }

        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            query = getArguments().getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, so a fragment brought back from
        // the back stack reuses the same WebView and its history.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bible, container, false);

            webView = rootView.findViewById(R.id.bibleView);
            // pageTitle is first assigned later, in onActivityCreated, which is why onResume
            // applies the title again.
            getActivity().setTitle(pageTitle);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(pageTitle);
    }
}
