/*
 * Runs lecture audio playback as a started Android service around one ExoPlayer instance.
 * onStartCommand, or a ChangeCourses bus event, copies the shared list and index from
 * PlayerConstants and calls play. play finds a local file or asks Utilites for a stream link,
 * prepares the player, shows a foreground notification and restarts a one-second progress timer.
 * Bus events, notification button broadcasts and audio-focus callbacks pause, resume, seek or step
 * through the list, and onPlayerStateChanged chooses what follows a finished lecture from the
 * shuffle and repeat preferences. State reaches the rest of the app through PlayerConstants
 * statics and posted BusProvider events, so the list and index there must be set before the
 * service is started.
 */
package quaritia.mnf.quranvoice.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.Subscribe;

import quaritia.mnf.quranvoice.MainActivity;
import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.R;
import quaritia.mnf.quranvoice.player.PlayerConstants;
import quaritia.mnf.quranvoice.realm.LecturesInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekInfoRealm;
import quaritia.mnf.quranvoice.utiltes.BusProvider;
import quaritia.mnf.quranvoice.utiltes.Utilites;

/**
 * Acts as its own audio-focus listener and ExoPlayer event listener, so onCreate adds it to the
 * player and onDestroy removes it before release.
 */
public class QuranIServiceV2 extends Service implements AudioManager.OnAudioFocusChangeListener, ServiceCommunicator, Player.EventListener {
    /**
     * Broadcast actions for the notification buttons; setListeners attaches one to each button,
     * and onCreate registers NotificationBroadcast for all five on API 26 and later.
     */
    public final static String NOTIFY_PREVIOUS = "quaritia.mnf.quranvoice.previous";
    public final static String NOTIFY_DELETE = "quaritia.mnf.quranvoice.delete";
    public final static String NOTIFY_PAUSE = "quaritia.mnf.quranvoice.pause";
    public final static String NOTIFY_PLAY = "quaritia.mnf.quranvoice.play";
    public final static String NOTIFY_NEXT = "quaritia.mnf.quranvoice.next";
    /**
     * Static so other classes can read it; onCreate loads it from the isShuffle preference,
     * default true. When false, onPlayerStateChanged stops after a finished lecture unless
     * repeat-one is set.
     */
    public static boolean isShuffle = true;
    /**
     * Repeat mode read from the repeat preference, default 0: in onPlayerStateChanged, 1 replays
     * the same lecture, 2 wraps from the last index back to the first, and any other value stops
     * at the end of the list.
     */
    public static int RepeatingType;
    /**
     * Last position and duration in milliseconds, written by MainTask and changeProgressBar; being
     * static, they are shared by every instance of the service.
     */
    private static double finalduration = 1.0;
    private static double timeElapsed;
    /**
     * Cached from Utilites in onCreate; they gate the RemoteControlClient lock-screen code and the
     * expanded notification layout.
     */
    private static boolean currentVersionSupportLockScreenControls = false;
    private static boolean currentVersionSupportBigNotification = false;
    /**
     * The playing list, taken from PlayerConstants.Courses_LIST; currentPostion indexes into it.
     */
    private RealmResults<LecturesInfoRealm> lecturesInfoRealms;
    private Notification notification;
    private RemoteControlClient remoteControlClient;
    private ComponentName remoteComponentName;
    private AudioManager audioManager;
    private ExoPlayer mediaPlayer;
    private WifiManager.WifiLock wifiLock;
    private Timer timer;
    /**
     * Fixed ID, so each startForeground call replaces the same notification instead of adding one.
     */
    private int NOTIFICATION_ID = 1010;
    private boolean pausedByFocusLoss = false;
    private Realm realmUser;
    private Realm realmApp;
    /**
     * Index of the playing lecture in lecturesInfoRealms; nextCourse and prevCourse briefly set it
     * to -1 or to the list size before recursing to wrap around.
     */
    private int currentPostion;
    /**
     * Buffered position in milliseconds, sent with UpdatePlayerProgress events.
     */
    private int bufferingLevel;
    /**
     * True when play found a local copy, which makes MainTask skip buffer updates.
     */
    private boolean isFile = false;
    /**
     * Non-null only on API 26 and later, where onCreate registers it; onDestroy unregisters it
     * when set.
     */
    NotificationBroadcast notificationBroadcast;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The player is created once and reused for every lecture; play stops and re-prepares it
        // rather than making a new one.
        mediaPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());
        mediaPlayer.addListener(this);
        // Replaced in every play call, because a cancelled java.util.Timer cannot schedule tasks
        // again.
        timer = new Timer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        currentVersionSupportBigNotification = Utilites.currentVersionSupportBigNotification();
        currentVersionSupportLockScreenControls = Utilites.currentVersionSupportLockScreenControls();
        try {
            // Keeps Wi-Fi awake while streaming; a failure is only logged and leaves wifiLock null
            // or unheld, which onDestroy checks before releasing.
            WifiManager wm = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylockIslamic2");
            wifiLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Two Realm instances, one per configuration, opened here and closed in onDestroy:
        // realmUser receives recently played lectures, and realmApp is queried for SheekInfoRealm
        // records.
        realmUser = Realm.getInstance(MyApplication.getInstance().userConfig);
        realmApp = Realm.getInstance(MyApplication.getInstance().appConfig);
        // From here until onDestroy unregisters it, the @Subscribe methods below receive bus
        // events.
        BusProvider.register(this);
        isShuffle = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsBoolean("isShuffle", true);
        RepeatingType = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsInt("repeat", 0);
        super.onCreate();

        // On API 26 and later the same receiver instance is registered at runtime for all five
        // notification actions, and onDestroy unregisters it once.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBroadcast = new NotificationBroadcast();
            registerReceiver(notificationBroadcast, new IntentFilter(QuranIServiceV2.NOTIFY_PAUSE));
            registerReceiver(notificationBroadcast, new IntentFilter(QuranIServiceV2.NOTIFY_PLAY));
            registerReceiver(notificationBroadcast, new IntentFilter(QuranIServiceV2.NOTIFY_NEXT));
            registerReceiver(notificationBroadcast, new IntentFilter(QuranIServiceV2.NOTIFY_PREVIOUS));
            registerReceiver(notificationBroadcast, new IntentFilter(QuranIServiceV2.NOTIFY_DELETE));
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                if (mediaPlayer != null) {
                    // The false flag marks this UpdatePlayerProgress as a buffer update, matching
                    // the buffer event MainTask posts, as opposed to its position update.
                    bufferingLevel = (int) mediaPlayer.getBufferedPosition();
                    new BusProvider.UpdatePlayerProgress(false, 0, bufferingLevel).postEvent();
                }
                break;
            case Player.STATE_IDLE:
                break;
            case Player.STATE_READY:
                break;
            case Player.STATE_ENDED:
                // Re-read here, so a repeat mode changed in the preferences during playback takes
                // effect when this lecture ends.
                RepeatingType = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsInt("repeat", 0);

                // Repeat-one plays the same index again, looking up its SheekInfoRealm by ID.
                if (RepeatingType == 1) {
                    LecturesInfoRealm lecturesInfoRealm = lecturesInfoRealms.get(currentPostion);
                    play(lecturesInfoRealm, realmApp.where(SheekInfoRealm.class).equalTo("id", lecturesInfoRealm.getSheekID()).findFirst());
                } else {
                    // Advancing uses the prev action because prevCourse moves to the next higher
                    // index. Example with five lectures: from index 2, 3 < 5, so index 3 plays;
                    // from index 4, 5 < 5 fails and the repeat mode decides.
                    if (isShuffle) {
                        if (currentPostion + 1 < lecturesInfoRealms.size()) {
                            nextPrevCourse(new BusProvider.NextOrPrevCourse("prev"));
                        } else {
                            // At the last index prevCourse sets currentPostion to -1 and recurses,
                            // so index 0 plays next when repeat-all is on.
                            if (RepeatingType == 2) {
                                PlayerConstants.Courses_NUMBER = 0;
                                nextPrevCourse(new BusProvider.NextOrPrevCourse("prev"));
                            } else {
                                // End of the list without wrapping: the course is marked paused
                                // and the UI is told to stop.
                                PlayerConstants.COURSE_PAUSE = true;
                                new BusProvider.StopPlayerUI().postEvent();
                            }
                        }
                    } else {
                        PlayerConstants.COURSE_PAUSE = true;
                        new BusProvider.StopPlayerUI().postEvent();
                    }
                }
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (PlayerConstants.Courses_LIST == null || PlayerConstants.Courses_NUMBER < 0 || PlayerConstants.Courses_NUMBER >= PlayerConstants.Courses_LIST.size()) {
                stopSelf();
            } else {
                lecturesInfoRealms = PlayerConstants.Courses_LIST;
                currentPostion = PlayerConstants.Courses_NUMBER;
                LecturesInfoRealm lecturesInfoRealm = lecturesInfoRealms.get(currentPostion);
                SheekInfoRealm sheekInfoRealm = realmApp.where(SheekInfoRealm.class).equalTo("id",lecturesInfoRealm.getSheekID()).findFirst();
                // Lock-screen controls are registered before play, so UpdateMetadata inside play
                // finds remoteControlClient set.
                if (currentVersionSupportLockScreenControls)
                    RegisterRemoteClient();
                play(lecturesInfoRealm,sheekInfoRealm);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent,
        // possibly null on such a restart, is not read here.
        return START_STICKY;
    }

    /**
     * Shows a long toast with a message's obj string; it uses the looper of the thread that
     * creates the service, so play can raise a toast by sending a message.
     */
    private Handler printToast = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            if ((message.obj) != null) {
                Toast.makeText(getApplicationContext(), message.obj.toString(), Toast.LENGTH_LONG).show();
            }

            return false;
        }
    });




    @Subscribe
    public void changeCoursesList(BusProvider.ChangeCourses change) {

        if (PlayerConstants.Courses_LIST == null || PlayerConstants.Courses_NUMBER < 0 || PlayerConstants.Courses_NUMBER >= PlayerConstants.Courses_LIST.size()) {
            stopSelf();
        } else {
            lecturesInfoRealms = PlayerConstants.Courses_LIST;
            currentPostion = PlayerConstants.Courses_NUMBER;
            LecturesInfoRealm lecturesInfoRealm = lecturesInfoRealms.get(currentPostion);
            SheekInfoRealm sheekInfoRealm = realmApp.where(SheekInfoRealm.class).equalTo("id",lecturesInfoRealm.getSheekID()).findFirst();
            play(lecturesInfoRealm,sheekInfoRealm);
        }
    }

    /**
     * Starts one lecture in order: lock-screen metadata, shared current-course state, the
     * foreground notification, stopping the player, then preparing a local file or a streamed
     * link, restarting the progress timer and recording a recent play.
     */
    private void play(LecturesInfoRealm lecturesInfoRealm, SheekInfoRealm sheekInfoRealm) {
        String url = lecturesInfoRealm.getUrl();
        String sheikenName = "";
        if (sheekInfoRealm != null)
            sheikenName = sheekInfoRealm.getName();

        // A url of "#" marks an entry with no audio; the method returns before anything is
        // touched, so current playback continues unchanged.
        if (url.equals("#"))
            return;

        if (currentVersionSupportLockScreenControls) {
            UpdateMetadata(lecturesInfoRealm, sheikenName);
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }
        // Cancelling the timer here stops MainTask from reporting until the new timer starts near
        // the end of this method.
        bufferingLevel = 0;
        if (timer != null)
            timer.cancel();
        // Set before the asynchronous link lookup; the callback below compares against it to drop
        // results for a lecture that is no longer current.
        PlayerConstants.CURRENT_COURSE_ID = lecturesInfoRealm.getID();
        PlayerConstants.CURRENT_COURSE = lecturesInfoRealm;
        new BusProvider.UpdateFragmentViews().postEvent();

        // With a non-null lecture, newNotification builds the full notification and calls
        // startForeground.
        newNotification(lecturesInfoRealm, sheikenName);
        if (mediaPlayer != null) {
            // stop(true) also resets the position and drops the old media source before a new one
            // is prepared.
            mediaPlayer.stop(true);
        }

        // A downloaded copy takes precedence over the remote url; its file path does not start
        // with http, so it goes to the file branch below.
        File file = Utilites.CheckFile(url, sheikenName);
        if (file != null && file.exists()) {
            isFile = true;
            url = file.getPath();
        } else {
            isFile = false;
        }

        // Remote urls are not played directly: the lecture ID is passed to Utilites.getLectureLink
        // and the link it returns is streamed.
        if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {

            try {
                if (Utilites.haveNetworkConnection(QuranIServiceV2.this)) {
                    // Nothing plays unless the callback reports no error and a non-empty link;
                    // player calls are posted to the main looper so they run where the player is
                    // used.
                    Utilites.getLectureLink(lecturesInfoRealm.getID(), new Utilites.LectureURLInterface() {
                        @Override
                        public void GetLectureURLInterface(Throwable t, String url) {
                            try {
                                if (t == null && !url.isEmpty()) {
                                    // Only spaces are escaped; for example "a b.mp3" becomes
                                    // "a%20b.mp3" before Uri.parse.
                                    String escapedUrl = url.replaceAll(" ", "%20");
                                    // Connect, write and read timeouts are each 2000 seconds, and
                                    // TLS uses the socket factory from MyApplication.trustCert.
                                    OkHttpClient client =
                                            new OkHttpClient.Builder()
                                                    .connectTimeout(2000, TimeUnit.SECONDS)
                                                    .writeTimeout(2000, TimeUnit.SECONDS)
                                                    .readTimeout(2000, TimeUnit.SECONDS)
                                                    .sslSocketFactory(MyApplication.getInstance().trustCert().getSocketFactory())
                                                    .build();

                                    String userAgent = Util.getUserAgent(QuranIServiceV2.this, "islamweb.net");
                                    DataSource.Factory dataSourceFactory = new OkHttpDataSourceFactory(client.newBuilder().build(), userAgent);
                                    Uri mp3Uri = Uri.parse(escapedUrl);
                                    MediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mp3Uri);
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A lookup that returns after another lecture was
                                            // chosen is dropped.
                                            if (mediaPlayer != null && PlayerConstants.CURRENT_COURSE_ID == lecturesInfoRealm.getID()) {
                                                // prepare with both reset flags true starts the new
                                                // source from its beginning with cleared player
                                                // state.
                                                mediaPlayer.prepare(mediaSource, true, true);
                                                mediaPlayer.setPlayWhenReady(true);
                                            }
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }else{
                    // No connection: a toast is queued and play returns before the timer restarts
                    // or the lecture is added to recent plays.
                    Message message = new Message();
                    message.obj = "خطأ في التشغيل: الرجاء التأكد من اتصالك بالانترنت";
                    printToast.sendMessage(message);
                    return;
                }
            } catch (IllegalStateException | IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();

            }

        } else {

            try {

                Log.e("QuranService", "Path: " + url);
                DataSource.Factory dataSourceFactory = new FileDataSourceFactory();
                MediaSource audioSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(url));
                // Local files are prepared at once on the calling thread, with no link lookup.
                mediaPlayer.prepare(audioSource, true, true);
                mediaPlayer.setPlayWhenReady(true);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // A fresh timer fires MainTask immediately and then every 1000 ms, until the next play,
        // nextCourse, prevCourse or onDestroy cancels it.
        timer = new Timer();
        timer.scheduleAtFixedRate(new MainTask(), 0, 1000);

        // Recorded before playback has begun; for streams the link lookup may still be pending.
        Utilites.addRecentPlayed(realmUser, lecturesInfoRealm);

        // Reports a play event carrying the lecture title through Utilites.
        Utilites.sendEvent("play", "click", lecturesInfoRealm.getTitle());

    }

    @Subscribe
    public void updatePlayPause(BusProvider.PlayPause play) {
        try {
            if (mediaPlayer == null)
                return;

            if (play.playOrPause.equals("play") && !mediaPlayer.getPlayWhenReady()) {
                // COURSE_PAUSE mirrors the player so the notification refresh below shows the
                // right button.
                PlayerConstants.COURSE_PAUSE = false;
                if (currentVersionSupportLockScreenControls && remoteControlClient != null)
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                mediaPlayer.setPlayWhenReady(true);
            } else if (play.playOrPause.equals("pause") && mediaPlayer.getPlayWhenReady()) {
                PlayerConstants.COURSE_PAUSE = true;
                if (currentVersionSupportLockScreenControls && remoteControlClient != null)
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                mediaPlayer.setPlayWhenReady(false);
            }

            // Updating notification
            newNotification(null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void nextPrevCourse(BusProvider.NextOrPrevCourse nextPrevCourse) {

        if (nextPrevCourse.nextOrPrev.equals("next"))
            nextCourse();
        else if (nextPrevCourse.nextOrPrev.equals("prev"))
            prevCourse();
        // After the move the UI receives the entry at currentPostion, guarded against an empty
        // list or an index at or past its end.
        if (lecturesInfoRealms == null)
            lecturesInfoRealms = PlayerConstants.Courses_LIST;
        if (lecturesInfoRealms != null && lecturesInfoRealms.size() > 0 && currentPostion < lecturesInfoRealms.size()) {
            LecturesInfoRealm item = lecturesInfoRealms.get(currentPostion);
            new BusProvider.UpdatePlayerUI(item).postEvent();
        }
    }

    @Subscribe
    public void changeProgressBar(BusProvider.ChangeProgressBar progressBar) {
        if (mediaPlayer != null && mediaPlayer.getPlayWhenReady()) {
            timeElapsed = progressBar.progress;
            if (timeElapsed >= 0) {
                mediaPlayer.seekTo((int) timeElapsed);
            }
        }
    }

    /**
     * API 21 and later get the white outline icon; older versions get the launcher icon.
     */
    private static int getNotificationIcon() {
        boolean whiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return whiteIcon ? R.mipmap.ic_play_circle_outline_white_24dp : R.mipmap.ic_launcher;
    }

    /**
     * With a lecture, builds a new foreground notification; with null, only swaps the play and
     * pause buttons on the last notification and reposts it. Both paths call startForeground and
     * post UpdatePlayerUI(null); a null call before any notification exists does nothing.
     */
    private void newNotification(LecturesInfoRealm lecturesInfoRealm, String sheikenName) {

        String NOTIFICATION_CHANNEL_ID = "my_notification_channel2";
        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created on every call; creating one with an existing ID does not add a
        // second channel. Low importance and a null sound keep it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "مكتبة القرآن الكريم الصوتية",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);

            if (manager != null) {
                manager.createNotificationChannel(channel);
            }

        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        if (lecturesInfoRealm != null) {
            RemoteViews simpleContentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.custom_big_notification);

            Intent notificationIntent = new Intent(this, MainActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            // Tapping the notification opens MainActivity with its parent stack;
            // FLAG_UPDATE_CURRENT reuses an existing PendingIntent and refreshes its extras.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


            notification = builder
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(lecturesInfoRealm.getTitle())
                    .setContentIntent(pendingIntent)
                    .build();
            setListeners(simpleContentView);
            setListeners(expandedView);

            // Custom RemoteViews replace the builder's layout; the expanded view is attached only
            // where big notifications are supported, and every later bigContentView access repeats
            // that check.
            notification.contentView = simpleContentView;
            if (currentVersionSupportBigNotification)
                notification.bigContentView = expandedView;

            try {
                notification.contentView.setImageViewResource(R.id.imageViewAlbumArt, getNotificationIcon());

                if (currentVersionSupportBigNotification)
                    notification.bigContentView.setImageViewResource(R.id.imageViewAlbumArt, getNotificationIcon());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // COURSE_PAUSE picks the visible button: when paused, Play shows; when playing, Pause
            // shows.
            if (PlayerConstants.COURSE_PAUSE) {
                notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
                if (currentVersionSupportBigNotification) {
                    notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                    notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
                }
            } else {
                notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
                if (currentVersionSupportBigNotification) {
                    notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                    notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
                }
            }

            notification.contentView.setTextViewText(R.id.textSongName, lecturesInfoRealm.getTitle());
            notification.contentView.setTextViewText(R.id.textAlbumName, sheikenName);
            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setTextViewText(R.id.textSongName, lecturesInfoRealm.getTitle());
                notification.bigContentView.setTextViewText(R.id.textAlbumName, sheikenName);
            }
            // Marks the notification ongoing so the user can't swipe it away while the service
            // runs.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;


            // Puts the service in the foreground with this notification, or replaces it if already
            // in the foreground, since the ID is the same.
            startForeground(NOTIFICATION_ID, notification);

            new BusProvider.UpdatePlayerUI(null).postEvent();
        } else if (notification != null) {
            try {
                if (PlayerConstants.COURSE_PAUSE) {
                    notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
                    notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
                    if (currentVersionSupportBigNotification) {
                        notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                        notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
                    }
                } else {
                    notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                    notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
                    if (currentVersionSupportBigNotification) {
                        notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                        notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
                    }
                }

                notification.flags |= Notification.FLAG_ONGOING_EVENT;

                startForeground(NOTIFICATION_ID, notification);

                new BusProvider.UpdatePlayerUI(null).postEvent();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attaches a broadcast PendingIntent to each of the five buttons. All use request code 0, but
     * each Intent has its own action, so the system keeps them as separate PendingIntents;
     * FLAG_UPDATE_CURRENT lets repeated calls reuse them.
     */
    public void setListeners(RemoteViews view) {
        Intent previous = new Intent(NOTIFY_PREVIOUS);
        Intent delete = new Intent(NOTIFY_DELETE);
        Intent pause = new Intent(NOTIFY_PAUSE);
        Intent next = new Intent(NOTIFY_NEXT);
        Intent play = new Intent(NOTIFY_PLAY);

        PendingIntent pPrevious = PendingIntent.getBroadcast(this, 0, previous, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPrevious, pPrevious);

        PendingIntent pDelete = PendingIntent.getBroadcast(this, 0, delete, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnDelete, pDelete);

        PendingIntent pPause = PendingIntent.getBroadcast(this, 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPause, pPause);

        PendingIntent pNext = PendingIntent.getBroadcast(this, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnNext, pNext);

        PendingIntent pPlay = PendingIntent.getBroadcast(this, 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPlay, pPlay);
    }

    @Override
    public void doServiceCommand(int type, View v) {
    }

    /**
     * Registers the media-button receiver and a RemoteControlClient, driven by a media-button
     * PendingIntent, only while remoteControlClient is null; the transport flags are set on every
     * call. Failures are logged and leave the client as it was.
     */
    private void RegisterRemoteClient() {
        remoteComponentName = new ComponentName(this, new NotificationBroadcast().ComponentName());
        try {
            if (remoteControlClient == null) {
                audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                            RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                            RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the lock-screen title and artist; editMetadata(true) starts from empty metadata, so
     * nothing from the previous lecture remains. Audio focus is requested only here, and so only
     * when lock-screen controls are supported.
     */
    private void UpdateMetadata(LecturesInfoRealm lecturesInfoRealm, String sheikenName) {
        if (remoteControlClient == null)
            return;

        RemoteControlClient.MetadataEditor metadataEditor = remoteControlClient.editMetadata(true);
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, sheikenName);

        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, lecturesInfoRealm.getTitle());

        metadataEditor.apply();

        audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    }

    /**
     * Pick which audio focus event you want to take action on.
     *
     * @param focusChange The type of focus change that just occurred.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            // Pick the event and take action on it.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // Focus lost for a while: pause and remember to resume later
                if (mediaPlayer != null && mediaPlayer.getPlayWhenReady()) {
                    // pausedByFocusLoss records that playback was paused because of a transient loss. On
                    // GAIN, playback resumes only if this flag is set, so a pause by the user
                    // stays paused.
                    pausedByFocusLoss = true;
                    updatePlayPause(new BusProvider.PlayPause("pause"));
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // Resume playback
                if (mediaPlayer != null) {
                    if (!mediaPlayer.getPlayWhenReady() && pausedByFocusLoss) {
                        pausedByFocusLoss = false;
                        updatePlayPause(new BusProvider.PlayPause("play"));
                    }
                    // Full volume is restored on every GAIN, undoing the 0.1 duck set for
                    // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK.
                    mediaPlayer.getAudioComponent().setVolume(1.0f);
                }

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // We have lost focus for good: pause, and stay paused until the user plays again.
                updatePlayPause(new BusProvider.PlayPause("pause"));
                // After a permanent loss, media buttons no longer reach the receiver and focus is
                // given up, so no GAIN arrives until UpdateMetadata requests focus again.
                if (audioManager != null)
                    audioManager.unregisterMediaButtonEventReceiver(remoteComponentName);

                if (audioManager != null)
                    audioManager.abandonAudioFocus(this);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // We have lost focus but should  talk quietly so set volume to low.
                if (mediaPlayer != null && mediaPlayer.getPlayWhenReady()) {
                    mediaPlayer.getAudioComponent().setVolume(0.1f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // -1 is stored as the no-lecture value before the views refresh through
        // UpdateFragmentViews.
        PlayerConstants.CURRENT_COURSE_ID = -1;
        new BusProvider.UpdateFragmentViews().postEvent();
        // Unregistered before the player is released, so no later bus event reaches a released
        // player.
        BusProvider.unregister(this);

        if (mediaPlayer != null) {
            // Stop is called only when playback was requested; release follows either way.
            if (mediaPlayer.getPlayWhenReady()) {
                mediaPlayer.stop();
            }
            mediaPlayer.removeListener(this);
            mediaPlayer.release();
            // The timer and Wi-Fi lock are released only when the player exists. wifiLock is null,
            // or not held, if creating or acquiring it failed in onCreate.
            timer.cancel();
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
            mediaPlayer = null;
        }

        // Audio focus and the lock-screen controls taken for playback are given back.
        audioManager.abandonAudioFocus(this);
        if (remoteControlClient != null) {
            audioManager.unregisterRemoteControlClient(remoteControlClient);
            audioManager.unregisterMediaButtonEventReceiver(remoteComponentName);
        }

        // Each Realm instance opened in onCreate is closed here, and only if it is still open.
        if (realmUser != null && !realmUser.isClosed())
            realmUser.close();

        if (realmApp != null && !realmApp.isClosed())
            realmApp.close();
        // In a try because unregisterReceiver throws IllegalArgumentException for a receiver that
        // isn't registered.
        try {
            if (notificationBroadcast != null)
                unregisterReceiver(notificationBroadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        try {

            switch (e.type) {
                case ExoPlaybackException.TYPE_SOURCE:

                    // Only an HTTP response-code error can be a broken link; any other cause,
                    // such as a missing local file, is logged below.
                    if (e.getSourceException() instanceof HttpDataSource.InvalidResponseCodeException
                            && ((HttpDataSource.InvalidResponseCodeException) e.getSourceException()).responseCode == 404) {
                        // A 404 reports the failing uri through Utilites and shows a message in
                        // MyApplication.currentActivty.
                        Utilites.ReportBrokenLink(((HttpDataSource.InvalidResponseCodeException) e.getSourceException()).dataSpec.uri.toString());
                        Utilites.showMessage("خطأ", "الملف غير متوفر! سوف يتم اصلاحه خلال ساعات", MyApplication.currentActivty);
                    }

                    Log.e("onPlayerError", "TYPE_SOURCE: " + e.getSourceException().getMessage());
                    break;

                case ExoPlaybackException.TYPE_RENDERER:
                    Log.e("onPlayerError", "TYPE_RENDERER: " + e.getRendererException().getMessage());
                    break;

                case ExoPlaybackException.TYPE_UNEXPECTED:
                    Log.e("onPlayerError", "TYPE_UNEXPECTED: " + e.getUnexpectedException().getMessage());
                    break;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Moves to the lower neighbour of currentPostion and plays it, skipping entries whose url is
     * "#" and wrapping from index 0 to the last index. Example with three entries at index 2,
     * where index 1 is "#": currentPostion becomes 1, the call recurses, and index 0 plays. From
     * index 0, currentPostion becomes 3 and the recursion plays index 2.
     */
    public void nextCourse() {
        try {
            if (lecturesInfoRealms == null)
                lecturesInfoRealms = PlayerConstants.Courses_LIST;
            // An empty list returns without changing currentPostion or COURSE_PAUSE.
            if (lecturesInfoRealms.size() <= 0)
                return;

            int position = currentPostion;
            if (timer != null)
                timer.cancel();
            if (lecturesInfoRealms.size() > 0) {
                if (position > 0) {
                    if (!lecturesInfoRealms.get(position - 1).getUrl().equals("#")) {
                        position--;
                        currentPostion = position;
                        LecturesInfoRealm lecturesInfoRealm = lecturesInfoRealms.get(currentPostion);
                        play(lecturesInfoRealm,realmApp.where(SheekInfoRealm.class).equalTo("id",lecturesInfoRealm.getSheekID()).findFirst());
                    } else {
                        currentPostion = position - 1;
                        nextCourse();
                    }
                } else {
                    currentPostion = lecturesInfoRealms.size();
                    nextCourse();
                }
            }

            // Runs after play returns, so the new lecture counts as playing; each recursion level
            // clears the flag again.
            PlayerConstants.COURSE_PAUSE = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of nextCourse toward higher indices, skipping "#" entries and wrapping from the last
     * index to 0. Example with four entries at index 3: currentPostion becomes -1, and the
     * recursion checks index 0 and plays it if its url isn't "#".
     */
    public void prevCourse() {
        try {
            if (lecturesInfoRealms == null)
                lecturesInfoRealms = PlayerConstants.Courses_LIST;

            if (lecturesInfoRealms.size() <= 0)
                return;

            int position = currentPostion;
            if (timer != null)
                timer.cancel();
            if (lecturesInfoRealms.size() > 0) {
                if (position < lecturesInfoRealms.size() - 1) {
                    if (!lecturesInfoRealms.get(position + 1).getUrl().equals("#")) {
                        position++;
                        currentPostion = position;
                        LecturesInfoRealm lecturesInfoRealm = lecturesInfoRealms.get(currentPostion);
                        play(lecturesInfoRealm,realmApp.where(SheekInfoRealm.class).equalTo("id",lecturesInfoRealm.getSheekID()).findFirst());
                    } else {
                        currentPostion = position + 1;
                        prevCourse();
                    }
                } else {
                    currentPostion = -1;
                    prevCourse();
                }
            }

            PlayerConstants.COURSE_PAUSE = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Timer tasks run on the Timer's own thread, so each tick posts its work to the main looper,
     * where the player is used. While the player is set to play, a tick posts the position and
     * duration, and for streams also the buffered position, all in milliseconds.
     */
    private class MainTask extends TimerTask {
        @Override
        public void run() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                try {
                    if (mediaPlayer == null)
                        return;
                    try {
                        if (mediaPlayer.getPlayWhenReady()) {
                            timeElapsed = mediaPlayer.getCurrentPosition();
                            // Both values are kept in the static fields and cast to int for the
                            // progress event.
                            finalduration = mediaPlayer.getDuration();

                            new BusProvider.UpdatePlayerProgress(true, (int) timeElapsed, (int) finalduration).postEvent();
                            if (!isFile) {
                                bufferingLevel = (int) mediaPlayer.getBufferedPosition();
                                new BusProvider.UpdatePlayerProgress(false, 0, bufferingLevel).postEvent();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (ArithmeticException e) {

                }
            });
        }

    }
}
