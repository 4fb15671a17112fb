// Stand-in for the Google consent SDK's ConsentInformation (not served; an ad service is not
// rebuilt here): keeps the consent status in SharedPreferences, with no network.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConsentInformation getInstance(Context context) {
        // A new object on each call in this stub; the SDK keeps one instance.
        return new ConsentInformation(context);
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        context.getSharedPreferences("consent", Context.MODE_PRIVATE).edit().putString("status", consentStatus.name()).apply();
    }
}
