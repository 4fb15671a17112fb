/*
 * Turns broadcasts from the playback notification, hardware media buttons and the app's own custom
 * actions into player commands, mostly through the static methods of Controls. An intent with no
 * action but a nonzero "notificationId" extra sends command 6 to the open SlidingTabItemsActivity2
 * through its Communicator interface. Media button events act only on key-down, and play/pause
 * toggles according to PlayerConstants.SONG_PAUSED. The delete action stops QuranIService and then
 * finishes each statically referenced activity that is still set.
 */
package quaritia.mnf.quranvoice.Player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import quaritia.mnf.quranvoice.MainActivity;
import quaritia.mnf.quranvoice.SlidingTabItemsActivity;
import quaritia.mnf.quranvoice.SlidingTabItemsActivity2;

public class NotificationBroadcast extends BroadcastReceiver {

    public NotificationBroadcast() {
    }



    @Override
    public void onReceive(Context context, Intent intent) {

        // The null check on the action must come first, because every later branch calls equals on
        // it.
        if(intent.getAction() == null){
            if(intent.getIntExtra("notificationId",0)!=0){
                if(SlidingTabItemsActivity2.activity != null){
                    ((Communicator)SlidingTabItemsActivity2.activity).doCommand(6);
                }
            }
        }else if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)){
            // The extras must carry a KeyEvent under EXTRA_KEY_EVENT; the cast and the getAction
            // call below rely on it.
            KeyEvent key = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            assert key != null;
            // Acting only on ACTION_DOWN means a press-and-release pair, which arrives as two
            // events, triggers one command instead of two.
            if(key.getAction() == KeyEvent.ACTION_DOWN) {
                switch (key.getKeyCode()){
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        Log.d("TAG", "TAG: KEYCODE_MEDIA_NEXT");
                        Controls.nextControl(context);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        Log.d("TAG", "TAG: KEYCODE_MEDIA_PREVIOUS");
                        Controls.previousControl(context);
                        break;
                    // Headset hook and play/pause share one toggle: if playback is not paused it
                    // pauses, otherwise it plays.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if(!PlayerConstants.SONG_PAUSED){
                            Controls.pauseControl(context);
                        } else {
                            Controls.playControl(context);
                        }
                        break;
                    default:
                        break;
                }


            }
        }else if(intent.getAction().equals("quaritia.mnf.quranvoice.play")){
            Controls.playControl(context);

        }else if(intent.getAction().equals("quaritia.mnf.quranvoice.pause")){
            Controls.pauseControl(context);

        }else if(intent.getAction().equals("quaritia.mnf.quranvoice.next")){
            Controls.nextControl(context);

        }else if(intent.getAction().equals("quaritia.mnf.quranvoice.delete")){
            // The service is stopped before any activity is finished, and each static activity
            // field is null-checked because any of them may not be open.
            Intent i = new Intent(context, QuranIService.class);
            context.stopService(i);

            if(AudioPlayerActivity.activity != null){
                AudioPlayerActivity.activity.finish();
            }
            if(SlidingTabItemsActivity2.activity != null){
                SlidingTabItemsActivity2.activity.finish();
            }
            if(SlidingTabItemsActivity.activity != null){
                SlidingTabItemsActivity.activity.finish();
            }
            if(MainActivity.activity != null){
                MainActivity.activity.finish();
            }

        }else if(intent.getAction().equals("quaritia.mnf.quranvoice.previous")){
            Controls.previousControl(context);
        }
    }

    /**
     * Returns the fully qualified class name of this receiver.
     */
    public String ComponentName(){
        return this.getClass().getName();
    }


}
