/*
 * Declares the server's calls for Retrofit, each returning a Call that the caller executes or
 * enqueues. JSON answers are parsed into BaseResponse; purchase verification and the database
 * calls return the raw body, which the caller reads itself.
 */
package quaritia.mnf.quranvoice.utiltes;

import okhttp3.ResponseBody;
import quaritia.mnf.quranvoice.Models.BaseResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The app's server, relative to R.string.server_url.
 */
public interface ApiService {

    @GET("link/{id}")
    Call<BaseResponse> getSoraLink(@Path("id") int lectureId);

    @FormUrlEncoded
    @POST("report")
    Call<BaseResponse> reportLink(@Field("report") String report, @Field("tag") String tag);

    @FormUrlEncoded
    @POST("verify")
    Call<ResponseBody> verifyPurchase(@Field("data") String purchaseData, @Field("signature") String signature);

    @GET("dbversion")
    Call<ResponseBody> getDataBaseVersion();

    @GET("appdb")
    Call<ResponseBody> getDataBase();
}
