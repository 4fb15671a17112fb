/*
 * Robolectric tests of playback, from a tapped lecture row through QuranIServiceV2, its ExoPlayer
 * and notification, and back to the bar in MainActivity. Robolectric does not start services, so
 * tap() builds the service from the intent that MainActivity started and marks it as running.
 * Later taps and buttons then reach that same instance. Checks read the player through reflection,
 * PlayerConstants' current lecture, the bar's views and the notification's inflated views, while
 * waitFor and idle let the async playback settle.
 */
package quaritia.mnf.quranvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quaritia.mnf.quranvoice.TestHost.*;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import appserver.AppServer;
import io.realm.Realm;
import quaritia.mnf.quranvoice.player.PlayerConstants;
import quaritia.mnf.quranvoice.realm.PlayListInfoRealm;
import quaritia.mnf.quranvoice.services.QuranIServiceV2;

/** The play job: from a tapped lecture in MainActivity to the service, its notification and back. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
    private static final String BASIT = "عبد الباسط عبد الصمد";
    private MainActivity activity;
    private ServiceController<QuranIServiceV2> service;

    @Before
    public void setUp() throws Exception {
        serve();
        activity = start();
        // Every test starts inside this reciter's lecture list.
        tap(BASIT);
    }

    @After
    public void tearDown() {
        // Destroying the service releases the player between tests.
        if (service != null) service.destroy();
    }

    /** Taps the list row showing the text; the first tap on a lecture starts the service, later ones reach it. */
    private void tap(String text) {
        View list = layout(activity.findViewById(R.id.container).findViewById(R.id.realm_recycler_view), 1000, 8000);
        // Finds the TextView with exactly this text, then climbs to the row that is a direct child
        // of the list, because the click listener sits on the row.
        View row = find(list, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
        idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // A null intent means no new service was started; the already running service handles the
        // tap.
        if (started != null) {
            service = Robolectric.buildService(QuranIServiceV2.class, started).create().startCommand(0, 0);
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(activity, QuranIServiceV2.class);
            // Listing the service as running makes ActivityManager report it, as it would on a
            // device.
            shadowOf(activity.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        }
    }

    private ExoPlayer player() {
        // Reads the service's private mediaPlayer field to check its real state.
        return ReflectionHelpers.getField(service.get(), "mediaPlayer");
    }

    /** Waits until the lecture is loaded and playing. */
    private void playing(int lectureId) throws InterruptedException {
        // The lecture must be both current and actually playing; a ready but paused player does
        // not count.
        waitFor(() -> PlayerConstants.CURRENT_COURSE_ID == lectureId && player().getPlaybackState() == Player.STATE_READY
                && player().getPlayWhenReady());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Chooses an item of the repeat dialog: 0 off, 1 one, 2 all. */
    private void repeat(int which) {
        click(R.id.btnRepeatPlayer);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Selects the dialog item at the given position, just as a tap on it would.
        dialog.getListView().performItemClick(null, which, which);
        idle();
    }

    private void toTheEnd() {
        // Runs four seconds of main-looper time, past the end of the short lectures these tests
        // play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** The views of the service's notification. */
    private View notification() {
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The notification's RemoteViews are inflated into real views, so the tests can read their
        // text and click their buttons.
        return notification.contentView.apply(activity.getApplicationContext(), new FrameLayout(activity));
    }

    private void button(int id) {
        notification().findViewById(id).performClick();
        idle();
    }

    @Test
    public void tapShowsBarAndNotificationRecordsRecentAndShowsProgress() throws Exception {
        tap("سورة الفاتحة");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
        assertEquals("سورة الفاتحة - " + BASIT, text(R.id.textNowPlaying));
        playing(1);
        View views = notification();
        assertEquals("سورة الفاتحة", ((TextView) views.findViewById(R.id.textSongName)).getText().toString());
        assertEquals(BASIT, ((TextView) views.findViewById(R.id.textAlbumName)).getText().toString());
        assertEquals(View.VISIBLE, views.findViewById(R.id.btnPause).getVisibility());
        Realm user = Realm.getInstance(MyApplication.getInstance().userConfig);
        // Playing a lecture adds it to group 1, the recently played group.
        assertEquals(1, user.where(PlayListInfoRealm.class).equalTo("group_id", 1).equalTo("lecture_id", 1).count());
        user.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After 1.5 s of looper time the bar's elapsed time shows 00:01, and the full duration of
        // 00:03 is shown.
        waitFor(() -> text(R.id.textBufferDuration).equals("00:01"));
        assertEquals("00:03", text(R.id.textDuration));
        SeekBar seekBar = activity.findViewById(R.id.progressBar);
        // The seek bar works in milliseconds: at least 1000 elapsed, and a maximum just over the
        // 3000 ms length.
        assertTrue(seekBar.getProgress() >= 1000 && seekBar.getMax() > 3000);
    }

    @Test
    public void pausePlaySeekAndStop() throws Exception {
        tap("سورة الفاتحة");
        playing(1);
        click(R.id.btnPause);
        assertFalse(player().getPlayWhenReady());
        assertTrue(PlayerConstants.COURSE_PAUSE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPlay).getVisibility());
        click(R.id.btnPlay);
        assertTrue(player().getPlayWhenReady());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPause).getVisibility());
        SeekBar seekBar = activity.findViewById(R.id.progressBar);
        // Simulates a user drag to 2000 ms, which must seek the player to that position.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        assertEquals(2000, player().getCurrentPosition());
        click(R.id.btnStop);
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
        // Stop hides the bar and stops the service.
        assertEquals(QuranIServiceV2.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void nextAndPreviousSkipFoldersAndWrap() throws Exception {
        // The list is الفاتحة, البقرة, then the folder قصار السور; "next" moves to the lower index (RTL).
        tap("سورة الفاتحة");
        // Each step taps a button and waits for the lecture id: next wraps past the folder to 2,
        // then goes back to 1, and previous does the same in reverse.
        int[][] steps = {{R.id.btnNext, 2}, {R.id.btnNext, 1}, {R.id.btnPrevious, 2}, {R.id.btnPrevious, 1}};
        for (int[] step : steps) {
            click(step[0]);
            playing(step[1]);
        }
        click(R.id.btnNext);
        // The now-playing text updates as soon as next is tapped, before playback is ready.
        assertEquals("سورة البقرة - " + BASIT, text(R.id.textNowPlaying));
    }

    @Test
    public void atTheEndShuffleAdvancesRepeatReplaysOrWrapsElseItStops() throws Exception {
        AppServer.reports.clear();
        tap("قصار السور");
        // The folder holds lectures 3, 4, 5. Shuffle (on by default) advances from 4 to 5, the last, which stops.
        tap("سورة الفلق");
        playing(4);
        toTheEnd();
        playing(5);
        toTheEnd();
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
        // Repeat one keeps replaying 5 when it ends; repeat all then wraps from the last lecture
        // to 3.
        repeat(1);
        tap("سورة الناس");
        playing(5);
        toTheEnd();
        playing(5);
        repeat(2);
        toTheEnd();
        // Lecture 3's file is missing on the server: the 404 is reported as a broken link.
        waitFor(() -> PlayerConstants.CURRENT_COURSE_ID == 3 && !AppServer.reports.isEmpty());
        assertTrue(AppServer.reports.get(0).endsWith("/audio/lecture3.mp3"));
        repeat(0);
        // Turns shuffle off. With repeat off too, lecture 4 stops at its end instead of moving on,
        // and the bar hides.
        click(R.id.btnShufflePlayer);
        tap("سورة الفلق");
        playing(4);
        toTheEnd();
        assertEquals(4, PlayerConstants.CURRENT_COURSE_ID);
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
    }

    @Test
    public void downloadedFilePlaysBeforeTheStream() throws Exception {
        // The local file path is built from the app's storage fields plus the reciter name, which
        // is where the service looks for a downloaded lecture.
        File file = new File(MyApplication.getInstance().generalLocation + MyApplication.getInstance().Location + BASIT + "/002.ish");
        file.getParentFile().mkdirs();
        // Three seconds long; the server's stream of this lecture lasts two.
        Files.copy(Paths.get("stubs/server/appserver/data/audio/lecture1.mp3"), file.toPath());
        tap("سورة البقرة");
        playing(2);
        // A duration of 00:03 proves the local file played, not the two-second stream.
        waitFor(() -> text(R.id.textDuration).equals("00:03"));
        file.delete();
    }

    @Test
    public void notificationAndMediaButtonsReachTheServiceAndDeleteStopsIt() throws Exception {
        tap("سورة الفاتحة");
        playing(1);
        button(R.id.btnPause);
        assertFalse(player().getPlayWhenReady());
        button(R.id.btnPlay);
        assertTrue(player().getPlayWhenReady());
        button(R.id.btnNext);
        playing(2);
        // A media-button broadcast carrying a previous key goes to the service like the
        // notification buttons do.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        idle();
        playing(1);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        idle();
        assertFalse(player().getPlayWhenReady());
        // The notification's delete button stops the service and finishes the activity.
        button(R.id.btnDelete);
        assertEquals(QuranIServiceV2.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void audioFocusLossPausesAndGainResumes() throws Exception {
        tap("سورة الفاتحة");
        playing(1);
        // Uses the listener from the service's last audio focus request to simulate focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player().getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player().getPlayWhenReady());
        // A permanent loss also pauses, and the bar switches back to its play button.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        assertFalse(player().getPlayWhenReady());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPlay).getVisibility());
    }
}
