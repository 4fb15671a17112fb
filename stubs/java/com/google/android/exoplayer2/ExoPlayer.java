// Stand-in for ExoPlayer 2.9's ExoPlayer (not served here; the audio output is a device): it opens
// the media source on a background thread through its data source (file or HTTP), reads the MP3's
// duration from its frames with mp3agic, and reports buffering, ready, ended or the error to its
// listeners on the looper of the thread that created it. The position runs on
// SystemClock.uptimeMillis while playWhenReady is set and the media is ready.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CopyOnWriteArraySet;

public class ExoPlayer implements Player, Player.AudioComponent {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /**
     * This needs a looper on the creating thread, because with none the Handler throws here, while
     * ExoPlayer falls back to the main looper.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable ended = () -> setState(STATE_ENDED);
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long duration = TIME_UNSET;
    private long position;
    private long positionTime;
    private float volume = 1f;
    private int generation;

    ExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        int loading = ++generation;
        if (resetPosition)
            position = 0;
        duration = TIME_UNSET;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            try {
                File file = File.createTempFile("exoplayer", ".mp3");
                try (InputStream in = mediaSource.dataSourceFactory.createDataSource().open(new DataSpec(mediaSource.uri))) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    long length = new Mp3File(file).getLengthInMilliseconds();
                    handler.post(() -> {
                        if (loading == generation) {
                            duration = length;
                            setState(STATE_READY);
                        }
                    });
                } finally {
                    file.delete();
                }
            } catch (Exception e) {
                // Runtime exceptions also become TYPE_SOURCE errors here, whereas ExoPlayer
                // reports them as TYPE_UNEXPECTED.
                ExoPlaybackException error = ExoPlaybackException.createForSource(e instanceof IOException ? (IOException) e : new IOException(e));
                handler.post(() -> {
                    if (loading == generation) {
                        setState(STATE_IDLE);
                        for (EventListener listener : listeners)
                            listener.onPlayerError(error);
                    }
                });
            }
        }).start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            sync();
            this.playWhenReady = playWhenReady;
            setState(state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public long getBufferedPosition() {
        // Claims the whole duration as buffered, or 0 before it is known, rather than how far
        // loading has got.
        return Math.max(0, duration);
    }

    public long getCurrentPosition() {
        if (playWhenReady && state == STATE_READY)
            return Math.min(duration, position + SystemClock.uptimeMillis() - positionTime);
        return position;
    }

    public void seekTo(long positionMs) {
        sync();
        position = positionMs;
        setState(state == STATE_ENDED ? STATE_READY : state);
    }

    public void stop() {
        stop(false);
    }

    public void stop(boolean reset) {
        generation++;
        setState(STATE_IDLE);
        if (reset) {
            position = 0;
            duration = TIME_UNSET;
        }
    }

    public void release() {
        generation++;
        handler.removeCallbacks(ended);
        listeners.clear();
        state = STATE_IDLE;
    }

    public AudioComponent getAudioComponent() {
        return this;
    }

    @Override
    public void setVolume(float volume) {
        // The volume is only kept for getVolume, and unlike ExoPlayer it changes no output level.
        this.volume = volume;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    private void sync() {
        position = getCurrentPosition();
        positionTime = SystemClock.uptimeMillis();
    }

    // Moves to the state, schedules the end while playing, and tells the listeners.
    private void setState(int state) {
        sync();
        this.state = state;
        handler.removeCallbacks(ended);
        if (playWhenReady && state == STATE_READY)
            handler.postDelayed(ended, Math.max(0, duration - position));
        for (EventListener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, state);
    }
}
