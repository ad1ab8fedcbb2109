/*
 * Main screen of the radio app. It reads the site and developer config from the cached XML, binds
 * to and starts RadioService for playback, and sets up the drawer, toolbar and bottom navigation,
 * whose destinations each receive the config as a "Radio" argument. Binding happens in onCreate;
 * once the binder arrives, the connection callback starts playback, and later play/pause requests
 * go through radioService. A Timer re-reads cached program info every 35 s and pushes image and
 * text to the UI thread through updateInfo. onDestroy undoes the binding, the receiver
 * registration, the timers, the phone listener and the locks set up in onCreate and onResume.
 */
package com.lorrirex.radiousinafm;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavArgument;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.playback.DeveloperInfo;
import app.playback.ProgramInfo;
import app.playback.SiteConfig;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private boolean hasStarted = false;
    /**
     * Last known playback state, written by updatePlayPauseIcon and refreshPlayingState.
     * togglePlayback reads it to choose between stopping and starting.
     */
    private boolean isPlaying = false;

    private PlaybackStateReceiver statusReceiver;

    /**
     * Set when the binder connects and set back to null on disconnect, so it is null between
     * onCreate's bindService call and onServiceConnected.
     */
    protected RadioService radioService;

    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;
    private PowerManager powerManager;

    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    private CallStateListener callStateListener;

    private Timer infoTimer;
    /**
     * Volatile because the info Timer thread replaces and cancels it, while onDestroy on the UI
     * thread also cancels it.
     */
    private volatile Timer songTimer;

    private ImageView playPauseButton, chatButton, whatsButton;
    private ImageView programImage;
    private TextView statusText1, statusText2;

    private NavigationView navigationView;
    private NavController navController;
    private DrawerLayout drawerLayout;

    private BottomNavigationView bottomNavigationView;
    private Bundle radioBundle;
    private AppBarConfiguration appBarConfiguration;
    private SiteConfig radioInfo;
    private DeveloperInfo appInfo;

    private Intent serviceIntent;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // The cast holds because RadioService.onBind returns its RadioBinder and the service
            // runs in this process. Playback starts as soon as the binding completes.
            radioService = ((RadioService.RadioBinder) serviceBinder).getService();
            radioService.startPlayback();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            radioService = null;
        }
    } ;

    /**
     * Opens a link, preferring an app that can handle appUrl. If any activity resolves appUrl, a
     * chooser over it replaces the web intent. Otherwise only the names "Facebook", "Twitter" and
     * "Whatsapp" get a main and an alternate package to pin the web intent to, and a plain web
     * view intent is the fallback. Example: appName "Whatsapp", nothing resolves appUrl, and only
     * "com.whatsapp.w4b" is installed, so webUrl opens in that package.
     */
    protected void openSocialLink(String appUrl, String webUrl, String appName) {
        Toast.makeText(this,"aguarde... redirecionando...",Toast.LENGTH_LONG).show();
        Uri appUri = Uri.parse(appUrl);
        Uri webUri = Uri.parse(webUrl);
        Intent appIntent = new Intent(Intent.ACTION_VIEW, appUri);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> appList = packageManager.queryIntentActivities(appIntent, 0);

        boolean hasAppHandler = appList.size() > 0;

        if(hasAppHandler) {
            webIntent = Intent.createChooser(appIntent, appName);
        }else {
            String packageName = null, alternatePackageName = null;

            if ("Facebook".equals(appName)) {
                packageName = "com.facebook.katana";
                alternatePackageName = "com.facebook.lite";
            }

            if ("Twitter".equals(appName)) {
                packageName = "com.twitter.android";
                alternatePackageName = "com.twitter.android.lite";
            }

            if ("Whatsapp".equals(appName)) {
                packageName = "com.whatsapp";
                alternatePackageName = "com.whatsapp.w4b";
            }

            if (isPackageInstalled(packageName)) {
                webIntent.setPackage(packageName);
            } else if (isPackageInstalled(alternatePackageName)) {
                webIntent.setPackage(alternatePackageName);
            } else {
                // A fresh intent, so no package set earlier stays on it.
                webIntent = new Intent(Intent.ACTION_VIEW, webUri);
            }
        }
        startActivity(webIntent);
    }

    /**
     * A package counts as installed when getPackageInfo finds it; NameNotFoundException gives
     * false.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            String versionCode = String.valueOf(getPackageManager().getPackageInfo(packageName, 0).versionCode);
            if(versionCode.equals(packageName)){
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The partial wake lock keeps the CPU running and the high-performance wifi lock keeps wifi
     * active while the screen is off, so the stream does not stall. Both are acquired without a
     * timeout and released in onDestroy.
     */
    private void acquireLocks() {
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:MyWakeLock");

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "wifilock");

        wakeLock.acquire();
        wifiLock.acquire();
    }

    /**
     * The listener and the manager are kept in fields so that onDestroy can unregister with
     * LISTEN_NONE. Without a telephony service nothing is registered, and onDestroy skips the
     * call.
     */
    private void listenPhoneState() {
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            callStateListener = new CallStateListener(this);
            telephonyManager.listen(callStateListener,PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Hides each drawer or bottom item whose config value is null or empty, and makes the chat and
     * WhatsApp buttons invisible the same way. It must run after the views are looked up in
     * onCreate. A NullPointerException, for example from a findItem that returns null, is caught
     * and printed, and any checks after it are skipped.
     */
    private void hideUnavailableMenuItems() {
        try {
            if (radioInfo.getSite() == null || radioInfo.getSite().isEmpty()) {navigationView.getMenu().findItem(R.id.nav_item_site).setVisible(false);}
            if (radioInfo.getFacebook() == null || radioInfo.getFacebook().isEmpty()) {navigationView.getMenu().findItem(R.id.nav_item_face).setVisible(false);}
            if (radioInfo.getTwitter() == null || radioInfo.getTwitter().isEmpty()) {navigationView.getMenu().findItem(R.id.nav_item_twitter).setVisible(false);}
            if (radioInfo.getInstagram() == null || radioInfo.getInstagram().isEmpty()) {navigationView.getMenu().findItem(R.id.nav_item_insta).setVisible(false);}
            if (radioInfo.getWhatsapp() == null || radioInfo.getWhatsapp().isEmpty()) {whatsButton.setVisibility(View.INVISIBLE);}
            if (radioInfo.getMessenger() == null || radioInfo.getMessenger().isEmpty()) {navigationView.getMenu().findItem(R.id.nav_item_messenger).setVisible(false);}
            if (radioInfo.getTelephone() == null || radioInfo.getTelephone().isEmpty()) {navigationView.getMenu().findItem(R.id.nav_item_tel).setVisible(false);}
            if (radioInfo.getContact() == null || radioInfo.getContact().isEmpty()) {navigationView.getMenu().findItem(R.id.nav_item_mail).setVisible(false);}
            if (radioInfo.getLocation() == null || radioInfo.getLocation().isEmpty()) {navigationView.getMenu().findItem(R.id.nav_item_maps).setVisible(false);}
            if (appInfo.getEmail() == null || appInfo.getEmail().isEmpty()) {navigationView.getMenu().findItem(R.id.nav_item_sobre_app).setVisible(false);}
            if (radioInfo.getStreamVideo() == null || radioInfo.getStreamVideo().isEmpty()) {bottomNavigationView.getMenu().findItem(R.id.navigation_video).setVisible(false);}
            if (radioInfo.getRequestSong() == null || radioInfo.getRequestSong().isEmpty()) {bottomNavigationView.getMenu().findItem(R.id.navigation_pedir_musica).setVisible(false);}
            if (radioInfo.getTitle() == null || radioInfo.getTitle().isEmpty()) {bottomNavigationView.getMenu().findItem(R.id.navigation_noticias).setVisible(false);}
            if (radioInfo.getChat() == null || radioInfo.getChat().isEmpty()) {chatButton.setVisibility(View.INVISIBLE);}
            if (radioInfo.getTitle().isEmpty() && radioInfo.getStreamVideo().isEmpty() && radioInfo.getRequestSong().isEmpty()) {
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Counts calls from onCreate in "EvaluationCount". While the stored count is below 7 it adds
     * one. The call that finds exactly 7 resets it to 0 and shows the rating dialog unless
     * "NotAvaliable" is false. From a fresh install: seven launches store 1 through 7, and the
     * eighth launch shows the dialog and stores 0.
     */
    private void handleEvaluationPrompt() {
        SharedPreferences ratingPrefs = getSharedPreferences("Avaliar", Context.MODE_PRIVATE);
        SharedPreferences.Editor ratingEditor = ratingPrefs.edit();

        SharedPreferences countPrefs = getSharedPreferences("EvaluationCount",Context.MODE_PRIVATE);
        SharedPreferences.Editor countEditor = countPrefs.edit();

        int count = countPrefs.getInt("EvaluationCount",0);

        if (count == 7) {
            countEditor.putInt("EvaluationCount",0);
            countEditor.apply();

            // The default is true, so the dialog shows when the flag has never been written.
            boolean showPrompt = ratingPrefs.getBoolean("NotAvaliable", true);
            if (showPrompt) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PlayerActivity.this,R.style.DialogStyle);
                dialogBuilder.setView(R.layout.layout_avalie);
                // "Depois" writes true so the prompt comes back on the next cycle, while "Avaliar"
                // and "Não Avaliar" write false so it never shows again.
                dialogBuilder.setPositiveButton("Depois", (dialog, which) -> keepRatingPrompt(ratingEditor,dialog,which));
                dialogBuilder.setNeutralButton("Avaliar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ratingEditor.putBoolean("NotAvaliable", false);
                        ratingEditor.apply();
                        // Opens a view intent on the compartilhar_part2 string followed by this
                        // app's package name.
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.compartilhar_part2) + getPackageName()));
                        startActivity(intent);
                    }
                });
                dialogBuilder.setNegativeButton("Não Avaliar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ratingEditor.putBoolean("NotAvaliable",false);
                        ratingEditor.apply();
                    }
                });
                dialogBuilder.show();
            }
        } else {
            // Re-reads the stored value, so the result is the same as count + 1.
            countEditor.putInt("EvaluationCount", countPrefs.getInt("EvaluationCount",0) + 1);
            countEditor.apply();
        }
    }

    /**
     * Writes true so the rating dialog stays enabled for the next cycle of eight launches.
     */
    private static void keepRatingPrompt(SharedPreferences.Editor editor, DialogInterface dialog, int which) {
        editor.putBoolean("NotAvaliable",true);
        editor.apply();
    }

    /**
     * The config is read and the service bound before super.onCreate. The navigation graph is then
     * given radioBundle as the start arguments, and each of five destinations gets a "Radio"
     * default argument.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        radioInfo = new CacheXmlReader(this).readSiteConfig();
        appInfo = new CacheXmlReader(this).readDevInfo();

        //xml radio config send using bundle to navigation componente init before oncreate
        radioBundle = new Bundle();
        radioBundle.putSerializable("Radio",radioInfo);

        serviceIntent = new Intent(PlayerActivity.this,RadioService.class);
        // The same config travels as an intent extra, so the service can read it in both onBind
        // and onStartCommand.
        serviceIntent.putExtra("Radio",radioInfo);
        // BIND_AUTO_CREATE creates the service if it is not running; playback begins in
        // onServiceConnected.
        bindService(serviceIntent,serviceConnection, Context.BIND_AUTO_CREATE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        whatsButton = findViewById(R.id.fabWhats);
        playPauseButton = findViewById(R.id.btnPlayPause);
        chatButton = findViewById(R.id.fabChat);
        programImage = findViewById(R.id.imgProg);
        statusText1 = findViewById(R.id.textostatus1);
        statusText2 = findViewById(R.id.textostatus2);

        Toolbar materialToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(materialToolbar);

        drawerLayout = findViewById(R.id.drawerLayout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, materialToolbar,
                R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.navView);
        navigationView.setNavigationItemSelectedListener(this);

        bottomNavigationView = findViewById(R.id.nav_view);

        // These four are the top-level destinations; navigation_chat is not in the set.
        appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_radio, R.id.navigation_video, R.id.navigation_pedir_musica,R.id.navigation_noticias)
                .build();

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // radioBundle becomes the argument bundle of the start destination.
        navController.setGraph(R.navigation.mobile_navigation,radioBundle);

        // A default value lets destinations reached without explicit arguments, such as through
        // the bottom bar or navigate(R.id.navigation_chat), still find "Radio" in getArguments.
        NavArgument arguments = new NavArgument.Builder()
                .setDefaultValue(radioInfo)
                .build();

        navController.getGraph().findNode(R.id.navigation_radio).addArgument("Radio",arguments);
        navController.getGraph().findNode(R.id.navigation_video).addArgument("Radio",arguments);
        navController.getGraph().findNode(R.id.navigation_pedir_musica).addArgument("Radio",arguments);
        navController.getGraph().findNode(R.id.navigation_noticias).addArgument("Radio",arguments);
        navController.getGraph().findNode(R.id.navigation_chat).addArgument("Radio",arguments);

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(bottomNavigationView, navController);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // hideUnavailableMenuItems comes last because it needs the buttons and both navigation
        // views looked up above.
        listenPhoneState();
        acquireLocks();
        startInfoUpdates();
        handleEvaluationPrompt();
        hideUnavailableMenuItems();
    }

    /**
     * Records the state and swaps the icon: pause while playing, play while stopped. It changes a
     * view, so callers must be on the UI thread.
     */
    public void updatePlayPauseIcon(boolean isPlaying) {
        this.isPlaying = isPlaying;
        if(isPlaying) {
            playPauseButton.setImageResource(R.mipmap.pause);
        }else{
            playPauseButton.setImageResource(R.mipmap.play);
        }
    }

    /**
     * Refreshes the now-playing info from the cached program XML right away and then every 35000
     * ms, until onDestroy. This runs on the Timer thread, so UI changes go through updateInfo.
     */
    protected void startInfoUpdates() {
        Timer timer = new Timer();
        infoTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    ProgramInfo info = new CacheXmlReader(PlayerActivity.this).readProgramInfo();
                    // A null info or display ends the tick before the cancel below, so a song
                    // timer already running keeps polling.
                    if(info == null || info.getDisplay() == null){ return; }
                    // Cancelling before the switch stops song polling whenever the display mode
                    // leaves "musica". In that mode each tick starts a new timer.
                    if (songTimer != null) {
                        songTimer.cancel();
                    }
                    switch(info.getDisplay()) {
                        case "site":
                            updateInfo(info.getAnnouncerPhoto(),info.getSiteName(),info.getSiteSlogan());
                            break;

                        case "musica" :
                            // Each tick cancels the song timer of the tick before. This case starts
                            // a 15000 ms timer that fetches the song title from the stream URL.
                            Timer timer = new Timer();
                            songTimer = timer;
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the song timer's own thread, so the stream fetch
                                    // stays off the UI thread. The photo comes from the info
                                    // captured by the tick that created this timer.
                                    String songTitle = new MetadataFetcher(PlayerActivity.this).fetchSongTitle(radioInfo.getStream());
                                    updateInfo(info.getAnnouncerPhoto(),songTitle,null);
                                }
                            },0,15000);
                            break;

                        case "programacao" :
                            // If the program detail is set and part of the site URL, it is shown as is.
                            // Otherwise it is prefixed with info_part2. An empty name or detail
                            // clears both lines.
                            if(!info.getAnnouncerName().isEmpty() && radioInfo.getSite().contains(info.getAnnouncerName())) {
                                updateInfo(info.getAnnouncerPhoto(), getString(R.string.info_part1) + " " + info.getProgramName(), info.getAnnouncerName());
                            } else {
                                if(info.getAnnouncerName().isEmpty() || info.getProgramName().isEmpty()){
                                    updateInfo(info.getAnnouncerPhoto(),null,null);
                                }else{
                                    updateInfo(info.getAnnouncerPhoto(), getString(R.string.info_part1) + " " + info.getProgramName(), getString(R.string.info_part2) + " " + info.getAnnouncerName());
                                }
                            }
                            break;

                        case "Sem conexão" :
                            // Shows the display string itself on the first line and clears the
                            // second.
                            updateInfo(info.getAnnouncerPhoto(),info.getDisplay(),null);
                            break;

                        default:
                            break;
                    }
                }catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
        },0,35000);
    }

    /**
     * Asks the service for the state and reports false while no service is bound.
     */
    public boolean refreshPlayingState() {
        isPlaying = radioService != null ? radioService.isPlaying() : false;
        return isPlaying;
    }

    /**
     * Chooses by the cached isPlaying flag, not by querying the service. It expects radioService
     * to be bound already.
     */
    protected void togglePlayback() {
        if (isPlaying) {
            radioService.stopPlayback();
        } else {
            radioService.startPlayback();
        }
    }

    /**
     * Shows the exit message, and after 3000 ms dismisses it, finishes the activity, stops
     * playback, removes the foreground notification and stops the service. finish only schedules
     * destruction, so radioService is still set when the calls after it run.
     */
    protected void exitApp() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this,R.style.DialogStyle);
        final AlertDialog dialog = dlgAlert.create();

        dialog.setMessage(getString(R.string.msg_saida));
        dialog.show();

        // A Handler built with no arguments uses the current thread's looper, which is the UI
        // thread here, so the runnable runs there.
        final Handler handler = new Handler();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dialog.cancel();
                finish();
                radioService.stopPlayback();
                radioService.stopForeground(true);
                stopService(serviceIntent);
            }
        };
        handler.postDelayed(runnable, 3000);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Hands the drawer item, this activity and the config to a new NavigationHandler, then
        // closes the drawer. Returning true shows the item as selected.
        new NavigationHandler(this,this.radioInfo).handleItem(item,this);
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Safe to call from any thread, because the work is posted to the UI thread. A null icon hides
     * the image until an icon comes again. A null text clears that line.
     */
    protected void updateInfo(Bitmap icon, String text1, String text2) {
        PlayerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(icon != null) {
                    programImage.setImageBitmap(icon);
                    programImage.setVisibility(View.VISIBLE);
                }else{
                    programImage.setVisibility(View.GONE);
                }
                statusText1.setText(text1);
                statusText2.setText(text2);
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler. The chat destination gets "Radio" through
     * the default argument added in onCreate.
     */
    public void abrirChat(android.view.View view) {
        navController.navigate(R.id.navigation_chat);
    }

    public void abrirWhats(android.view.View view) {
        // The app name comes from a string resource. Only the value "Whatsapp" makes
        // openSocialLink look for its packages when no app handles the first URL.
        openSocialLink(radioInfo.getWhatsapp(),radioInfo.getWhatsappAlt(),getString(R.string.whats));
    }

    public void player(android.view.View view) {
        togglePlayback();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sair,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the exit item is handled here; every other item goes to the superclass.
        if(item.getItemId() == R.id.menu_btn_sair) {
            exitApp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart(){
        // Starts the service on every activity start. A started service keeps running after
        // unbindService, and each start makes onStartCommand play the stream again.
        startService(serviceIntent);
        super.onStart();
    }

    @Override
    protected void onResume(){
        // The receiver is created once and reused across resumes. Its earlier registration is
        // removed first, so each filter is registered once.
        if(statusReceiver == null) {
            statusReceiver = new PlaybackStateReceiver(this);
        } else {
            unregisterReceiver(statusReceiver);
        }
        // API 26 and up use the registerReceiver overload that takes flags and pass
        // RECEIVER_NOT_EXPORTED; older versions have no such overload. Each of the nine action
        // names gets its own filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(statusReceiver, new IntentFilter("Conectando..."),RECEIVER_NOT_EXPORTED);
            registerReceiver(statusReceiver, new IntentFilter("Carregando..."),RECEIVER_NOT_EXPORTED);
            registerReceiver(statusReceiver, new IntentFilter("Tocando"),RECEIVER_NOT_EXPORTED);
            registerReceiver(statusReceiver, new IntentFilter("play"),RECEIVER_NOT_EXPORTED);
            registerReceiver(statusReceiver, new IntentFilter("Parado"),RECEIVER_NOT_EXPORTED);
            registerReceiver(statusReceiver, new IntentFilter("Pausado"),RECEIVER_NOT_EXPORTED);
            registerReceiver(statusReceiver, new IntentFilter("conectado"),RECEIVER_NOT_EXPORTED);
            registerReceiver(statusReceiver, new IntentFilter("Sem conexão"),RECEIVER_NOT_EXPORTED);
            registerReceiver(statusReceiver, new IntentFilter("Stream indisponível"),RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(statusReceiver, new IntentFilter("Conectando..."));
            registerReceiver(statusReceiver, new IntentFilter("Carregando..."));
            registerReceiver(statusReceiver, new IntentFilter("Tocando"));
            registerReceiver(statusReceiver, new IntentFilter("play"));
            registerReceiver(statusReceiver, new IntentFilter("Parado"));
            registerReceiver(statusReceiver, new IntentFilter("Pausado"));
            registerReceiver(statusReceiver, new IntentFilter("conectado"));
            registerReceiver(statusReceiver, new IntentFilter("Sem conexão"));
            registerReceiver(statusReceiver, new IntentFilter("Stream indisponível"));
        }
        super.onResume();
    }

    /**
     * Nothing unregisters the receiver in onPause, so it stays registered until here. The wake and
     * wifi locks have no timeout, so these releases are their only release. Unbinding does not
     * stop the service, because onStart also started it.
     */
    @Override
    protected void onDestroy() {
        unbindService(serviceConnection);
        unregisterReceiver(statusReceiver);
        infoTimer.cancel();
        if (songTimer != null) {
            songTimer.cancel();
        }
        if (telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        wakeLock.release();
        wifiLock.release();
        super.onDestroy();
    }
}
