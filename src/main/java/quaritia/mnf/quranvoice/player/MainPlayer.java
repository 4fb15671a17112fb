/*
 * A fragment that shows the now-playing bar and turns the user's taps into event-bus messages for
 * the QuranIServiceV2 playback service. StartPlayer stores the chosen lecture list and index in
 * the static PlayerConstants fields, then starts the service or, if it is already running, posts a
 * ChangeCourses event. The buttons and the seek bar post bus events rather than calling the
 * service directly. Incoming events update the title, progress and play/pause buttons only while
 * the fragment is registered, between onStart and onStop. onResume rebuilds the bar from
 * PlayerConstants, and a Realm opened in onCreateView supplies the reciter name shown after the
 * title.
 */
package quaritia.mnf.quranvoice.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.realm.Realm;
import io.realm.RealmResults;

import org.greenrobot.eventbus.Subscribe;

import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.R;
import quaritia.mnf.quranvoice.realm.LecturesInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekInfoRealm;
import quaritia.mnf.quranvoice.services.QuranIServiceV2;
import quaritia.mnf.quranvoice.utiltes.BusProvider;
import quaritia.mnf.quranvoice.utiltes.Utilites;

public class MainPlayer extends Fragment {

    TextView playingCourse ;

    Button btnPause, btnPlay, btnStop, btnNext, btnPrevious, btnRepeat, btnShuffle;

    /**
     * The whole player bar. StartPlayer shows it, and stopPlaying hides it, as does onResume when
     * the service is not running.
     */
    LinearLayout linearLayoutPlayingSong;
    private Realm realmApp;

    SeekBar progressBar;

    TextView textDuration, textBufferDuration;

    /**
     * Set in onAttach and again in onCreateView. Starting and stopping the service and the
     * isServiceRunning checks all need it.
     */
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opened at the first view creation and closed in onDestroy. It is used only for reciter
        // lookups on the UI thread.
        if (realmApp == null || realmApp.isClosed())
            realmApp = Realm.getInstance(MyApplication.getInstance().appConfig);
        activity = getActivity() ;
        View view = inflater.inflate(R.layout.fragment_main_player, container, false);
        init(view) ;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void init(View view){

        getViews(view);
        setListeners();
        // A marquee title scrolls only while its TextView is selected, so this is what lets a long
        // title move if the layout makes it a marquee.
        playingCourse.setSelected(true);
    }

    /**
     * Example: with a list of size 3, an index of 3 still replaces the shared list and index. It
     * fails the range check, though, so nothing plays and the UI is not refreshed.
     */
    public void StartPlayer(RealmResults<LecturesInfoRealm> Courses_LIST , int Courses_NUMBER){
        // Without an attached activity the service can't be started, so the call is ignored.
        if (activity ==null || !isAdded()) return;

        linearLayoutPlayingSong.setVisibility(View.VISIBLE);

        // These are stored before the range check, so an invalid index still overwrites the shared
        // state.
        PlayerConstants.Courses_LIST = Courses_LIST ;
        PlayerConstants.Courses_NUMBER =  Courses_NUMBER ;

        if (Courses_NUMBER >= 0 && PlayerConstants.Courses_LIST.size() > Courses_NUMBER) {
            PlayerConstants.CURRENT_COURSE = Courses_LIST.get(Courses_NUMBER);
            Log.d("TAG", "TAG Tapped INOUT(IN)");
            // Clearing the flag makes changeButton show Pause instead of Play.
            PlayerConstants.COURSE_PAUSE = false;
            // The intent carries no extras, so the chosen course is left in PlayerConstants. A
            // service that is already running is told about the change through ChangeCourses
            // instead.
            if (!Utilites.isServiceRunning(QuranIServiceV2.class.getName(),activity)) {
                Intent i = new Intent(activity, QuranIServiceV2.class);
                activity.startService(i);
            } else {
                new BusProvider.ChangeCourses().postEvent();
            }
            changeUI();
            Log.d("TAG", "TAG Tapped INOUT(OUT)");
        }
    }

