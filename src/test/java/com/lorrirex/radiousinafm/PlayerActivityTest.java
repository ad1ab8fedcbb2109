/*
 * Drives PlayerActivity through Robolectric. Each test prepares the station with StartApp.station,
 * opens the activity with open and advances time with run or runUntil. The tests check start-up,
 * playback control, the foreground notification, what the status lines show for each display
 * value, and how playback reacts to a lost stream, a lost network and phone calls. Time passes
 * only when run or runUntil is called, so each wait for the service, the stream or a timer goes
 * through them.
 */
package com.lorrirex.radiousinafm;

import static com.lorrirex.radiousinafm.StartApp.close;
import static com.lorrirex.radiousinafm.StartApp.offline;
import static com.lorrirex.radiousinafm.StartApp.open;
import static com.lorrirex.radiousinafm.StartApp.playPauseIcon;
import static com.lorrirex.radiousinafm.StartApp.run;
import static com.lorrirex.radiousinafm.StartApp.runUntil;
import static com.lorrirex.radiousinafm.StartApp.station;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Start, playback and what is on air, against the station stand-in (stubs/station.sh).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads the text of a TextView on the player screen as a String, for equality and prefix
     * checks.
     */
    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void startsBindsTheServiceAndPlaysWithoutATap() throws Exception {
        station();
        PlayerActivity player = open();
        assertEquals(R.id.navigation_radio, Navigation.findNavController(player, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertEquals("Você está ouvindo a rádio de teste, ao vivo", text(player, R.id.msgrolando));
        assertTrue(player.findViewById(R.id.nav_view).isShown());
        // Playback starts without any click; the service field is checked for null first because
        // binding to the service is asynchronous.
        assertTrue(runUntil(() -> player.radioService != null && player.radioService.isPlaying()));
        // Gives the UI time to switch the play/pause icon after the service reports that it is
        // playing.
        run(200);
        assertEquals(R.mipmap.pause, playPauseIcon(player));
        List<String> broadcasts = shadowOf(player.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(Collectors.toList());
        // The status broadcasts must all have been sent by the time playback starts, whatever
        // their order.
        assertTrue(broadcasts.containsAll(List.of("Conectando...", "Carregando...", "Tocando")));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void playPauseButtonStopsAndRestartsTheStream() throws Exception {
        station();
        PlayerActivity player = open();
        assertTrue(runUntil(() -> player.radioService.isPlaying()));
        player.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(runUntil(() -> playPauseIcon(player) == R.mipmap.play));
        assertFalse(player.radioService.isPlaying());
        player.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(runUntil(() -> player.radioService.isPlaying() && playPauseIcon(player) == R.mipmap.pause));
    }

    @Test
    public void serviceRunsInTheForegroundWithItsNotification() throws Exception {
        station();
        PlayerActivity player = open();
        Notification notification = shadowOf(player.radioService).getLastForegroundNotification();
        assertEquals("Web Rádio", shadowOf(notification).getContentTitle());
        assertEquals("Você está ouvindo a rádio de teste, ao vivo", shadowOf(notification).getContentText());
        assertTrue(notification.getLargeIcon() != null);
        // Exactly one notification is posted, the foreground one, so the service does not add a
        // second.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // Tapping the notification must bring back PlayerActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PlayerActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void firstLaunchFindsNoStationAndTheRefreshBringsItForTheNext() {
        // There is no station() call here, so the first launch has no cached XML and the status
        // line says the stream is unavailable.
        PlayerActivity player = open();
        assertEquals("Stream indisponível", text(player, R.id.textostatus1));
        assertFalse(((NavigationView) player.findViewById(R.id.navView)).getMenu().findItem(R.id.nav_item_site).isVisible());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.fabChat).getVisibility());
        File cache = app.getCacheDir();
        // The files are the XML and the images it names, which MetadataFetcher saves in the cache
        // dir under their last path segment.
        for (String name : new String[]{"radio.xml", "locutor.png", "logodev.png", "noticia1.png", "noticia2.png"}) {
            assertTrue(name, runUntil(() -> new File(cache, name).length() > 0));
        }
        // Reopening reads the cache filled on the first launch, so the station text and the
        // drawer's site item appear.
        close();
        player = open();
        assertEquals("Você está ouvindo a rádio de teste, ao vivo", text(player, R.id.msgrolando));
        assertTrue(((NavigationView) player.findViewById(R.id.navView)).getMenu().findItem(R.id.nav_item_site).isVisible());
    }

    @Test
    public void musicaShowsTheSongTitleOfTheStreamAsItChanges() throws Exception {
        station();
        PlayerActivity player = open();
        // The title comes from the stream's StreamTitle metadata; the number after "Tom " changes,
        // so only the prefix is compared.
        assertTrue(runUntil(() -> text(player, R.id.textostatus1).startsWith("Banda de Teste - Tom ")));
        String first = text(player, R.id.textostatus1);
        assertTrue(runUntil(() -> !text(player, R.id.textostatus1).equals(first)));
        assertTrue(text(player, R.id.textostatus1).startsWith("Banda de Teste - Tom "));
    }

    @Test
    public void closingReleasesTheWakeLockAndStopsTheSongTitleTimers() throws Exception {
        station();
        PlayerActivity player = open();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // Runs long enough for the song title timers to set the status line at least once.
        run(36000);
        assertTrue(text(player, R.id.textostatus1).startsWith("Banda de Teste - Tom "));
        close();
        assertFalse(wakeLock.isHeld());
        ((TextView) player.findViewById(R.id.textostatus1)).setText("");
        // The line was cleared just before this; it stays empty only if closing also stopped every
        // timer that rewrites it.
        run(17000);
        assertEquals("", text(player, R.id.textostatus1));
    }

    @Test
    public void otherDisplayValuesShowTheSiteTheProgramOrTheMessage() throws Exception {
        offline();
        // Each row gives a display value, then the text expected on the first and the second
        // status line.
        String[][] cases = {
                {"site", "Rádio de Teste", "A sua rádio de todo dia"},
                {"programacao", "Programa: Manhã no Ar", "Locutor: Ana Teste"},
                {"Sem conexão", "Sem conexão", ""},
        };
        for (String[] display : cases) {
            // The station is set up with its display switched from musica to the case under test.
            station("<display>musica</display>", "<display>" + display[0] + "</display>");
            PlayerActivity player = open();
            assertEquals(display[1], text(player, R.id.textostatus1));
            assertEquals(display[2], text(player, R.id.textostatus2));
            assertEquals(View.VISIBLE, player.findViewById(R.id.imgProg).getVisibility());
            // The image must be a loaded photo, not the default logo resource.
            assertNotEquals(R.mipmap.logo, shadowOf(((ImageView) player.findViewById(R.id.imgProg)).getDrawable()).getCreatedFromResId());
            close();
        }
        // The announcer photo now names semfoto.png instead of locutor.png, and the image view is
        // hidden entirely.
        station("<display>musica</display>", "<display>site</display>", "locutor.png", "semfoto.png");
        PlayerActivity player = open();
        assertEquals(View.GONE, player.findViewById(R.id.imgProg).getVisibility());
    }

    @Test
    public void missingStreamIsUnavailable() throws Exception {
        // Removes the stream tag, so there is nothing to play and the button stays on play.
        station("<stream>.*</stream>", "");
        PlayerActivity player = open();
        assertEquals("Stream indisponível", text(player, R.id.textostatus1));
        assertEquals(R.mipmap.play, playPauseIcon(player));
    }

    @Test
    public void playerErrorWithoutNetworkStopsAndSaysSo() throws Exception {
        offline();
        // Moves the stream to port 8001. With offline() in force, the player error must end in the
        // "Sem conexão" status with playback stopped.
        station("localhost:8000/live.mp3", "localhost:8001/live.mp3");
        PlayerActivity player = open();
        assertTrue(runUntil(() -> text(player, R.id.textostatus1).equals("Sem conexão")));
        assertFalse(player.radioService.isPlaying());
    }

    @Test
    public void callsStopPlaybackAndIdleResumesItOnlyWhenItWasPlaying() throws Exception {
        station();
        PlayerActivity player = open();
        assertTrue(runUntil(() -> player.radioService.isPlaying()));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Both ringing and off-hook pause playback, and going back to idle resumes it.
        for (int call : new int[]{TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            shadowOf(telephony).setCallState(call);
            assertTrue(runUntil(() -> !player.radioService.isPlaying()));
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
            assertTrue(runUntil(() -> player.radioService.isPlaying()));
        }
        player.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(runUntil(() -> !player.radioService.isPlaying()));
        // After a user pause, a call that comes and goes must not restart playback.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Leaves time for any resume that would otherwise happen, before the check.
        run(3000);
        assertFalse(player.radioService.isPlaying());
    }
}
