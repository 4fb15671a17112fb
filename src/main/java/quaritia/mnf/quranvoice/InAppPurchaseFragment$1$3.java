/*
 * Handles billing callbacks for an InAppPurchaseFragment reached through the enclosing
 * InAppPurchaseFragment$1 instance. When billing initializes, it fetches listing details for three
 * subscription products, writes each price into the matching fragment TextView and into shared
 * preferences, then calls access$400 with false and no product id. A completed purchase shows a
 * wait dialog and calls access$400 with true and the product id. Restoring purchase history
 * records an owned, auto-renewing subscription under "oldProducId".
 */
package quaritia.mnf.quranvoice;

import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quaritia.mnf.quranvoice.utiltes.DoWaiting;

class InAppPurchaseFragment$1$3 implements BillingProcessor.IBillingHandler {
    /**
     * Enclosing instance; every callback reaches the fragment through its this$0 field.
     */
    final InAppPurchaseFragment$1 this$1;

    InAppPurchaseFragment$1$3(InAppPurchaseFragment$1 outer) {
        this.this$1 = outer;
    }

    public void onProductPurchased(String productId, TransactionDetails details) {
        // The wait dialog is put up before access$400 is called, so it is showing while the
        // purchased product is handled.
        DoWaiting.showSimpleProgressDialog(InAppPurchaseFragment.access$000(this.this$1.this$0), "", this.this$1.this$0.getString(R.string.wait), false);
        InAppPurchaseFragment.access$400(this.this$1.this$0, true, productId);
    }

    @Override
    public void onBillingInitialized() {
        // Any exception from the lookup or the UI updates is printed, and the rest of the method
        // is skipped, including the final access$400 call.
        try {
            InAppPurchaseFragment.access$202(this.this$1.this$0, true);
            // The request is synchronous and asks for the same three product ids that the price
            // loop below recognises.
            List<SkuDetails> skuDetails = InAppPurchaseFragment.access$300(this.this$1.this$0).getSubscriptionListingDetails(new ArrayList(Arrays.asList(new String[]{"quaritia.mnf.quranvoice", "quaritia.mnf.quranvoice6", "quaritia.mnf.quranvoice12"})));
            // retry once if the first request returned nothing
            if (skuDetails == null) {
                skuDetails = InAppPurchaseFragment.access$300(this.this$1.this$0).getSubscriptionListingDetails(new ArrayList(Arrays.asList(new String[]{"quaritia.mnf.quranvoice", "quaritia.mnf.quranvoice6", "quaritia.mnf.quranvoice12"})));
            }
            // If both requests return null, no label or cached price changes, but access$400 still
            // runs afterwards.
            if (skuDetails != null) {
                // Each recognised product id sets its label and stores three prefs: the display
                // price text, the currency, and the numeric price as a string. Any other id is
                // ignored.
                for (SkuDetails skuDetail : skuDetails) {
                    String product = "";
                    if (skuDetail.productId.equals("quaritia.mnf.quranvoice")) {
                        product = this.this$1.this$0.getString(R.string.sub1month);
                        this.this$1.this$0.txt1month.setText(product + " " + skuDetail.priceText);
                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub1month", skuDetail.priceText);
                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub1monthcurrency", skuDetail.currency);
                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub1monthprice", String.valueOf(skuDetail.priceValue));
                    } else if (skuDetail.productId.equals("quaritia.mnf.quranvoice6")) {
                        product = this.this$1.this$0.getString(R.string.sub6month);
                        this.this$1.this$0.txt6month.setText(product + " " + skuDetail.priceText);
                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub6month", skuDetail.priceText);
                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub6monthcurrency", skuDetail.currency);
                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub6monthprice", String.valueOf(skuDetail.priceValue));
                    } else if (skuDetail.productId.equals("quaritia.mnf.quranvoice12")) {
                        product = this.this$1.this$0.getString(R.string.sub12month);
                        this.this$1.this$0.txt12month.setText(product + " " + skuDetail.priceText);
                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub12month", skuDetail.priceText);
                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub12monthcurrency", skuDetail.currency);
                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub12monthprice", String.valueOf(skuDetail.priceValue));
                    }
                }
            }
            // Runs after the price loop whether or not details arrived, with false and a null
            // product id.
            InAppPurchaseFragment.access$400(this.this$1.this$0, false, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // If several owned subscriptions are active and auto-renewing, each one overwrites
        // "oldProducId", so the last one listed is the one kept.
        for (String sku : InAppPurchaseFragment.access$300(this.this$1.this$0).listOwnedSubscriptions()) {
            Log.d("", "Owned Subscription: " + sku);
            // The try sits inside the loop, so an exception for one sku is printed and only that
            // sku is skipped.
            try {
                if (InAppPurchaseFragment.access$300(this.this$1.this$0).isSubscribed(sku) && InAppPurchaseFragment.access$300(this.this$1.this$0).getSubscriptionTransactionDetails(sku).purchaseInfo.purchaseData.autoRenewing) {
                    MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("oldProducId", sku);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
    }
}
