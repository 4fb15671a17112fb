// Stand-in for ExoPlayer 2.9's FileDataSourceFactory (not served here): opens the file at the
// Uri's path; a missing file fails with FileNotFoundException.
package com.google.android.exoplayer2.upstream;

import java.io.FileInputStream;

public final class FileDataSourceFactory implements DataSource.Factory {
    @Override
    public DataSource createDataSource() {
        // Not wrapped in FileDataSourceException, as ExoPlayer does.
        return dataSpec -> new FileInputStream(dataSpec.uri.getPath());
    }
}
