/*
 * Turns system broadcasts into event-bus posts for the player and the app. Media-button presses
 * and the service's notification actions become PlayPause or NextOrPrevCourse events. A
 * notification delete stops QuranIServiceV2 and finishes the main activity. Connectivity changes
 * post NetWorksChanged once for each regained connection. An intent with no action but a non-zero
 * "notificationId" cancels all OkDownload tasks, refreshes fragment views and clears
 * DownloadInfo's two static maps.
 */
package quaritia.mnf.quranvoice.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.KeyEvent;

import com.liulishuo.okdownload.OkDownload;

import quaritia.mnf.quranvoice.MainActivity;
import quaritia.mnf.quranvoice.downloadmanager.DownloadInfo;
import quaritia.mnf.quranvoice.player.PlayerConstants;
import quaritia.mnf.quranvoice.utiltes.BusProvider;

public class NotificationBroadcast extends BroadcastReceiver {


    /**
     * Static so the flag outlives any single receiver instance; true means the next report of an
     * active network posts an event.
     */
    private static boolean firstConnect = true;

    public String ComponentName() {
        return this.getClass().getName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                // Each button press delivers both a down and an up event; acting only on
                // ACTION_DOWN stops one press from toggling twice.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return;
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // Toggles on the shared PlayerConstants.COURSE_PAUSE flag: when not paused
                        // it sends "pause", when paused it sends "play".
                        if (!PlayerConstants.COURSE_PAUSE) {
                            new BusProvider.PlayPause("pause").postEvent();
                        } else {
                            new BusProvider.PlayPause("play").postEvent();
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        Log.d("TAG", "TAG: KEYCODE_MEDIA_NEXT");
                        new BusProvider.NextOrPrevCourse("next").postEvent();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        Log.d("TAG", "TAG: KEYCODE_MEDIA_PREVIOUS");
                        new BusProvider.NextOrPrevCourse("prev").postEvent();
                }
            } else if (intent.getAction().equals(QuranIServiceV2.NOTIFY_PLAY)) {
                new BusProvider.PlayPause("play").postEvent();
            } else if (intent.getAction().equals(QuranIServiceV2.NOTIFY_PAUSE)) {
                new BusProvider.PlayPause("pause").postEvent();
            } else if (intent.getAction().equals(QuranIServiceV2.NOTIFY_NEXT)) {
                new BusProvider.NextOrPrevCourse("next").postEvent();
            } else if (intent.getAction().equals(QuranIServiceV2.NOTIFY_PREVIOUS)) {
                new BusProvider.NextOrPrevCourse("prev").postEvent();
            } else if (intent.getAction().equals(QuranIServiceV2.NOTIFY_DELETE)) {
                context.stopService(new Intent(context, QuranIServiceV2.class));
                if (MainActivity.activity != null) {
                    MainActivity.activity.finish();
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no active network the flag resets, so the next connection posts
                // NetWorksChanged exactly once. Further connected broadcasts in between post
                // nothing, for example a switch from one network straight to another without a
                // disconnected report.
                if (mConnectionManager.getActiveNetworkInfo() == null) {
                    firstConnect = true;
                } else {
                    if (firstConnect) {
                        Log.e("BROADCAST", "network change");
                        new BusProvider.NetWorksChanged().postEvent();
                        firstConnect = false;
                    }
                }
            }
        } else if (intent.getIntExtra("notificationId", 0) != 0) {
            try {
                // An exception here is only printed, so the view refresh and map reset below still
                // run.
                OkDownload.with().downloadDispatcher().cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }

            new BusProvider.UpdateFragmentViews().postEvent();

            // Nulling both static maps clears the shared download tracking after the cancel.
            DownloadInfo.hashMapCourseID = null;
            DownloadInfo.hashMapDownloadInfo = null;
        }
    }
}
