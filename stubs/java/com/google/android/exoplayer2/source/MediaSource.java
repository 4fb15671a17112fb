// Stand-in for ExoPlayer 2.9's MediaSource (not served here): the media's address and the data
// source factory the stand-in player opens it with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public class MediaSource {
    public final DataSource.Factory dataSourceFactory;
    public final Uri uri;

    MediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }
}
