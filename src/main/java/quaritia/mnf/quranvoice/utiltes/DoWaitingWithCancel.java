/*
 * Shows one shared progress dialog whose title counts down once a second before its cancel button
 * appears. showSimpleProgressDialog creates or reuses the dialog and restarts the countdown.
 * checkProgress reposts itself on a static Handler to tick the title, and
 * removeSimpleProgressDialog dismisses the dialog and stops that loop. All state is static, so
 * calls should stay on one thread that has a Looper, such as the UI thread.
 */
package quaritia.mnf.quranvoice.utiltes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import quaritia.mnf.quranvoice.R;

public class DoWaitingWithCancel {

    private static ProgressDialog mProgressDialog;
    private static int progressStatus = 10;
    private static Handler handler = new Handler();
    private static String titleM;
    private static boolean isCanceled = false;

    public static void showSimpleProgressDialog(Context context, String title, String msg, boolean isCancelable) {
        try {

            titleM = title;
            // Resetting here means a repeated call restarts the full ten-step countdown, even on a
            // dialog that is already open.
            progressStatus = 10;
            // The earlier countdown loop is removed first, so only one loop ticks the counter.
            handler.removeCallbacksAndMessages(null);
            // The no-argument Handler binds to the calling thread's Looper, so every tick runs on
            // that thread.
            handler = new Handler();
            // Clears the stop flag so the new loop keeps rescheduling itself.
            isCanceled = false;
            // The cancelable flag, title and button are set only when a new dialog is created. A
            // later call while it is open on the same activity changes just titleM and the
            // countdown; a dialog closed or left on another activity is replaced.
            if (mProgressDialog == null || !mProgressDialog.isShowing() || ((ContextWrapper) mProgressDialog.getContext()).getBaseContext() != context) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setCancelable(isCancelable);
                mProgressDialog.setTitle(title);
                mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeSimpleProgressDialog();
                            }
                        });

            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
                // AlertDialog buttons exist only after show(), so the button is hidden here and
                // stays hidden until the countdown ends.
                mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);

            }
            checkProgress();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Counts down once per second in the title, then reveals the cancel button.
    private static void checkProgress() {

        try {
            handler.postDelayed(new Runnable() {
                public void run() {

                    if (getDialog() != null) {
                        // Starting from 10, ten ticks show "title 10" down to "title 1", and the
                        // eleventh tick, about eleven seconds in, restores the plain title and
                        // shows the button.
                        if (progressStatus <= 0) {
                            try {
                                getDialog().setTitle(titleM);
                                // Setting the flag here ends the loop after this tick.
                                isCanceled = true;
                                getDialog().getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                getDialog().setTitle(titleM + " " + progressStatus--);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    // Removal also sets the flag, so a tick still pending then finds no dialog and
                    // posts nothing more.
                    if (!isCanceled)
                        checkProgress();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean isProgressDialogShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * Returns null once the dialog has been removed.
     */
    public static ProgressDialog getDialog() {
        return mProgressDialog;
    }

    public static void removeSimpleProgressDialog() {
        try {
            // A dialog that exists but is not showing is left in place, and the stop flag is not
            // set.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    isCanceled = true;
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
