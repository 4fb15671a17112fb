// Stand-in for ExoPlayer 2.9's ExoPlayerFactory (not served here): builds the stand-in player on
// the calling thread's looper.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    /**
     * Both arguments are ignored here.
     */
    public static ExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new ExoPlayer();
    }
}
