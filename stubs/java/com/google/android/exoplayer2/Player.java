// Stand-in for ExoPlayer 2.9's Player (not served here): the state constants and listener
// interfaces that services/QuranIServiceV2 uses.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }

    interface AudioComponent {
        void setVolume(float volume);

        float getVolume();
    }
}
