/*
 * Loads a web page into a new WebView every time the view is created. JavaScript is on, and a
 * plain WebViewClient keeps links inside the view. The URL comes from pageUrl, which ChatFragment
 * overrides to use the chat page from its arguments.
 */
package com.lorrirex.radiousinafm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows the station's song request page in a WebView.
 */
public class RequestSongFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl());
        return webView;
    }

    /**
     * By default this reads the request URL from the cached XML. In the tests, when that tag is
     * missing, nothing is loaded.
     */
    protected String pageUrl() {
        return new CacheXmlReader(getContext()).readRequestUrl();
    }
}
