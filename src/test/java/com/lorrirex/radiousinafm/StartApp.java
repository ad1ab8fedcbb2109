package com.lorrirex.radiousinafm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (README): opens PlayerActivity, keeps the app running for
 * -Dseconds (default 40), prints the status lines and the play/pause state when they change, and
 * saves a screenshot to -Dscreenshot (default target/screenshot.png). On a new phone the station
 * XML is not in the cache at the first launch, so the app is opened a second time once the
 * service has fetched it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Holds the last opened activity for close(), so only one may be open at a time.
     */
    static ActivityController<PlayerActivity> activity;

    /**
     * Opens PlayerActivity. Robolectric creates and binds RadioService from the manifest, as the
     * system does; the start command that the activity sends is delivered here.
     */
    static PlayerActivity open() {
        // Must be set before the activity is built, or bindService in onCreate does not create the
        // real RadioService and radioService stays unset.
        System.setProperty("robolectric.bindRealServices", "true");
        activity = Robolectric.buildActivity(PlayerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerActivity player = activity.get();
        // Robolectric only records startService calls, so the recorded intent is delivered by
        // hand, with start id 1.
        player.radioService.onStartCommand(shadowOf(player.getApplication()).getNextStartedService(), 0, 1);
        run(200);
        return player;
    }

    /** Closes the app: the activity goes, and with its unbind the service. */
    static void close() {
        activity.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's timers, service and player work for that long, idling the main looper. */
    static void run(long millis) {
        // Steps are 50 ms, so the wait rounds up: run(120) waits 150 ms.
        for (long waited = 0; waited < millis; waited += 50) {
            try {
                // The real sleep gives the background threads wall-clock time, and idleFor
                // advances the looper's clock by the same step.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static File cachedXml() {
        Application app = RuntimeEnvironment.getApplication();
        // This is the same file name that the service caches the XML under.
        return new File(app.getCacheDir(), Uri.parse(app.getString(R.string.url)).getLastPathSegment());
    }

    /**
     * Puts the station XML and its images in the cache as the service's refresh does, then makes
     * the given changes (pattern, replacement, ...) to the XML.
     */
    static void station(String... changes) throws IOException {
        MetadataFetcher fetcher = new MetadataFetcher(RuntimeEnvironment.getApplication());
        fetcher.fetchConfig();
        fetcher.fetchProgram();
        String xml = new String(Files.readAllBytes(cachedXml().toPath()), StandardCharsets.UTF_8);
        // Changes come in pattern/replacement pairs, and an odd count throws on the last one.
        // Patterns are regexes, and "$" or "\" in a replacement is special.
        for (int i = 0; i < changes.length; i += 2) {
            xml = xml.replaceAll(changes[i], changes[i + 1]);
        }
        Files.write(cachedXml().toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    /** Tells the app that there is no network: the service's refresh is skipped. */
    static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Runs the app until the condition holds, 20 s at most, and tells whether it does. */
    static boolean runUntil(BooleanSupplier condition) {
        // Checks the condition 200 times with 100 ms between checks, so 20 s at most. The last
        // check after the loop still counts.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            run(100);
        }
        return condition.getAsBoolean();
    }

    /** The resource of the icon that the play/pause button shows. */
    static int playPauseIcon(PlayerActivity player) {
        return shadowOf(((ImageView) player.findViewById(R.id.btnPlayPause)).getDrawable()).getCreatedFromResId();
    }

    /** The status lines and the play/pause button's state. */
    static String status(PlayerActivity player) {
        return ((TextView) player.findViewById(R.id.textostatus1)).getText() + " | "
                + ((TextView) player.findViewById(R.id.textostatus2)).getText() + " | botão: "
                + (playPauseIcon(player) == R.mipmap.pause ? "pausar" : "tocar");
    }

    @Test
    public void start() throws Exception {
        long seconds = Long.getLong("seconds", 40);
        PlayerActivity player = open();
        // Waits at most 100 × 100 ms = 10 s for the service's first fetch.
        for (int i = 0; i < 100 && !cachedXml().exists(); i++) {
            run(100);
        }
        System.out.println("first launch: " + status(player) + (cachedXml().exists() ? "; station XML fetched, opening again" : ""));
        close();
        player = open();
        String shown = "";
        // The status is sampled every 250 ms, so a shorter change may not be printed. The time
        // prints as, for example, 1.25 s.
        for (long waited = 0; waited < seconds * 1000; waited += 250) {
            if (!status(player).equals(shown)) {
                shown = status(player);
                System.out.println(waited / 1000.0 + " s: " + shown);
            }
            run(250);
        }
        View screen = player.getWindow().getDecorView();
        // This needs a laid-out window, because createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The parent directory must exist, or FileOutputStream throws.
        File png = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
        close();
    }
}
