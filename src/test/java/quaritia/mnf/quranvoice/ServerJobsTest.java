/*
 * Runs MainActivity's server-backed jobs against AppServer under Robolectric: the FAQ screen,
 * sharing a lecture, updating the database, the waiting dialog and the purchase check. Before each
 * test, setUp starts AppServer and names the networks, then builds a fresh activity. Tests open
 * screens through the menu and poll with waitFor, which sleeps 25 ms and drains the main looper up
 * to 400 times (about ten seconds) until its condition holds. Some tests stop AppServer or take
 * the network offline to reach the failure paths. Shared static state, such as
 * MyApplication.URL_FAQ_FEED and AppServer.reports, is changed in place.
 */
package quaritia.mnf.quranvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quaritia.mnf.quranvoice.TestHost.*;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.anjlab.android.iab.v3.PurchaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import appserver.AppServer;
import io.realm.Realm;
import quaritia.mnf.quranvoice.realm.IsDownloadedInfoRealm;
import quaritia.mnf.quranvoice.realm.PlayListInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekIsFavInfoRealm;
import quaritia.mnf.quranvoice.utiltes.DoMoreProccessPayment;
import quaritia.mnf.quranvoice.utiltes.DoWaitingWithCancel;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Built anew in setUp for every test, so no test sees another's screens.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // serve must come before start, so the activity's first requests find AppServer running
        // and the networks already carry type names.
        serve();
        activity = start();
    }

    /**
     * Picks the menu item, then returns the container that holds the chosen screen; later text
     * searches run inside it.
     */
    private View open(int menuId) {
        menu(activity, menuId);
        return activity.findViewById(R.id.container);
    }

    @Test
    public void faqShowsServerEntriesThenCachedCopyOffline() throws Exception {
        View screen = open(R.id.menu_faq);
        // Three rows from the server's feed must arrive before the question text is checked.
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 3);
        waitFor(() -> find(screen, "كيف أحدّث قاعدة البيانات؟") != null);
        // The server is stopped and the network is off, yet the reopened FAQ still finds a
        // question, so the entries must come from a copy kept from the first load.
        AppServer.stop();
        online(false);
        View again = open(R.id.menu_faq);
        waitFor(() -> find(again, "كيف أستمع إلى تلاوة؟") != null);
    }

    @Test
    public void faqRefreshEmptiesTheListThenEndsOnAFeedWithoutEntries() throws Exception {
        View screen = open(R.id.menu_faq);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout);
        waitFor(() -> find(screen, "كيف أحدّث قاعدة البيانات؟") != null);
        // The database version's answer is a feed without the "faq" array.
        MyApplication.URL_FAQ_FEED = activity.getString(R.string.server_url) + "dbversion";
        // A pull: the spinner, then the listener.
        swipe.setRefreshing(true);
        ((FAQFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        // Right after onRefresh returns, an adapter change is already pending, because the list is
        // emptied before the new feed is read.
        assertTrue(list.hasPendingAdapterUpdates());
        // The feed has no entries, so the empty view shows and the spinner set above must be off
        // again.
        waitFor(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void faqShowsEmptyViewWhenServerIsDown() throws Exception {
        // The server is down before the screen first opens while the network stays on, so only the
        // request itself fails.
        AppServer.stop();
        View screen = open(R.id.menu_faq);
        waitFor(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void shareSendsLectureUrlThroughChooser() throws Exception {
        activity.getLectures(1, 0, 1, "all", "عبد الباسط عبد الصمد");
        // Idling lets the lecture rows be built before inRow searches the container for the title.
        idle();
        inRow(activity, "سورة الفاتحة", R.id.share).performClick();
        // The chooser may start after the click returns, so this polls with peek and only then
        // takes the intent; the lecture URL travels inside it as EXTRA_TEXT of the wrapped
        // EXTRA_INTENT.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://example.invalid/abdulbasit/001.mp3", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithoutServerLinkSharesNothingAndReports() throws Exception {
        // Cleared so that the first report read below can only come from this click.
        AppServer.reports.clear();
        activity.getLectures(2, 0, 1, "all", "محمود خليل الحصري");
        idle();
        inRow(activity, "سورة يس", R.id.share).performClick();
        waitFor(() -> !AppServer.reports.isEmpty());
        // One more idle after the report lets any activity start queued on the main looper run
        // before the test asserts that none started.
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(AppServer.reports.get(0).startsWith("quran_audio: "));
    }

    @Test
    public void updateDatabaseInstallsNewDataAndKeepsUserData() throws Exception {
        // The update writes its backups under this external folder, and backUpSettings is checked
        // below.
        new File(Environment.getExternalStorageDirectory(), "quranivoice").mkdirs();
        Realm user = Realm.getInstance(MyApplication.getInstance().userConfig);
        SheekIsFavInfoRealm fav = new SheekIsFavInfoRealm();
        fav.setFavID(1);
        fav.setSheekID(4);
        PlayListInfoRealm play = new PlayListInfoRealm();
        play.setPlayListID(1);
        play.setGroupID(2);
        play.setLectureID(8);
        IsDownloadedInfoRealm downloaded = new IsDownloadedInfoRealm();
        downloaded.setDownloadedID(11);
        downloaded.setLectureID(11);
        SheekInfoRealm dropped = new SheekInfoRealm(); // a reciter the new database no longer has
        // These two fields are set by reflection, without setters.
        ReflectionHelpers.setField(dropped, "fid", 7);
        ReflectionHelpers.setField(dropped, "id", 9);
        Realm app = Realm.getInstance(MyApplication.getInstance().appConfig);
        app.beginTransaction();
        app.copyToRealmOrUpdate(dropped);
        app.commitTransaction();
        app.close();
        user.beginTransaction();
        user.copyToRealmOrUpdate(fav);
        // The same unmanaged object is copied again with new ids, so the user database holds two
        // favourites: id 1 for reciter 4 and id 2 for reciter 7.
        fav.setFavID(2);
        fav.setSheekID(7);
        user.copyToRealmOrUpdate(fav);
        user.copyToRealmOrUpdate(play);
        user.copyToRealmOrUpdate(downloaded);
        user.commitTransaction();

        open(R.id.menu_settings).findViewById(R.id.update_btn).performClick();
        waitFor(() -> toast().startsWith(activity.getString(R.string.dbupdated)));
        // The reopened settings screen must show the new version text and the feed's date.
        assertTrue(find(open(R.id.menu_settings), ": 3 ") != null);
        assertTrue(find(activity.findViewById(R.id.container), "01/05/2025") != null);
        // The first favourite still points at reciter 4 after the new data is installed.
        assertEquals(4, user.where(SheekIsFavInfoRealm.class).findFirst().getSheekID());
        assertEquals(8, user.where(PlayListInfoRealm.class).equalTo("playlist_id", 1).findFirst().getLectureID());
        // Exactly one downloaded row is left after the update.
        assertEquals(1, user.where(IsDownloadedInfoRealm.class).findAll().size());
        File backups = new File(Environment.getExternalStorageDirectory(), "quranivoice/backUpSettings");
        assertTrue(new File(backups, "sheeks.txt").exists()); // its import stopped at the dropped reciter
        assertFalse(new File(backups, "groups.txt").exists());
        user.close();
        View sheeks = open(R.id.menu_sheeks);
        waitFor(() -> find(sheeks, "سعد الغامدي") != null);

        // A second click against the same server finds nothing newer.
        open(R.id.menu_settings).findViewById(R.id.update_btn).performClick();
        waitFor(() -> toast().equals(activity.getString(R.string.dbuptodate)));
    }

    @Test
    public void waitingDialogCountsDownOnceAndShowsOnTheNewActivity() {
        DoWaitingWithCancel.showSimpleProgressDialog(activity, "", "", false);
        // Looper time is advanced by 1.5 s between the two calls, and by 7 s after the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        DoWaitingWithCancel.showSimpleProgressDialog(activity, "", "", false); // again, as for a purchase's check
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // After both calls and 8.5 s of looper time, the negative button is GONE.
        assertEquals(View.GONE, DoWaitingWithCancel.getDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        activity.finish();
        MainActivity next = start();
        DoWaitingWithCancel.showSimpleProgressDialog(next, "", "", false);
        // A dialog shown after the old activity has finished is built on the new one: its context
        // wraps next.
        assertSame(next, ((ContextWrapper) DoWaitingWithCancel.getDialog().getContext()).getBaseContext());
        assertTrue(DoWaitingWithCancel.isProgressDialogShowing());
        DoWaitingWithCancel.removeSimpleProgressDialog();
    }

    @Test
    public void updateDatabaseSaysSoWithoutNetworkOrServer() throws Exception {
        AppServer.stop();
        open(R.id.menu_settings).findViewById(R.id.update_btn).performClick();
        waitFor(() -> toast().equals(activity.getString(R.string.dbupdatefailed)));
        // The first failure comes from the stopped server. This second one comes from the lost
        // connection.
        online(false);
        activity.findViewById(R.id.update_btn).performClick();
        // No waitFor here: the no-network toast is already shown when the click returns.
        assertEquals(activity.getString(R.string.dbnonetwork), toast());
    }

    @Test
    public void purchaseCheckAnswersNotPurchased() throws Exception {
        // The callback runs in a lambda, which cannot assign locals, so it writes into this array;
        // slot 0 holds isError and slot 1 holds the result.
        Object[] answer = new Object[2];
        new DoMoreProccessPayment().check(new PurchaseInfo("{\"productId\":\"quaritia.mnf.quranvoice\"}", "sig"),
                (isError, result) -> { answer[0] = isError; answer[1] = result; });
        // The check answers through its callback, so this polls until a result is stored.
        waitFor(() -> answer[1] != null);
        assertEquals(false, answer[0]);
        assertFalse(((String) answer[1]).contains("true"));
        // A negative answer must leave the stored isPurchased flag false.
        assertFalse(MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsBoolean("isPurchased", false));
    }
}
