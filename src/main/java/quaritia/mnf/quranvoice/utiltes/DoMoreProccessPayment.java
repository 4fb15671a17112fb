/*
 * Sends a purchase's data and signature to the verify endpoint without blocking and reports one
 * outcome per call through OnMainTaskCompleted, as an error flag and a text. A reply that fails or
 * has no body, a body that can't be read, and a failed request all count as errors.
 */
package quaritia.mnf.quranvoice.utiltes;

import com.anjlab.android.iab.v3.PurchaseInfo;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the app's server to verify a purchase; the answer's text reaches the listener on the main
 * thread.
 */
public class DoMoreProccessPayment {

    public interface OnMainTaskCompleted {
        void onTaskCompleted(boolean isError, String result);
    }

    public void check(PurchaseInfo purchaseInfo, final OnMainTaskCompleted listener) {
        Retrofit2Client.getInstance().getApiService().verifyPurchase(purchaseInfo.responseData, purchaseInfo.signature)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A non-2xx status or a missing body marks an error; the text is then the
                        // HTTP status message instead of the body.
                        boolean isError = !response.isSuccessful() || response.body() == null;
                        String result;
                        try {
                            result = isError ? response.message() : response.body().string();
                        } catch (IOException e) {
                            isError = true;
                            result = e.toString();
                        }
                        listener.onTaskCompleted(isError, result);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Retrofit calls onFailure instead of onResponse when the request itself
                        // fails, such as on a network error.
                        listener.onTaskCompleted(true, t.toString());
                    }
                });
    }
}