    private void getViews(View view) {
        playingCourse = view.findViewById(R.id.textNowPlaying) ;
        btnPause = view.findViewById(R.id.btnPause);
        btnPlay = view.findViewById(R.id.btnPlay);
        linearLayoutPlayingSong = view.findViewById(R.id.linearLayoutPlayingSong);

        progressBar = view.findViewById(R.id.progressBar);

        // On API 19 and below, in a right-to-left layout, the seek bar is mirrored by scaling X by
        // -1 so that it fills from the right.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT && MyApplication.getInstance().getIsRTL()) {
            progressBar.setScaleX(-1f);
        }

        btnStop = view.findViewById(R.id.btnStop);

        textBufferDuration = view.findViewById(R.id.textBufferDuration);
        textDuration = view.findViewById(R.id.textDuration);

         btnNext = view.findViewById(R.id.btnNext);
         btnPrevious = view.findViewById(R.id.btnPrevious);
         btnShuffle = view.findViewById(R.id.btnShufflePlayer);
         btnRepeat = view.findViewById(R.id.btnRepeatPlayer);
    }

    private void setListeners() {
        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilites.shuffleOnOff(btnShuffle);
            }
        });

        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilites.repeatOnOff(btnRepeat, activity);
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeButton reads PlayerConstants.COURSE_PAUSE, which this handler does not
                // set. The visible swap follows whatever value that flag holds once the event has
                // been posted.
                new BusProvider.PlayPause("play").postEvent();
                changeButton();
            }
        });

        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BusProvider.PlayPause("pause").postEvent();
                changeButton();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next and previous do nothing unless the service is running.
                if (!Utilites.isServiceRunning(QuranIServiceV2.class.getName(),activity))
                    return;
                new BusProvider.NextOrPrevCourse("next").postEvent();
            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utilites.isServiceRunning(QuranIServiceV2.class.getName(),activity))
                    return;
                new BusProvider.NextOrPrevCourse("prev").postEvent();
            }
        });
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlaying();
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls made by the progress events also fire this callback, with
                // fromUser false. Checking the flag keeps those calls from being sent back as
                // seeks.
                if (fromUser) {
                    new BusProvider.ChangeProgressBar(progress).postEvent();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Also reached through the StopPlayerUI bus event. It marks playback paused, hides the bar,
     * stops the service and resets the time labels and progress to zero.
     */
    public void stopPlaying(){
        PlayerConstants.COURSE_PAUSE = true;
        linearLayoutPlayingSong.setVisibility(View.GONE);
        Intent i = new Intent(activity, QuranIServiceV2.class);
        activity.stopService(i);
        progressBar.setProgress(0);
        textBufferDuration.setText("00:00");
        textDuration.setText("00:00");
    }

    public void updateUI(){
        try {
            // Guards against a null list and against an index that no longer fits the stored list.
            if (PlayerConstants.Courses_LIST != null && PlayerConstants.Courses_NUMBER >= 0 && PlayerConstants.Courses_NUMBER < PlayerConstants.Courses_LIST.size()) {

                // The preference is read (defaulting to true) and written into the service's
                // static field, so both sides work from the same shuffle state.
                QuranIServiceV2.isShuffle = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsBoolean("isShuffle", true);

                if (QuranIServiceV2.isShuffle) {
                    btnShuffle.setBackgroundResource(R.mipmap.shuffle_green);
                } else {
                    btnShuffle.setBackgroundResource(R.mipmap.shuffle_white);
                }

                // The icons show the value's meaning: 0 off, 1 repeat one, 2 repeat all. Any other
                // value leaves the current icon in place.
                QuranIServiceV2.RepeatingType = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsInt("repeat", 0);

                if (QuranIServiceV2.RepeatingType == 0) {
                    btnRepeat.setBackgroundResource(R.mipmap.repeatoff);
                } else if (QuranIServiceV2.RepeatingType == 1) {
                    btnRepeat.setBackgroundResource(R.mipmap.repeatone2);
                } else if (QuranIServiceV2.RepeatingType == 2) {
                    btnRepeat.setBackgroundResource(R.mipmap.repeatall2);
                }


                // The reciter's name comes from a query on this fragment's Realm, matched on the
                // lecture's sheek id and run on the UI thread.
                SheekInfoRealm sheekInfoRealm = realmApp.where(SheekInfoRealm.class).equalTo("id", PlayerConstants.CURRENT_COURSE.getSheekID()).findFirst();
                playingCourse.setText(PlayerConstants.CURRENT_COURSE.getTitle()+" - "+sheekInfoRealm.getName());
                progressBar.setProgress(0);
                textBufferDuration.setText("00:00");
                textDuration.setText("00:00");

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only mirrors COURSE_PAUSE. When paused, Play is shown; otherwise Pause is shown. The flag is
     * never changed here.
     */
    public void changeButton(){
        if (PlayerConstants.COURSE_PAUSE){
            btnPause.setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
        }else {
            btnPause.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.GONE);
        }
    }

    public void changeUI() {
        updateUI();
        changeButton();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (Utilites.isServiceRunning(QuranIServiceV2.class.getName(),activity)){
                updateUI();

                // updateUI has just reset the bar to zero. When paused, it is rebuilt from the
                // finalTime and timeElapsed values that UpdatePlayerProgress last saved.
                if (PlayerConstants.COURSE_PAUSE){
                    progressBar.setMax(PlayerConstants.finalTime);
                    progressBar.setProgress(PlayerConstants.timeElapsed);
                    textBufferDuration.setText(Utilites.getDuration(PlayerConstants.timeElapsed));
                    textDuration.setText(Utilites.getDuration(PlayerConstants.finalTime));
                }
            }else {
                linearLayoutPlayingSong.setVisibility(View.GONE);
            }
            changeButton();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * With a lecture, it sets the title and resets progress. With a null event or null lecture, it
     * only refreshes the play/pause buttons.
     */
    @Subscribe
    public void updatePlayer(BusProvider.UpdatePlayerUI ui){
        if (ui != null && ui.lecturesInfoRealm != null ) {
            SheekInfoRealm sheekInfoRealm = realmApp.where(SheekInfoRealm.class).equalTo("id", ui.lecturesInfoRealm.getSheekID()).findFirst();
            playingCourse.setText(ui.lecturesInfoRealm.getTitle() + " - " + sheekInfoRealm.getName());
            progressBar.setProgress(0);
            textBufferDuration.setText("00:00");
            textDuration.setText("00:00");
        }else {
            try {
                changeButton();
            }catch (Exception e){
            }
        }
    }

    @Subscribe
    public void stopPlayer(BusProvider.StopPlayerUI stopPlayer){
        stopPlaying();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context ;

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so no events are handled while the fragment is
        // stopped. onResume catches up from PlayerConstants.
        BusProvider.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.unregister(this);

    }

    @Subscribe
    public void UpdatePlayerProgress(BusProvider.UpdatePlayerProgress updatePlayerProgress) {
        if (updatePlayerProgress != null) {
            if (updatePlayerProgress.isMainProgress) {

                if (updatePlayerProgress.finalTime >= 0){
                    progressBar.setMax(updatePlayerProgress.finalTime);
                    textDuration.setText(Utilites.getDuration(updatePlayerProgress.finalTime));
                    PlayerConstants.finalTime = updatePlayerProgress.finalTime;
                }

                    if (updatePlayerProgress.timeElapsed >=0) {
                        textBufferDuration.setText(Utilites.getDuration(updatePlayerProgress.timeElapsed));
                        progressBar.setProgress(updatePlayerProgress.timeElapsed);
                        PlayerConstants.timeElapsed = updatePlayerProgress.timeElapsed;
                    }
            } else {
                progressBar.setSecondaryProgress(updatePlayerProgress.finalTime);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the Realm opened in onCreateView, which updateUI and updatePlayer use for reciter
        // lookups.
        if (realmApp!=null && !realmApp.isClosed()){
            realmApp.close();
        }
    }
}
