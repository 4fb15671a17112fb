package quaritia.mnf.quranvoice;

class InAppPurchaseFragment$1$1 implements Runnable {
    final InAppPurchaseFragment$1 this$1;

    InAppPurchaseFragment$1$1(InAppPurchaseFragment$1 outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // Shows the no-connection toast through the fragment's showToast.
        InAppPurchaseFragment.access$100(this.this$1.this$0, "الرجاء الاتصال بالانترنت");
    }
}
