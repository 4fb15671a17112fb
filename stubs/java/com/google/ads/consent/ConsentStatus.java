// Stand-in for the Google consent SDK's ConsentStatus (com.google.android.ads.consent is not
// served; an ad service is not rebuilt here).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
