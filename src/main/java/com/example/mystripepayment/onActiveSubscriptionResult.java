/*
 * Callback for a subscription lookup: one method gets the found subscription, the other reports
 * that there is none.
 */
package com.example.mystripepayment;

import com.example.mystripepayment.Models.Subscription;

public interface onActiveSubscriptionResult {

     void activeSubscription(Subscription subscription);
     void noSubscription();
}
