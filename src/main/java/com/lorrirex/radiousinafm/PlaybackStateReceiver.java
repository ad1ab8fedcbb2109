/*
 * Turns broadcasts whose action is a status text into updates on PlayerActivity's play/pause icon,
 * info text and radio service, or a mute toggle on VideoFragment. Each constructor sets one target
 * and leaves the other null, so an instance built for the activity must not receive MUTE and one
 * built for the fragment must receive only MUTE.
 */
package com.lorrirex.radiousinafm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaybackStateReceiver extends BroadcastReceiver {

    private PlayerActivity playerActivity;
    private VideoFragment videoFragment;

    PlaybackStateReceiver(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    PlaybackStateReceiver(VideoFragment videoFragment) {
        this.videoFragment = videoFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must be non-null since equals is called on it; each action is compared in
        // turn and at most one matches.
        if (intent.getAction().equals("Conectando...")) {
            playerActivity.updatePlayPauseIcon(true);
        }
        if (intent.getAction().equals("Carregando...")) {
            playerActivity.updatePlayPauseIcon(true);
        }
        if (intent.getAction().equals("Tocando")) {
            playerActivity.updatePlayPauseIcon(true);
        }
        // play toggles playback and then shows the playing icon, whatever the toggle did.
        if (intent.getAction().equals("play")) {
            playerActivity.togglePlayback();
            playerActivity.updatePlayPauseIcon(true);
        }
        if (intent.getAction().equals("Parado")) {
            playerActivity.updatePlayPauseIcon(false);
            playerActivity.radioService.stopPlayback();
        }
        if (intent.getAction().equals("Pausado")) {
            playerActivity.updatePlayPauseIcon(false);
        }
        if (intent.getAction().equals("MUTE")) {
            videoFragment.toggleMute();
        }
        if (intent.getAction().equals("Stream indisponível")) {
            playerActivity.updatePlayPauseIcon(false);
            playerActivity.updateInfo(null, "Stream indisponível", null);
        }
        if (intent.getAction().equals("conectado")) {
            playerActivity.updatePlayPauseIcon(true);
        }
        // Stops playback and shows the text without touching the icon; Carregando..., Tocando,
        // Pausado and Stream indisponível come from PlayerManager.
        if (intent.getAction().equals("Sem conexão")) {
            playerActivity.radioService.stopPlayback();
            playerActivity.updateInfo(null, "Sem conexão", null);
        }
    }
}
