// Stand-in for the Google consent SDK's ConsentForm (not served; an ad service is not rebuilt
// here): there is no form to show.
package com.google.ads.consent;

public class ConsentForm {
    /**
     * Shows nothing in this stub; the SDK shows a consent form.
     */
    public void show() {
    }
}
