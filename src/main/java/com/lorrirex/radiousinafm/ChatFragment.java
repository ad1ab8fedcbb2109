package com.lorrirex.radiousinafm;

import app.playback.SiteConfig;

/**
 * Shows the station's chat page in a WebView.
 */
public class ChatFragment extends RequestSongFragment {

    @Override
    protected String pageUrl() {
        // Needs a SiteConfig under the "Radio" argument; without one this throws before the page
        // loads.
        return ((SiteConfig) getArguments().getSerializable("Radio")).getChat();
    }
}
