/*
 * Handles the callbacks of a consent form opened from a SettingsFragment. Once the form has
 * loaded, it shows the form. When the form closes, it stores the chosen consent status and updates
 * ads in the hosting MainActivity. The owner must assign form before loading finishes, or nothing
 * is shown.
 */
package quaritia.mnf.quranvoice;

import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

class ConsentListener extends ConsentFormListener {

    private final SettingsFragment fragment;

    // Set by the owner once the form is built; shown when loading finishes
    ConsentForm form;

    ConsentListener(final SettingsFragment fragment) {

        this.fragment = fragment;
    }

    public void onConsentFormLoaded() {
        Log.d("SettingsFragment", "onConsentFormLoaded");
        // A null form means the owner has not assigned it yet, so the loaded form stays hidden.
        if(form != null) {
            Log.d("SettingsFragment", "show ok");
            form.show();
        }
    }

    public void onConsentFormOpened() {

        Log.d("SettingsFragment", "onConsentFormOpened");

    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {

        Log.d("SettingsFragment", "onConsentFormClosed");

        // The status is saved with the fragment's context before any activity check, so it is
        // stored even when the host is not a MainActivity.
        ConsentInformation.getInstance(fragment.getContext()).setConsentStatus(consentStatus);
        if(fragment.getActivity() instanceof MainActivity) {
            // userPrefersAdFree is unboxed here, so it must be non-null. Both ad calls get true
            // only while "isPurchased" is false.
            if(userPrefersAdFree)
                ((MainActivity)fragment.getActivity()).gotoInAppPurchaseFragment();
            ((MainActivity)fragment.getActivity()).loadInterAds(!MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsBoolean("isPurchased", false));
            ((MainActivity)fragment.getActivity()).showBannerAds(!MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsBoolean("isPurchased", false));
            return;
        }

    }

    public void onConsentFormError(String reason) {

        Log.d("SettingsFragment", "onConsentFormError");
        Log.d("SettingsFragment", reason);

    }
}
