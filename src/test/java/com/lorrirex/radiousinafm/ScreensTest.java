/*
 * Checks the parts of PlayerActivity around the player through Robolectric shadows: the drawer
 * links, the floating buttons, the bottom navigation screens, the empty-value rules, the rating
 * prompt and the exit. Started activities are read back with nextStarted, in the order they were
 * started. Fake apps are added with install. Screens are reached with choose and show, and read
 * with screen. Time advances only through run and runUntil, so each wait for a drawer, a screen or
 * a dialog goes through them.
 */
package com.lorrirex.radiousinafm;

import static com.lorrirex.radiousinafm.StartApp.offline;
import static com.lorrirex.radiousinafm.StartApp.open;
import static com.lorrirex.radiousinafm.StartApp.run;
import static com.lorrirex.radiousinafm.StartApp.runUntil;
import static com.lorrirex.radiousinafm.StartApp.station;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.Navigation;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The drawer, the floating buttons, the bottom navigation, the rating prompt and the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Pops the oldest activity intent not yet read, or null when none was started; each call uses
     * up one intent.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Opens the drawer and fires the menu item the way a tap does. It checks that the handler
     * closed the drawer, and returns what that item started, or null.
     */
    private Intent choose(PlayerActivity player, int item) {
        ((DrawerLayout) player.findViewById(R.id.drawerLayout)).open();
        run(500);
        ((NavigationView) player.findViewById(R.id.navView)).getMenu().performIdentifierAction(item, 0);
        run(500);
        assertFalse(((DrawerLayout) player.findViewById(R.id.drawerLayout)).isOpen());
        return nextStarted();
    }

    /**
     * Registers a package in the shadow package manager, so a launch-intent or package lookup for
     * it succeeds.
     */
    private static void install(PlayerActivity player, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(player.getPackageManager()).installPackage(info);
    }

    /** The view of the navigation destination on the screen. */
    private static View screen(PlayerActivity player) {
        return player.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    /**
     * Switches the bottom navigation to a destination, waits for the fragment transaction, and
     * returns that screen's view.
     */
    private static View show(PlayerActivity player, int destination) {
        ((BottomNavigationView) player.findViewById(R.id.nav_view)).setSelectedItemId(destination);
        run(300);
        return screen(player);
    }

    @Test
    public void drawerOpensEachOfTheStationsLinks() throws Exception {
        station();
        PlayerActivity player = open();
        // With no station apps installed, each item gives a plain web or system intent built from
        // the station XML.
        assertEquals("http://localhost:8000/index.html", choose(player, R.id.nav_item_site).getDataString());
        Intent dial = choose(player, R.id.nav_item_tel);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+550000000000", dial.getDataString());
        assertEquals("mailto:contato@localhost", choose(player, R.id.nav_item_mail).getDataString());
        assertEquals("geo:0,0?q=" + Uri.encode("Praça Central, São Paulo"), choose(player, R.id.nav_item_maps).getDataString());
        assertEquals("http://localhost:8000/index.html#facebook", choose(player, R.id.nav_item_face).getDataString());
        assertEquals("http://localhost:8000/index.html#twitter", choose(player, R.id.nav_item_twitter).getDataString());
        assertEquals("http://localhost:8000/index.html#instagram", choose(player, R.id.nav_item_insta).getDataString());
        assertEquals("http://localhost:8000/index.html#messenger", choose(player, R.id.nav_item_messenger).getDataString());
        // The about item starts no activity; it shows a dialog with the developer's email and site
        // on two lines, plus the logo.
        assertNull(choose(player, R.id.nav_item_sobre_app));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("dev@localhost\nhttp://localhost:8000/index.html#dev", shadowOf(about).getMessage().toString());
        assertTrue(((BitmapDrawable) ((ImageView) about.findViewById(android.R.id.icon)).getDrawable()).getBitmap() != null);
    }

    @Test
    public void socialLinksTryTheAppThenItsPackagesThenTheWeb() throws Exception {
        station();
        PlayerActivity player = open();
        ResolveInfo facebookApp = new ResolveInfo();
        facebookApp.activityInfo = new ActivityInfo();
        facebookApp.activityInfo.packageName = "com.facebook.katana";
        facebookApp.activityInfo.name = "Page";
        shadowOf(player.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1")), facebookApp);
        Intent chooser = choose(player, R.id.nav_item_face);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("fb://page/1", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // With only the lite package installed, the intent is aimed at it.
        install(player, "com.twitter.android.lite");
        assertEquals("com.twitter.android.lite", choose(player, R.id.nav_item_twitter).getPackage());
        // Once both packages are installed, the full app wins over the lite one.
        install(player, "com.twitter.android");
        assertEquals("com.twitter.android", choose(player, R.id.nav_item_twitter).getPackage());
        // With no Instagram package installed, the intent is left unaimed and opens the web link.
        assertNull(choose(player, R.id.nav_item_insta).getPackage());
    }

    @Test
    public void whatsappButtonOpensWhatsappAndChatButtonTheChat() throws Exception {
        station();
        PlayerActivity player = open();
        player.findViewById(R.id.fabWhats).performClick();
        // No WhatsApp installed, so the button opens the web link with no package set.
        Intent web = nextStarted();
        assertEquals("http://localhost:8000/index.html#whatsapp", web.getDataString());
        assertNull(web.getPackage());
        // After install, the same button aims the intent at the WhatsApp package.
        install(player, "com.whatsapp");
        player.findViewById(R.id.fabWhats).performClick();
        assertEquals("com.whatsapp", nextStarted().getPackage());

        // The chat button navigates inside the app rather than starting an activity, so the check
        // is on the current destination and the URL that the WebView loaded.
        player.findViewById(R.id.fabChat).performClick();
        run(300);
        assertEquals(R.id.navigation_chat, Navigation.findNavController(player, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertEquals("http://localhost:8000/index.html#chat", shadowOf((WebView) screen(player)).getLastLoadedUrl());
    }

    @Test
    public void bottomNavigationShowsRequestsNewsAndRadio() throws Exception {
        station();
        PlayerActivity player = open();
        WebView request = (WebView) show(player, R.id.navigation_pedir_musica);
        assertEquals("http://localhost:8000/index.html#pedir", shadowOf(request).getLastLoadedUrl());

        // The test XML has two news items; row 1 is the second one.
        ListView news = (ListView) show(player, R.id.navigation_noticias);
        assertEquals(2, news.getAdapter().getCount());
        // Asks the adapter for a fresh row by passing null as the view to recycle.
        View item = news.getAdapter().getView(1, null, news);
        assertEquals("Nova programação", ((TextView) item.findViewById(R.id.newsTitle)).getText().toString());
        assertEquals("11/12/2026", ((TextView) item.findViewById(R.id.newsDate)).getText().toString());
        // The click goes through the listener and opens the link of the item at position 1.
        news.performItemClick(item, 1, 1);
        assertEquals("http://localhost:8000/index.html#noticia2", nextStarted().getDataString());

        View radio = show(player, R.id.navigation_radio);
        assertEquals("Você está ouvindo a rádio de teste, ao vivo", ((TextView) radio.findViewById(R.id.msgrolando)).getText().toString());
    }

    @Test
    public void videoPlaysTheVideoStreamAndMutes() throws Exception {
        station();
        PlayerActivity player = open();
        // The video screen's player must reach STATE_READY on its own, since playback starts
        // without a click.
        View video = show(player, R.id.navigation_video);
        Player videoPlayer = ((PlayerView) video.findViewById(R.id.videoView)).getPlayer();
        assertTrue(runUntil(() -> videoPlayer.getPlaybackState() == Player.STATE_READY));
        video.findViewById(R.id.btnMute).performClick();
        assertTrue(runUntil(() -> videoPlayer.getVolume() == 0F));
        video.findViewById(R.id.btnMute).performClick();
        assertTrue(runUntil(() -> videoPlayer.getVolume() > 0F));
        // Leaving the screen destroys its view, which releases the player and leaves it in
        // STATE_IDLE.
        show(player, R.id.navigation_radio);
        assertEquals(Player.STATE_IDLE, videoPlayer.getPlaybackState());
    }

    @Test
    public void emptyOrMissingValuesHideTheirItemsAndNoNewsListsNothing() throws Exception {
        offline();
        // Empties the facebook and idchat tags and removes the chat, streamvideo, whole vernoticia
        // block (matched across lines with (?s)), emaildev and urlpedir tags.
        station("<facebook>.*</facebook>", "<facebook></facebook>", "<chat>.*</chat>", "",
                "<streamvideo>.*</streamvideo>", "", "(?s)<vernoticia>.*</vernoticia>", "",
                "<emaildev>.*</emaildev>", "", "<idchat>.*</idchat>", "<idchat></idchat>", "<urlpedir>.*</urlpedir>", "");
        PlayerActivity player = open();
        Menu drawer = ((NavigationView) player.findViewById(R.id.navView)).getMenu();
        assertFalse(drawer.findItem(R.id.nav_item_face).isVisible());
        assertFalse(drawer.findItem(R.id.nav_item_sobre_app).isVisible());
        // With urlpedir removed, the request page loads no URL at all.
        assertNull(shadowOf((WebView) show(player, R.id.navigation_pedir_musica)).getLastLoadedUrl());
        assertTrue(drawer.findItem(R.id.nav_item_twitter).isVisible());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.fabChat).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.fabWhats).getVisibility());
        Menu bottom = ((BottomNavigationView) player.findViewById(R.id.nav_view)).getMenu();
        assertFalse(bottom.findItem(R.id.navigation_video).isVisible());
        assertTrue(bottom.findItem(R.id.navigation_noticias).isVisible());
        // The news item stays visible even without news, and its list is simply empty.
        assertEquals(0, ((ListView) show(player, R.id.navigation_noticias)).getAdapter().getCount());
    }

    /** Opens the app on the eighth launch and answers the rating prompt with the given button. */
    private void answerPrompt(SharedPreferences count, int button, String label) {
        // Sets the counter to 7, so this launch is the eighth; the prompt must appear and the
        // counter reset to 0.
        count.edit().putInt("EvaluationCount", 7).commit();
        open();
        // Reset to 0 as soon as the prompt shows, before any answer.
        assertEquals(0, count.getInt("EvaluationCount", -1));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(label, prompt.getButton(button).getText().toString());
        prompt.getButton(button).performClick();
        run(100);
        StartApp.close();
        ShadowAlertDialog.reset();
    }

    @Test
    public void ratingPromptComesOnTheEighthLaunch() throws Exception {
        station();
        SharedPreferences count = app.getSharedPreferences("EvaluationCount", Context.MODE_PRIVATE);
        SharedPreferences rating = app.getSharedPreferences("Avaliar", Context.MODE_PRIVATE);
        // Starting from 6, the launch raises the counter to 7 without prompting.
        count.edit().putInt("EvaluationCount", 6).commit();
        open();
        StartApp.close();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(7, count.getInt("EvaluationCount", 0));

        // The positive button, "Depois", sets NotAvaliable to true.
        answerPrompt(count, AlertDialog.BUTTON_POSITIVE, "Depois");
        assertTrue(rating.getBoolean("NotAvaliable", false));
        // "Não Avaliar" sets NotAvaliable to false and opens nothing.
        answerPrompt(count, AlertDialog.BUTTON_NEGATIVE, "Não Avaliar");
        assertFalse(rating.getBoolean("NotAvaliable", true));
        assertNull(nextStarted());
        // After "Não Avaliar", even the eighth launch shows no prompt.
        count.edit().putInt("EvaluationCount", 7).commit();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        StartApp.close();

        // Setting the flag to true again makes the prompt come back.
        rating.edit().putBoolean("NotAvaliable", true).commit();
        answerPrompt(count, AlertDialog.BUTTON_NEUTRAL, "Avaliar");
        assertFalse(rating.getBoolean("NotAvaliable", true));
        // "Avaliar" clears the flag and opens the app's store page.
        assertEquals("market://details?id=com.lorrirex.radiousinafm", nextStarted().getDataString());
    }

    @Test
    public void exitShowsTheMessageThenClosesAndStopsTheService() throws Exception {
        station();
        PlayerActivity player = open();
        assertTrue(runUntil(() -> player.radioService.isPlaying()));
        // Clicks the exit item in the options menu.
        shadowOf(player).clickMenuItem(R.id.menu_btn_sair);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.msg_saida), shadowOf(message).getMessage().toString());
        // 2.5 seconds in, the exit message is still up and the activity has not started finishing.
        run(2500);
        assertFalse(player.isFinishing());
        // By 3.5 seconds the activity is finishing and the message is dismissed.
        run(1000);
        assertTrue(player.isFinishing());
        assertFalse(message.isShowing());
        // Exiting also stops RadioService, and playback then stops.
        assertEquals(new ComponentName(player, RadioService.class), shadowOf(player.getApplication()).getNextStoppedService().getComponent());
        assertTrue(runUntil(() -> !player.radioService.isPlaying()));
    }
}
