package app.playback;

import android.content.Context;
import android.net.Uri;

import com.lorrirex.radiousinafm.R;

import l1.f0_2;
import l1.j_2;

import u2.l_2;

import v2.y_2;

public class PlayerHolder {
    private f0_2 player;

    public void toggleMute() {
        float currentVolume = player.c0();
        if (currentVolume == 0F) {
            player.h0(3.0F);
        } else {
            player.h0(0F);
        }
    }

    public f0_2 createPlayer(Context context, String requestUrl) {
        Uri videoUriFamily = Uri.parse(requestUrl);
        player = j_2.a(
                context,
                new s2.b_2());
        l_2 dataSourceFactory = new l_2(context,
                y_2.z(context,
                        context.getString(R.string.app_name)));
        h2.j_2 itemMediaSource = new h2.j_2.b_2(dataSourceFactory).a(videoUriFamily);


        player.d0(itemMediaSource);
        player.e(true);
        return player;
    }

    public void releasePlayer() {
        player.a();
        player = null;
    }
}
