/*
 * Presents three subscription plans and drives their purchase and status through a
 * BillingProcessor. onCreateView fills the price labels from cached prefs, then builds and
 * initializes the processor. When billing is ready, an async listing refreshes labels and prefs
 * and then runs VerfiyTrancations with no payment; a completed purchase runs it with the product
 * id instead. VerfiyTrancations reloads owned purchases, sends each valid subscription through
 * DoMoreProccessPayment.check, updates button texts and expiry lines, and finally stores
 * "isPurchased" and tells the host activity whether to show ads. onClick starts a new subscription
 * or switches from the one saved under "oldProducId".
 */
package quaritia.mnf.quranvoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import quaritia.mnf.quranvoice.utiltes.DoMoreProccessPayment;
import quaritia.mnf.quranvoice.utiltes.DoWaitingWithCancel;
import quaritia.mnf.quranvoice.utiltes.SubscriptionData;
import quaritia.mnf.quranvoice.utiltes.Utilites;

public class InAppPurchaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity; set in onAttach and again in onCreateView, and used for dialogs, toasts,
     * network checks and every billing call.
     */
    private Activity activity;
    private BillingProcessor bp;
    Button btn1month, btn6month, btn12month;
    TextView txt1month, txt6month, txt12month, txtSubsDis, txtSubsDis6, txtSubsDis12;
    /**
     * Subscriptions that passed the local checks in the latest VerfiyTrancations run; rebuilt on
     * each run.
     */
    List<SubscriptionData> subscriptionDatas;
    /**
     * Set in onAttach and cleared in onDetach; every use is null-checked, so a callback that
     * arrives after detach skips the ads update.
     */
    private CommunicatorMainActivity communicatorMainActivity;
    /**
     * Gates onClick. It is false when the billing service is unavailable and set true again when
     * the processor reports initialization.
     */
    private boolean readyToPurchase = false;

    @Override
    public void onResume() {
        super.onResume();
        // The title changes only when the host is MainActivity, and is taken from its titleArray.
        if (activity != null && activity instanceof MainActivity)
            activity.setTitle(((MainActivity) activity).titleArray[10]);
    }

    public static InAppPurchaseFragment newInstance() {
        InAppPurchaseFragment fragment = new InAppPurchaseFragment();
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; newInstance
     * simply calls it.
     */
    public InAppPurchaseFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_in_app_purchase, container, false);
        subscriptionDatas = new ArrayList<>();
        txt1month = (TextView) view.findViewById(R.id.txt1month);
        txt6month = (TextView) view.findViewById(R.id.txt6month);
        txt12month = (TextView) view.findViewById(R.id.txt12month);
        txtSubsDis = (TextView) view.findViewById(R.id.txtSubsDis);
        txtSubsDis6 = (TextView) view.findViewById(R.id.txtSubsDis6);
        txtSubsDis12 = (TextView) view.findViewById(R.id.txtSubsDis12);
        // Labels start from the price text saved by the last successful listing, or a fixed
        // default when nothing is saved. They are replaced once onSkuDetailsResponse arrives.
        txt1month.setText(getString(R.string.sub1month) + " " + MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsString("sub1month", "2.99$"));
        txt6month.setText(getString(R.string.sub6month) + " " + MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsString("sub6month", "13.99$"));
        txt12month.setText(getString(R.string.sub12month) + " " + MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsString("sub12month", "24.99$"));
        btn1month = (Button) view.findViewById(R.id.btn1month);
        btn6month = (Button) view.findViewById(R.id.btn6month);
        btn12month = (Button) view.findViewById(R.id.btn12month);
        btn1month.setOnClickListener(this);
        btn6month.setOnClickListener(this);
        btn12month.setOnClickListener(this);
        // A missing connection only shows a toast; setup and billing initialization still go
        // ahead.
        if (!Utilites.haveNetworkConnection(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("الرجاء الاتصال بالانترنت");
                }
            });
        }
        // readyToPurchase is decided here first, so taps are ignored when the service is missing.
        // onBillingInitialized may still set it true later.
        if (!BillingProcessor.isIabServiceAvailable(activity)) {
            readyToPurchase = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
                }
            });
        } else {
            readyToPurchase = true;
        }
        // A new processor is built on every onCreateView. Its handler callbacks read and write
        // this fragment's fields, and onDetach releases it.
        bp = new BillingProcessor(activity, "YOUR_GOOGLE_PLAY_LICENSE_KEY", "YOUR_MERCHANT_ID", new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, PurchaseInfo details) {
                ///when purchased
                DoWaitingWithCancel.showSimpleProgressDialog(activity, "", getString(R.string.wait), false);
                // Passing true makes the verification save the product id as "oldProducId" and
                // show the success dialog once a valid subscription is found.
                VerfiyTrancations(true, productId);
            }

            @Override
            public void onPurchaseHistoryRestored() {
                // remember the auto-renewing subscription so a later purchase can replace it
                for (String sku : bp.listOwnedSubscriptions()) {
                    Log.d("", "Owned Subscription: " + sku);
                    // Only subscribed skus whose purchase info exists and is auto-renewing are
                    // saved; with several, the last one listed wins. An exception for one sku is
                    // printed without stopping the loop.
                    try {
                        if (bp.isSubscribed(sku)) {
                            PurchaseInfo details = bp.getSubscriptionPurchaseInfo(sku);
                            if (details != null && details.purchaseData.autoRenewing) {
                                MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("oldProducId", sku);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                ///when error
            }

            @Override
            public void onBillingInitialized() {
                ///billing is ready
                readyToPurchase = true;
                // This wait dialog is closed by the listing callback, on success or on error.
                DoWaitingWithCancel.showSimpleProgressDialog(activity, "", getString(R.string.wait), false);
                // Listing is requested for the same three product ids that onClick and
                // VerfiyTrancations use.
                bp.getSubscriptionsListingDetailsAsync(new ArrayList<>(Arrays.asList("quaritia.mnf.quranvoice", "quaritia.mnf.quranvoice6", "quaritia.mnf.quranvoice12")), new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> listProductDetails) {
                        // Any exception in this callback is printed, and it also skips the
                        // VerfiyTrancations call that follows the price loop.
                        try {
                            DoWaitingWithCancel.removeSimpleProgressDialog();
                            // Each recognised product writes its label plus three prefs (display
                            // price, currency, numeric price as text). A null list leaves the
                            // cached values untouched.
                            if (listProductDetails != null) {
                                for (SkuDetails skuDetails : listProductDetails) {
                                    String product = "";
                                    if (skuDetails.productId.equals("quaritia.mnf.quranvoice")) {
                                        product = getString(R.string.sub1month);
                                        txt1month.setText(product + " " + skuDetails.priceText);
                                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub1month", skuDetails.priceText);
                                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub1monthcurrency", skuDetails.currency);
                                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub1monthprice", String.valueOf(skuDetails.priceValue));
                                    } else if (skuDetails.productId.equals("quaritia.mnf.quranvoice6")) {
                                        product = getString(R.string.sub6month);
                                        txt6month.setText(product + " " + skuDetails.priceText);
                                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub6month", skuDetails.priceText);
                                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub6monthcurrency", skuDetails.currency);
                                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub6monthprice", String.valueOf(skuDetails.priceValue));
                                    } else if (skuDetails.productId.equals("quaritia.mnf.quranvoice12")) {
                                        product = getString(R.string.sub12month);
                                        txt12month.setText(product + " " + skuDetails.priceText);
                                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub12month", skuDetails.priceText);
                                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub12monthcurrency", skuDetails.currency);
                                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sub12monthprice", String.valueOf(skuDetails.priceValue));
                                    }
                                }
                            }
                            // Verification runs even when no details came back, with no payment
                            // flag and no product id.
                            VerfiyTrancations(false, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSkuDetailsError(String error) {
                        // On a listing error only the dialog is closed; prices and purchase status
                        // keep their previous values.
                        DoWaitingWithCancel.removeSimpleProgressDialog();
                    }
                });
            }
        });
        // Initialization leads to onBillingInitialized, which starts the price and status refresh.
        if (!bp.isInitialized())
            bp.initialize();
        return view;
    }

    /**
     * Called with true and an id after a completed purchase, or with false and null after the
     * listing refresh. productId is only used when isPayment is true.
     */
    private void VerfiyTrancations(final boolean isPayment, final String productId) {
        // The list is cleared first so a repeated run does not keep entries from an earlier run.
        if (subscriptionDatas == null)
            subscriptionDatas = new ArrayList<>();
        else
            subscriptionDatas.clear();

        ///check subscription datas
        DoWaitingWithCancel.showSimpleProgressDialog(activity, "", getString(R.string.wait), false);
        // Owned purchases are reloaded from Google before the cached purchase info is read, so the
        // checks below see current data.
        bp.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
            @Override
            public void onPurchasesSuccess() {
                DoWaitingWithCancel.removeSimpleProgressDialog();
                PurchaseInfo purchaseInfo1m = bp.getSubscriptionPurchaseInfo("quaritia.mnf.quranvoice");
                PurchaseInfo purchaseInfo6m = bp.getSubscriptionPurchaseInfo("quaritia.mnf.quranvoice6");
                PurchaseInfo purchaseInfo12m = bp.getSubscriptionPurchaseInfo("quaritia.mnf.quranvoice12");
                // A plan is kept only if its info exists, its state is PurchasedSuccessfully and
                // isValidPurchaseInfo accepts it, so at most three entries result.
                if (purchaseInfo1m != null && purchaseInfo1m.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully && bp.isValidPurchaseInfo(purchaseInfo1m)) {
                    subscriptionDatas.add(new SubscriptionData(purchaseInfo1m));
                }
                if (purchaseInfo6m != null && purchaseInfo6m.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully && bp.isValidPurchaseInfo(purchaseInfo6m)) {
                    subscriptionDatas.add(new SubscriptionData(purchaseInfo6m));
                }
                if (purchaseInfo12m != null && purchaseInfo12m.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully && bp.isValidPurchaseInfo(purchaseInfo12m)) {
                    subscriptionDatas.add(new SubscriptionData(purchaseInfo12m));
                }

                if (subscriptionDatas != null) {
                    if (subscriptionDatas.size() > 0) {
                        // Expiry lines are hidden and emptied first; each one is shown again only
                        // when its plan passes the check below.
                        txtSubsDis.setVisibility(View.GONE);
                        txtSubsDis6.setVisibility(View.GONE);
                        txtSubsDis12.setVisibility(View.GONE);
                        txtSubsDis.setText("");
                        txtSubsDis6.setText("");
                        txtSubsDis12.setText("");
                        // A one-element array lets the callbacks decrement a shared count. With
                        // two subscriptions it goes from 2 to 1 on the first callback and from 1
                        // to 0 on the second, and only then does the final step run.
                        final int[] counter = {subscriptionDatas.size()};
                        // Holds one flag per check that returned without error; checks that fail
                        // add nothing.
                        final List<Boolean> isValid = new ArrayList<>();
                        for (final SubscriptionData subs : subscriptionDatas) {
                            DoMoreProccessPayment doMoreProccessPayment = new DoMoreProccessPayment();
                            doMoreProccessPayment.check(subs.transactionDetails, new DoMoreProccessPayment.OnMainTaskCompleted() {
                                @Override
                                public void onTaskCompleted(boolean isError, String result) {
                                    counter[0]--;
                                    if (!isError) {
                                        // A result counts as valid when its text contains "true"
                                        // anywhere.
                                        if (result.contains("true")) {
                                            isValid.add(true);
                                            if (subs.transactionDetails.purchaseData.productId.equals("quaritia.mnf.quranvoice")) {
                                                // Auto-renewing plans get the done label and others
                                                // the plain subscribe label. Either way, the expiry
                                                // line shows the purchase time plus the plan's
                                                // period.
                                                if (subs.transactionDetails.purchaseData.autoRenewing)
                                                    btn1month.setText(getString(R.string.subsNowDone));
                                                else
                                                    btn1month.setText(getString(R.string.subsNow));
                                                txtSubsDis.setText(getString(R.string.subsNowDoneDetails1) + ": " + addOneMonth(subs.transactionDetails.purchaseData.purchaseTime));
                                                txtSubsDis.setVisibility(View.VISIBLE);
                                            } else if (subs.transactionDetails.purchaseData.productId.equals("quaritia.mnf.quranvoice6")) {
                                                if (subs.transactionDetails.purchaseData.autoRenewing)
                                                    btn6month.setText(getString(R.string.subsNowDone));
                                                else
                                                    btn6month.setText(getString(R.string.subsNow));
                                                txtSubsDis6.setText(getString(R.string.subsNowDoneDetails6) + ": " + add6Month(subs.transactionDetails.purchaseData.purchaseTime));
                                                txtSubsDis6.setVisibility(View.VISIBLE);
                                            } else if (subs.transactionDetails.purchaseData.productId.equals("quaritia.mnf.quranvoice12")) {
                                                if (subs.transactionDetails.purchaseData.autoRenewing)
                                                    btn12month.setText(getString(R.string.subsNowDone));
                                                else
                                                    btn12month.setText(getString(R.string.subsNow));
                                                txtSubsDis12.setText(getString(R.string.subsNowDoneDetails12) + ": " + addOneYear(subs.transactionDetails.purchaseData.purchaseTime));
                                                txtSubsDis12.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            isValid.add(false);
                                        }
                                    } else {
                                        // Error results are only logged, with a fallback text when
                                        // result is null, and they leave isValid unchanged.
                                        String resultFinal = "error unknown";
                                        if (result != null)
                                            resultFinal = result;
                                        Log.e("error", resultFinal);
                                    }

                                    // all checks finished
                                    if (counter[0] <= 0) {
                                        // Reached once every check has reported. If isValid is
                                        // empty because every check errored, the ads setting and
                                        // "isPurchased" keep their previous values.
                                        DoWaitingWithCancel.removeSimpleProgressDialog();
                                        if (isValid.size() > 0) {
                                            for (boolean b : isValid) {
                                                // The first valid entry decides the outcome: ads are
                                                // hidden and "isPurchased" is stored true. For a
                                                // payment, the product id becomes "oldProducId" and
                                                // a success dialog appears. The return ends the loop
                                                // so this happens only once.
                                                if (b) {
                                                    if (communicatorMainActivity != null) {
                                                        communicatorMainActivity.showAdsOrNot(false);
                                                    }
                                                    MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsBoolean("isPurchased", true);
                                                    if (isPayment) {
                                                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("oldProducId", productId);
                                                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                        builder.setTitle(R.string.successPayTitle)
                                                                .setMessage(R.string.successPayMessage)
                                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        if (dialog != null)
                                                                            dialog.dismiss();
                                                                    }
                                                                });
                                                        final AlertDialog alert = builder.create();
                                                        alert.show();

                                                    }
                                                    return;
                                                }
                                            }
                                            // Reached only when every reported check was invalid:
                                            // ads are shown and "isPurchased" is stored false.
                                            if (communicatorMainActivity != null) {
                                                communicatorMainActivity.showAdsOrNot(true);
                                            }
                                            MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsBoolean("isPurchased", false);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // No plan passed the local checks, so the checker is never called; the
                        // expiry lines are cleared and the user is treated as not subscribed.
                        txtSubsDis.setVisibility(View.GONE);
                        txtSubsDis6.setVisibility(View.GONE);
                        txtSubsDis12.setVisibility(View.GONE);
                        txtSubsDis.setText("");
                        txtSubsDis6.setText("");
                        txtSubsDis12.setText("");
                        if (communicatorMainActivity != null) {
                            communicatorMainActivity.showAdsOrNot(true);
                        }
                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsBoolean("isPurchased", false);
                    }
                }
            }

            @Override
            public void onPurchasesError() {
                // Failure to load owned purchases is handled like having no subscription: ads come
                // back and "isPurchased" is stored false.
                DoWaitingWithCancel.removeSimpleProgressDialog();
                txtSubsDis.setVisibility(View.GONE);
                txtSubsDis6.setVisibility(View.GONE);
                txtSubsDis12.setVisibility(View.GONE);
                txtSubsDis.setText("");
                txtSubsDis6.setText("");
                txtSubsDis12.setText("");
                if (communicatorMainActivity != null) {
                    communicatorMainActivity.showAdsOrNot(true);
                }
                MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsBoolean("isPurchased", false);
            }
        });

    }

    /**
     * Adds one calendar month in the device's default time zone. Calendar clamps the day, so a
     * start on the 31st lands on the last day of a shorter following month. The pattern gives a
     * two-digit day, the full English month name, a four-digit year, a dash, and 12-hour time with
     * an AM/PM marker.
     */
    public String addOneMonth(Date date) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, 1);
        return new SimpleDateFormat("dd MMMM yyyy '-' h:mm a", new Locale("en")).format(cal.getTime());
    }

    /**
     * Same steps and format as addOneMonth but six months ahead, with the same day clamping.
     */
    public String add6Month(Date date) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, 6);
        return new SimpleDateFormat("dd MMMM yyyy '-' h:mm a", new Locale("en")).format(cal.getTime());
    }

    /**
     * Adds one calendar year; a leap-day start becomes the last day of February in a non-leap
     * year.
     */
    public String addOneYear(Date date) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, 1);
        return new SimpleDateFormat("dd MMMM yyyy '-' h:mm a", new Locale("en")).format(cal.getTime());
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored silently until billing is usable, and blocked with a toast when
        // offline.
        if (!readyToPurchase)
            return;
        if (!Utilites.haveNetworkConnection(activity)) {
            showToast("الرجاء الاتصال  بالانترنت");
            return;
        }
        // oldId is "none" when nothing was saved. No saved plan, or the same plan, starts a plain
        // subscription; a different saved plan is switched. For example, with the six-month id
        // saved, a tap on the one-month button calls updateSubscription from the six-month id to
        // the one-month id.
        String oldId = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsString("oldProducId", "none");
        switch (v.getId()) {
            case R.id.btn1month:
                if (oldId.equals("none") || oldId.equals("quaritia.mnf.quranvoice"))
                    bp.subscribe(activity, "quaritia.mnf.quranvoice");
                else
                    bp.updateSubscription(activity, oldId, "quaritia.mnf.quranvoice");
                break;
            case R.id.btn6month:
                if (oldId.equals("none") || oldId.equals("quaritia.mnf.quranvoice6"))
                    bp.subscribe(activity, "quaritia.mnf.quranvoice6");
                else
                    bp.updateSubscription(activity, oldId, "quaritia.mnf.quranvoice6");
                break;
            case R.id.btn12month:
                if (oldId.equals("none") || oldId.equals("quaritia.mnf.quranvoice12"))
                    bp.subscribe(activity, "quaritia.mnf.quranvoice12");
                else
                    bp.updateSubscription(activity, oldId, "quaritia.mnf.quranvoice12");
                break;
            default:
                break;
        }
    }

    /**
     * Uses activity, so it needs the fragment to be attached.
     */
    private void showToast(String toast) {
        Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement CommunicatorMainActivity, otherwise this cast throws.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
            communicatorMainActivity = (CommunicatorMainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the communicator makes later billing callbacks skip the ads update. The
        // processor is released, but the field keeps its reference until the next onCreateView
        // replaces it.
        communicatorMainActivity = null;
        if (bp != null)
            bp.release();
    }
}
