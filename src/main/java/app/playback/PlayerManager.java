/*
 * Keeps one ExoPlayer for a progressive audio stream and reports its state as broadcasts whose
 * action is a status text, such as Tocando or Pausado, which PlaybackStateReceiver matches. The
 * constructor builds the player and attaches the listener, and playUrl starts a stream only when
 * the player isn't already set to play. startStream writes the mediaSource field, and the listener
 * reads it to prepare the stream again after a delay when playback stops while still wanted. stop
 * and release clear pending retries before touching the player.
 */
package app.playback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class PlayerManager {
    private Context context;
    private SimpleExoPlayer player;
    /**
     * Null until startStream runs; the delayed retry prepares whatever source this holds when it
     * fires.
     */
    private ProgressiveMediaSource mediaSource;
    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper and retries
     * run on that thread, which must therefore have a Looper.
     */
    private Handler retryHandler = new Handler();


    public PlayerManager(Context context) {

        this.context = context;

        player = new SimpleExoPlayer.Builder(context)
                .setTrackSelector(new DefaultTrackSelector())
                .build();
        registerListener();
    }

    private void registerListener() {

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The stream is prepared again 5 s later, without blocking this (main) thread.
                if ((playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) && playWhenReady) {
                    // Each qualifying state change posts another delayed retry, and the lambda
                    // reads mediaSource when it runs, not when it was posted.
                    retryHandler.postDelayed(() -> player.prepare(mediaSource), 5000);
                }
                // IDLE sends nothing, and ENDED falls through to READY, so a finished stream still
                // reports Tocando when play is wanted.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        context.sendBroadcast(new Intent("Carregando..."));
                        break;
                    case Player.STATE_ENDED:
                    case Player.STATE_READY:
                        if (playWhenReady) {
                            context.sendBroadcast(new Intent("Tocando"));
                        } else {
                            context.sendBroadcast(new Intent("Pausado"));
                        }
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean enabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Only the no-connection case gets handling in this method.
                NetworkManager networkConfig = new NetworkManager(context);
                if (!networkConfig.isConnected()) {
                    networkConfig.handleNoConnection();
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }
        });
    }

    /**
     * A NullPointerException while building or preparing the source becomes a Stream indisponível
     * broadcast, and other exceptions reach the caller.
     */
    private void startStream(String url) {
        try {
            Uri uri = Uri.parse(url);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                    Util.getUserAgent(context,
                            "AppRadio"));
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            player.prepare(mediaSource);

            player.setPlayWhenReady(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
            context.sendBroadcast(new Intent("Stream indisponível"));
        }
    }

    public SimpleExoPlayer playUrl(String url) {

        // A URL passed while the player is already set to play is ignored: playUrl(a) then
        // playUrl(b) keeps playing a until stop runs.
        if (!player.getPlayWhenReady()) {
            startStream(url);
        }

        return player;

    }

    public void release() {
        // Pending retries are dropped first so none calls prepare on a released player; after this
        // the player is null and any further call on this object throws.
        retryHandler.removeCallbacksAndMessages(null);
        player.release();
        player = null;
    }

    public void stop() {
        retryHandler.removeCallbacksAndMessages(null);
        // playWhenReady goes false before stop, so the IDLE state that stop produces fails the
        // retry condition and the stream stays stopped.
        player.setPlayWhenReady(false);
        player.stop();
    }
}
