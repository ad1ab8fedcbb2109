package app.playback;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a network is available and reports a lost connection to the player screen.
 */
public class NetworkManager {

    private Context context;

    public NetworkManager(Context context) {
        this.context = context;
    }

    /**
     * False both when there is no active network (getActiveNetworkInfo returns null) and when the
     * active one exists but is not yet connected.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * PlaybackStateReceiver stops playback and shows the message.
     */
    public void handleNoConnection() {
        // Receivers match this exact action string, so changing it here means changing every
        // filter that listens for it.
        context.sendBroadcast(new Intent("Sem conexão"));
    }
}
