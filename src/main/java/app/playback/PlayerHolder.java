/*
 * Builds an ExoPlayer that plays an HLS stream from a URL as soon as it is ready, and later mutes,
 * unmutes or frees that same player. Only createPlayer sets the player field, so toggleMute and
 * releasePlayer need an earlier createPlayer call, and after releasePlayer they need a new one.
 */
package app.playback;

import android.content.Context;
import android.net.Uri;

import com.lorrirex.radiousinafm.R;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class PlayerHolder {
    private SimpleExoPlayer player;

    public void toggleMute() {
        float currentVolume = player.getVolume();
        // Any volume other than exactly 0 mutes, and a muted player is set to 3.0 rather than back
        // to its earlier level.
        if (currentVolume == 0F) {
            player.setVolume(3.0F);
        } else {
            player.setVolume(0F);
        }
    }

    public SimpleExoPlayer createPlayer(Context context, String videoUrl) {
        Uri videoUri = Uri.parse(videoUrl);
        player = new SimpleExoPlayer.Builder(context)
                .setTrackSelector(new DefaultTrackSelector())
                .build();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context,
                        context.getString(R.string.app_name)));
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);


        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        return player;
    }

    public void releasePlayer() {
        player.release();
        player = null;
    }
}
