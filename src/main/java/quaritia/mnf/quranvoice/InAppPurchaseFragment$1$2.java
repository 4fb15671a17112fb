package quaritia.mnf.quranvoice;

class InAppPurchaseFragment$1$2 implements Runnable {
    final InAppPurchaseFragment$1 this$1;

    InAppPurchaseFragment$1$2(InAppPurchaseFragment$1 outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // Shows the toast about the billing service being unavailable, through showToast.
        InAppPurchaseFragment.access$100(this.this$1.this$0, "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
    }
}
