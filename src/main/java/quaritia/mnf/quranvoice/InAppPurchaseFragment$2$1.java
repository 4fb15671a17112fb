package quaritia.mnf.quranvoice;

import android.content.DialogInterface;

class InAppPurchaseFragment$2$1 implements DialogInterface.OnClickListener {
    final InAppPurchaseFragment$2 this$1;

    InAppPurchaseFragment$2$1(InAppPurchaseFragment$2 outer) {
        this.this$1 = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the success dialog; the dialog has no other action.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
