package quaritia.mnf.quranvoice.utiltes;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.R;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * One Retrofit client for the app's server (R.string.server_url), reused through getInstance().
 */
public class Retrofit2Client {

    private ApiService apiService;
    private static Retrofit2Client instance;

    /**
     * Built on first use. MyApplication's instance must already be set, since the base URL comes
     * from its resources.
     */
    public static Retrofit2Client getInstance() {
        if (instance == null)
            instance = new Retrofit2Client();
        return instance;
    }

    public Retrofit2Client() {
        // 60 s each for connect, read and write. The database download in CheckDataBaseUpdate uses
        // the same per-read timeout.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // Unknown JSON fields are ignored.
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MyApplication.getInstance().getString(R.string.server_url))
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .client(httpClient)
                // Answers reach the callbacks on the main thread, as Retrofit does by itself only
                // where it recognises Android (by the VM's name, not Robolectric's JVM).
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public ApiService getApiService() {
        return apiService;
    }
}
