/*
 * Pauses the radio while the phone rings or a call is active and resumes it when the phone returns
 * to idle, but only if the radio was playing when the call began.
 */
package com.lorrirex.radiousinafm;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {

    /**
     * OFFHOOK after RINGING never clears this flag, so a call answered after ringing still resumes
     * on IDLE.
     */
    private boolean pausedByCall = false;

    private PlayerActivity playerActivity;

    public CallStateListener(PlayerActivity playerActivity) {

        this.playerActivity = playerActivity;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        if (state == TelephonyManager.CALL_STATE_RINGING) {
            if (playerActivity.refreshPlayingState()) {
                pausedByCall = true;
            }
            playerActivity.radioService.stopPlayback();
        }

        if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (pausedByCall) {
                // Cleared before restarting so a later IDLE with no call in between doesn't start
                // playback again.
                pausedByCall = false;
                playerActivity.radioService.startPlayback();
            }
        }

        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (playerActivity.refreshPlayingState()) {
                pausedByCall = true;
            }
            playerActivity.radioService.stopPlayback();
        }

        super.onCallStateChanged(state, incomingNumber);
    }
}
