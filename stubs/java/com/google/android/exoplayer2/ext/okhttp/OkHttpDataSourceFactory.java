// Stand-in for ExoPlayer 2.9's okhttp extension (not served here): an HttpDataSource that
// fetches the Uri through the given OkHttp client.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSourceFactory implements DataSource.Factory {
    private final Call.Factory callFactory;
    private final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return dataSpec -> {
            Response response = callFactory.newCall(new Request.Builder().url(dataSpec.uri.toString())
                    .header("User-Agent", userAgent).build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new HttpDataSource.InvalidResponseCodeException(response.code(), dataSpec);
            }
            // Always streams the whole body, since this DataSpec has no position or length to send
            // as a Range.
            return response.body().byteStream();
        };
    }
}
