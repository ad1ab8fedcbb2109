package app.playback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.lorrirex.radiousinafm.R;

import e2.i_2;
import e2.s_2;

import l1.f0_2;
import l1.g0_2;
import l1.j_2;
import l1.w_2;
import l1.y_2;

import u2.l_2;

public class PlayerManager {
    private Context context;
    private f0_2 player;
    private i_2 mediaSource;


    public PlayerManager(Context context) {

        this.context = context;

        player = j_2.a(
                context,
                new s2.b_2());
        registerListener();
    }

    private void registerListener() {

        player.L(new y_2.b_2() {
            @Override
            public void F(g0_2 timeline, Object manifest, int reason) {

            }

            @Override
            public void e(boolean playWhenReady, int playbackState) {
                // 1 = idle, 2 = buffering, 3 = ready, 4 = ended
                if ((playbackState == 1 || playbackState == 4) && playWhenReady) {
                    SystemClock.sleep(5000);
                    player.d0(mediaSource);
                }
                switch (playbackState) {
                    case 2:
                        context.sendBroadcast(new Intent("Carregando..."));
                        break;
                    case 4:
                    case 3:
                        if (playWhenReady) {
                            context.sendBroadcast(new Intent("Tocando"));
                        } else {
                            context.sendBroadcast(new Intent("Pausado"));
                        }
                }
            }

            @Override
            public void i(int reason) {

            }

            @Override
            public void f(boolean isLoading) {

            }

            @Override
            public void A() {

            }

            @Override
            public void x(s_2 trackGroups, s2.f_2 trackSelections) {

            }

            @Override
            public void t(boolean enabled) {

            }

            @Override
            public void h(l1.h_2 error) {
                NetworkManager networkConfig = new NetworkManager(context);
                if (!networkConfig.isConnected()) {
                    networkConfig.handleNoConnection();
                }
            }

            @Override
            public void a(w_2 error) {

            }

            @Override
            public void d(int repeatMode) {

            }
        });
    }

    private void startStream(String url) {
        try {
            Uri uri = Uri.parse(url);
            context.getString(R.string.app_name).toLowerCase().replaceAll("rip", "rep");
            l_2 dataSourceFactory = new l_2(context,
                    v2.y_2.z(context,
                            "AppRadio"));
            mediaSource = new i_2.b_2(dataSourceFactory).a(uri);
            player.d0(mediaSource);

            player.e(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
            context.sendBroadcast(new Intent("Stream indisponível"));
        }
    }

    public f0_2 playUrl(String url) {

        if (!player.s()) {
            startStream(url);
        }

        return player;

    }

    public void release() {
        player.a();
        player = null;
    }

    public void stop() {
        player.e(false);
        player.i0();
    }
}
