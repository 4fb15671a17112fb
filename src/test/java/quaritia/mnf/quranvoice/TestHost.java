package quaritia.mnf.quranvoice;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import appserver.AppServer;

/** What the tests of MainActivity's jobs share. */
class TestHost {
    private static ConnectivityManager networks() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    /** Starts the server stand-in and names Robolectric's networks, whose type name Utilites.haveNetworkConnection reads. */
    static void serve() throws Exception {
        AppServer.start();
        // Every network gets its type name, not only the active one.
        for (NetworkInfo network : networks().getAllNetworkInfo())
            ReflectionHelpers.setField(network, "mTypeName", ConnectivityManager.getNetworkTypeName(network.getType()));
    }

    static MainActivity start() {
        // setup() runs the activity through create, start and resume; idle() then runs what those
        // posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Picks the activity's menu item. */
    static void menu(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The view of the given id in the row that shows the title on the current screen. */
    static View inRow(MainActivity activity, String title, int id) {
        View row = find(activity.findViewById(R.id.container), title);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return row.findViewById(id);
    }

    /** Connects or disconnects the active network. */
    static void online(boolean on) {
        // Changes only the active network's status; the type names set in serve() stay.
        shadowOf(networks().getActiveNetworkInfo()).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 tries 25 ms apart, about 10 s. Real sleeping lets background threads finish,
        // and each idle runs what they posted to the main looper.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // Fails the test if the condition is still false once the tries run out.
        assertTrue(done.getAsBoolean());
    }

    /** The first view, depth first, that matches. */
    static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        // Only a ViewGroup has children to search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** The first text view whose text contains the given text. */
    static View find(View view, String text) {
        // Matches on contains, not equals, so a part of a longer text is enough.
        return find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    /** Measures and lays out the view at the given size (so a list makes its rows). */
    static <V extends View> V layout(V view, int width, int height) {
        view.measure(makeMeasureSpec(width, EXACTLY), makeMeasureSpec(height, EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /** Fills the latest dialog's text field, if given, and presses its positive button. */
    static void confirm(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null text leaves the field as it is; otherwise the first EditText in the dialog is
        // filled.
        if (text != null) ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String toast() {
        // Gives "" when no toast was shown, so callers can use equals or startsWith without a null
        // check.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }
}
