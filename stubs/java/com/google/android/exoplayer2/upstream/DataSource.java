// Stand-in for ExoPlayer 2.9's DataSource (not served here), reduced to one call: open the data a
// DataSpec names as a stream.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    InputStream open(DataSpec dataSpec) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
