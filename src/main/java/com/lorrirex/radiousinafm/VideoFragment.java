/*
 * Creates a new video player every time the view is created and registers a receiver for the
 * "MUTE" action. It undoes both in onDestroyView. Because the mute button only sends a broadcast,
 * the receiver must be registered before the first tap. The arguments must carry the station's
 * SiteConfig under "Radio".
 */
package com.lorrirex.radiousinafm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ui.PlayerView;

import app.playback.PlayerHolder;
import app.playback.SiteConfig;

/**
 * Plays the station's video stream; the mute button reaches toggleMute through the "MUTE"
 * broadcast.
 */
public class VideoFragment extends Fragment {

    /**
     * One holder lives as long as the fragment, but each view gets a new player, which is released
     * when the view is destroyed.
     */
    private PlayerHolder playerHolder = new PlayerHolder();
    /**
     * The receiver from the current view; it has to be the same object that onDestroyView
     * unregisters.
     */
    private PlaybackStateReceiver muteReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SiteConfig radio = (SiteConfig) getArguments().getSerializable("Radio");
        View rootView = inflater.inflate(R.layout.video_fragment, container, false);
        PlayerView videoView = rootView.findViewById(R.id.videoView);
        // The stream comes from the SiteConfig in the arguments; without a "Radio" entry, radio is
        // null and this line throws.
        videoView.setPlayer(playerHolder.createPlayer(getContext(), radio.getStreamVideo()));
        rootView.findViewById(R.id.btnMute).setOnClickListener(view -> getContext().sendBroadcast(new Intent("MUTE")));

        muteReceiver = new PlaybackStateReceiver(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().registerReceiver(muteReceiver, new IntentFilter("MUTE"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(muteReceiver, new IntentFilter("MUTE"));
        }
        return rootView;
    }

    public void toggleMute() {
        playerHolder.toggleMute();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the player is released, so a late "MUTE" broadcast cannot reach a
        // released player.
        getContext().unregisterReceiver(muteReceiver);
        playerHolder.releasePlayer();
        super.onDestroyView();
    }
}
