package quaritia.mnf.quranvoice.utiltes;

import com.anjlab.android.iab.v3.PurchaseInfo;

/**
 * An owned subscription waiting to be verified with the server.
 */
public class SubscriptionData {
    public PurchaseInfo transactionDetails;

    /**
     * Keeps the given purchase as is, with null not rejected.
     */
    public SubscriptionData(PurchaseInfo transactionDetails) {
        this.transactionDetails = transactionDetails;
    }
}
