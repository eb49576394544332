/*
 * Shows the orders of worship page in a WebView using the same steps as LiturgyFragment.
 * onCreateView inflates the shared liturgy layout and finds its WebView. onViewCreated then
 * configures that WebView, records the local asset address with setAppUrl and loads the remote
 * address. Title changes from the page are passed on with the local address. This class's own copy
 * of preloadAssetOnce uses the same preference flags as LiturgyFragment's.
 */
package com.elnerel.bmhb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

import p2.g_2;

public class OrdersFragment extends Fragment implements MainActivity.WebPageCallbacks {
    /**
     * Shown by onCreateView until onResume sets the short app name.
     */
    private String title = "Liturgy";

    private String remoteUrl = "https://hymnal.example/orders_of_worship/";
    private String localUrl = "file:///android_asset/orders.html";

    private View rootView;
    private WebView webView;

    private boolean active;

    private p2.a_2 buildItem() {
        return q2.a_2.a(title, localUrl);
    }

    public static OrdersFragment newInstance() {
        return new OrdersFragment();
    }

    @Override
    public boolean isTitleFixed() {
        return active;
    }

    @Override
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();

            return true;
        }

        return false;
    } // goBack

    @Override
    public void setTitleFixed(boolean isFixed) {
        active = isFixed;
    }

    @Override
    public void setPageTitle(String title) {
        this.title = title;

        // Leaves active unchanged, so only setTitleFixed alters what isTitleFixed reports.
        p2.c_2.a(getActivity()).b( q2.c_2.a(title, localUrl));

        g_2.b(getActivity()).a(buildItem());
    }

    /**
     * Uses the same flag scheme as LiturgyFragment.preloadAssetOnce, with the asset name plus "-1"
     * stored in the "BMHB" preferences, so a flag set by either copy stops the other for the same
     * asset.
     */
    static void preloadAssetOnce(Activity activity, String assetName) {
        if (activity == null) return;

        new Runnable() {
            @Override
            public void run() {
                String preloadFlag = assetName + "-1";
                SharedPreferences prefs = activity.getSharedPreferences("BMHB", Context.MODE_PRIVATE);
                boolean preloaded = prefs.getBoolean(preloadFlag, false);

                if (preloaded) return;

                // The flag is saved before the asset is opened, so a failed read is not attempted
                // again.
                prefs.edit().putBoolean(preloadFlag, true).apply();

                try {
                    AssetManager am = activity.getAssets();
                    if (am == null) return;
                    InputStream is = am.open(assetName);
                    is.read();
                    is.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }.run();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the liturgy layout and its liturgyView id.
        rootView = inflater.inflate(R.layout.fragment_liturgy, container, false);

        webView = rootView.findViewById(R.id.liturgyView);

        getActivity().setTitle(title);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replaces the title set in onCreateView on every resume.
        getActivity().setTitle(R.string.app_name_short);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so rootView and webView are already set.
        preloadAssetOnce(getActivity(), "orders.html");

        MainActivity.configureWebView(webView,
                rootView.findViewById(R.id.webprog),
                (MainActivity)getActivity(),
                this,
                null);

        // Records the local address while the WebView loads the remote one.
        MainActivity.setAppUrl(localUrl);

        webView.loadUrl(remoteUrl);
    }
}
