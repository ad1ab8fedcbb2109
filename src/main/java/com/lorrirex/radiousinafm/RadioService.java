/*
 * Plays the radio stream in a service. onBind and onStartCommand take the SiteConfig from the
 * "Radio" extra, PlayerManager plays its stream URL, and the returned SimpleExoPlayer is kept to
 * answer isPlaying. onCreate creates the player and starts a 90 s Timer that calls
 * MetadataFetcher's fetchConfig and fetchProgram when connected. The first onStartCommand posts an
 * ongoing notification and moves the service to the foreground.
 */
package com.lorrirex.radiousinafm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Timer;
import java.util.TimerTask;

import app.playback.NetworkManager;
import app.playback.PlayerManager;
import app.playback.SiteConfig;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class RadioService extends Service {

    private PlayerManager player;
    /**
     * Replaced by each playUrl call; isPlaying reads the newest one.
     */
    private SimpleExoPlayer session;

    /**
     * notify, startForeground and the cancel in onDestroy all use this channel id and
     * notificationId, so they must match across those calls.
     */
    private String channelId = "RadioPlayer";
    private int notificationId = 12221;

    private SiteConfig radio;
    private Timer timer;

    private NotificationManagerCompat notificationManager;

    /**
     * Every client gets this binder, and getService returns the service itself because clients run
     * in the same process.
     */
    public final IBinder binder = new RadioBinder();

    public class RadioBinder extends Binder {
        RadioService getService() {
            return RadioService.this;
        }
    }

    /**
     * Builds an ongoing notification with the logo as large icon and big picture. Tapping it
     * reopens PlayerActivity with CLEAR_TOP and SINGLE_TOP. After this runs notificationManager is
     * non-null, which onStartCommand uses to post the notification only once.
     */
    private void showForegroundNotification() {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.logo);
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23, so older versions pass only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, channelId)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(radio.getWidget())
                        .setLargeIcon(bitmapDrawable.getBitmap())
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmapDrawable.getBitmap())
                        )
                        .setContentIntent(pendingIntent)
                        .setOngoing(true);

        Notification notification = builder.build();
        notificationManager = NotificationManagerCompat.from(this);

        // Notification channels exist from API 26, and the channel is created before notify on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(notificationId, notification);
        // API 33 and up also pass the media-playback foreground service type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startForeground(notificationId, notification);
        } else {
            startForeground(notificationId, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        }
    }

    /**
     * Every 90000 ms, starting immediately, refreshes the config and program info when a
     * connection is available, until the service is destroyed.
     */
    private void startPeriodicChecks() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean connected = new NetworkManager(RadioService.this).isConnected();
                if (connected) {
                    MetadataFetcher metadataFetcher = new MetadataFetcher(RadioService.this);
                    metadataFetcher.fetchConfig();
                    metadataFetcher.fetchProgram();
                }
            }
        }, 0, 90000);
    }


    /**
     * True only when the player is ready and set to play; buffering or paused counts as false.
     */
    public boolean isPlaying() {
        return session.getPlaybackState() == Player.STATE_READY && session.getPlayWhenReady();
    }

    /**
     * Needs radio set first. Bind and start intents both carry "Radio", so onBind has set it
     * before PlayerActivity's onServiceConnected calls this.
     */
    public void startPlayback() {
        session = player.playUrl(radio.getStream());
    }

    public void stopPlayback() {
        player.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        radio = (SiteConfig) intent.getSerializableExtra("Radio");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Announces the connecting state to receivers of the "Conectando..." action, one of those
        // PlayerActivity registers.
        sendBroadcast(new Intent("Conectando..."));
        player = new PlayerManager(this);
        startPeriodicChecks();
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        stopPlayback();
        player.release();
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Every start re-reads the config and calls playUrl again. The notification is posted only on
     * the first start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        radio = (SiteConfig) intent.getSerializableExtra("Radio");
        session = player.playUrl(radio.getStream());

        if (notificationManager == null) {
            showForegroundNotification();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // intent here is always a real start intent.
        return START_NOT_STICKY;
    }
}
