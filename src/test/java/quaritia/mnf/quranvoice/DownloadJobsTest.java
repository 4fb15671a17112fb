/*
 * Robolectric tests of the download jobs, run against the stub server that serve() starts. They
 * cover tapping a lecture's download button, the no-network and cancel paths, and a link that is
 * broken or missing. They also cover the download manager screen and the notification's dismiss
 * broadcast, the downloaded screen's rebuild and delete, the purchase-gated MP3 export, moving
 * files between storage places in settings, and the subscription screen without billing. The state
 * shared between steps is DownloadInfo.hashMapDownloadInfo, the user Realm's IsDownloadedInfoRealm
 * records, the preferences, and the reciter folder under external storage.
 */
package quaritia.mnf.quranvoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static quaritia.mnf.quranvoice.TestHost.*;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.mpatric.mp3agic.Mp3File;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import appserver.AppServer;
import io.realm.Realm;
import quaritia.mnf.quranvoice.downloadmanager.DownloadInfo;
import quaritia.mnf.quranvoice.realm.IsDownloadedInfoRealm;
import quaritia.mnf.quranvoice.services.NotificationBroadcast;
import quaritia.mnf.quranvoice.utiltes.LocalSharedManager;
import quaritia.mnf.quranvoice.utiltes.StorgesInfo;
import quaritia.mnf.quranvoice.utiltes.Utilites;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * The reciter and the two lecture titles exactly as the rows show them; inRow finds a row by
     * this text.
     */
    private static final String ABDULBASIT = "عبد الباسط عبد الصمد", FATIHA = "سورة الفاتحة", BAQARA = "سورة البقرة";
    private MainActivity activity;
    private Realm user;
    private File reciterDir;

    @Before
    public void setUp() throws Exception {
        serve();
        // Android creates the manifest's providers, Robolectric does not: OkDownload's gives it this
        // test's application (the previous test's OkDownload goes first).
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        // Resetting the singleton must come before this call, so that the provider builds
        // OkDownload afresh.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        activity = start();
        user = Realm.getInstance(MyApplication.getInstance().userConfig);
        // The folder where the tests expect a finished download of this reciter to land; put()
        // writes files into it directly.
        reciterDir = new File(Environment.getExternalStorageDirectory(), "quranivoice/" + ABDULBASIT);
    }

    private void lectures(int parent) {
        // Loads reciter 1's lectures under the given parent: 0 gives the top-level list, and 6
        // gives the folder holding lecture 3.
        activity.getLectures(1, parent, 1, "all", ABDULBASIT);
        idle();
    }

    private boolean downloaded(int lecture) {
        // A lecture counts as downloaded once the user Realm holds any record with its lecture_id.
        return user.where(IsDownloadedInfoRealm.class).equalTo("lecture_id", lecture).count() > 0;
    }

    private static LocalSharedManager prefs() {
        return MyApplication.getInstance().getLocalSharedManager();
    }

    private static String dialogText() {
        // Returns an empty string when no dialog has been shown, so contains() checks simply fail
        // instead of throwing.
        return ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String texts(View view) {
        // Walks the view tree depth-first and joins the text of each TextView, one per line, so
        // that a test can search a whole dialog or list for a string.
        String all = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            all += texts(((ViewGroup) view).getChildAt(i));
        return all;
    }

    /** Taps a lecture's download button and waits until its task is queued (its end not yet delivered). */
    private void startDownload(String title, int lecture) throws InterruptedException {
        inRow(activity, title, R.id.download).performClick();
        // A map that is still null or lacks the key means the task is not queued yet.
        waitFor(() -> DownloadInfo.hashMapDownloadInfo != null && DownloadInfo.hashMapDownloadInfo.containsKey(lecture));
    }

    /** A downloaded file of the reciter, as a download leaves it. */
    private File put(String name) throws Exception {
        reciterDir.mkdirs();
        // Files.copy throws if the target already exists, so each name may be put only once per
        // test.
        return Files.copy(new File("stubs/server/appserver/data/audio/lecture1.mp3").toPath(), new File(reciterDir, name).toPath()).toFile();
    }

    @Test
    public void downloadFetchesMovesAndRecords() throws Exception {
        lectures(0);
        startDownload(FATIHA, 1);
        View bar = inRow(activity, FATIHA, R.id.DownloadprogressBar);
        // The progress bar shows as soon as the task is queued.
        assertEquals(View.VISIBLE, bar.getVisibility());
        Thread.sleep(500); // the first ends while the second's link is on its way
        inRow(activity, BAQARA, R.id.download).performClick();
        // Both records have to appear, which proves that the second tap, made while the first
        // download was running, was not lost.
        waitFor(() -> downloaded(1) && downloaded(2));
        // Each stored file must reach exactly these byte lengths before the test goes on.
        waitFor(() -> new File(reciterDir, "001.ish").length() == 12466 && new File(reciterDir, "002.ish").length() == 8434);
        assertEquals(View.GONE, bar.getVisibility());
        // Once the download finishes, the row's button shows the gray save icon instead of the
        // save icon.
        assertEquals(R.mipmap.save_gray, shadowOf(((ImageView) inRow(activity, FATIHA, R.id.download)).getDrawable()).getCreatedFromResId());
        // The file must be gone from the temp folder beside the reciter folder, so a finished
        // download leaves no temp copy there.
        assertFalse(new File(reciterDir.getParentFile(), "temp/" + ABDULBASIT + "/001.ish").exists());
    }

    @Test
    public void noNetworkToastsAndSecondTapCancels() throws Exception {
        lectures(0);
        online(false);
        inRow(activity, BAQARA, R.id.download).performClick();
        // With no network the tap only raises this toast and queues nothing.
        assertEquals("الرجاء الاتصال بالانترنت!", toast());
        online(true);
        startDownload(BAQARA, 2);
        // A second tap on a queued lecture removes its task and hides the bar.
        inRow(activity, BAQARA, R.id.download).performClick();
        assertTrue(DownloadInfo.hashMapDownloadInfo.isEmpty());
        assertEquals(View.GONE, inRow(activity, BAQARA, R.id.DownloadprogressBar).getVisibility());
        // Gives any late callback of the cancelled task time to land before the test checks that
        // nothing was recorded or written.
        Thread.sleep(300);
        idle();
        assertFalse(downloaded(2));
        assertFalse(new File(reciterDir, "002.ish").exists());
    }

    @Test
    public void brokenLinkIsReportedAndSaidSo() throws Exception {
        // The server's report list persists between tests, so it is emptied before the broken link
        // is expected in it.
        AppServer.reports.clear();
        lectures(6);
        inRow(activity, "سورة الإخلاص", R.id.download).performClick();
        waitFor(() -> dialogText().contains("الملف غير متوفر!"));
        // The report names the full audio URL built from server_url, prefixed with quran_audio.
        assertTrue(AppServer.reports.contains("quran_audio: " + activity.getString(R.string.server_url) + "audio/lecture3.mp3"));
        assertFalse(downloaded(3));
        assertEquals(View.GONE, inRow(activity, "سورة الإخلاص", R.id.DownloadprogressBar).getVisibility());
        // The server has no link for lecture 7: its row goes back to the save button.
        activity.getLectures(2, 0, 1, "all", "الحصري");
        idle();
        inRow(activity, FATIHA, R.id.download).performClick();
        // With no link to fetch, the bar goes back to hidden, and the icon check below then shows
        // that the row still offers a download.
        waitFor(() -> inRow(activity, FATIHA, R.id.DownloadprogressBar).getVisibility() == View.GONE);
        assertEquals(R.mipmap.save, shadowOf(((ImageView) inRow(activity, FATIHA, R.id.download)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void downloadManagerListsAndStopsAllAndDismissBroadcastCancels() throws Exception {
        lectures(0);
        startDownload(FATIHA, 1);
        shadowOf(activity).clickMenuItem(R.id.menu_download_manager);
        activity.getSupportFragmentManager().executePendingTransactions();
        View screen = activity.findViewById(R.id.container);
        // The list is laid out at a fixed size so that its rows exist before their text is read.
        RecyclerView list = layout(screen.findViewById(R.id.recycler_view), 1000, 2000);
        assertTrue(texts(list).contains(FATIHA));
        screen.findViewById(R.id.stop).performClick();
        // Stop all empties the queue to null, not just to an empty map, and the screen then shows
        // its empty view.
        assertNull(DownloadInfo.hashMapDownloadInfo);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        idle();
        activity.onBackPressed();
        idle();
        startDownload(BAQARA, 2);
        // The dismiss intent built for notification id 7 is delivered straight to the receiver.
        // Clearing the queue proves that it cancels the running download.
        PendingIntent dismissed = Utilites.createOnDismissedIntent(activity, 7);
        new NotificationBroadcast().onReceive(activity, shadowOf(dismissed).getSavedIntent());
        assertNull(DownloadInfo.hashMapDownloadInfo);
        Thread.sleep(300);
        idle();
        // Neither lecture may end up recorded: the first was stopped from the manager, and the
        // second by the dismissal.
        assertFalse(downloaded(1) || downloaded(2));
    }

    @Test
    public void downloadedScreenRebuildsListsAndDeletes() throws Exception {
        File one = put("001.ish");
        put("002.ish");
        menu(activity, R.id.menu_downloaded);
        View screen = activity.findViewById(R.id.container);
        // The update-files button rebuilds the download records from the files found in the
        // reciter folder. The two files put here become two records and two rows.
        screen.findViewById(R.id.btnUpdateFiles).performClick();
        idle();
        assertTrue(dialogText().contains(activity.getString(R.string.recoveryfilesdone)));
        assertEquals(2, user.where(IsDownloadedInfoRealm.class).count());
        RecyclerView.Adapter<?> list = ((RecyclerView) screen.findViewById(R.id.realm_recycler_view)).getAdapter();
        assertEquals(2, list.getItemCount());
        inRow(activity, FATIHA, R.id.remove).performClick();
        // Accepts the delete confirmation. Deleting removes the file, its record and its row
        // together, leaving one row.
        confirm(null);
        assertFalse(one.exists());
        assertFalse(downloaded(1));
        assertEquals(1, list.getItemCount());
    }

    @Test
    public void exportNeedsPurchaseThenWritesTaggedMp3s() throws Exception {
        put("001.ish");
        menu(activity, R.id.menu_downloaded);
        activity.findViewById(R.id.btnConvertFiles).performClick();
        // While no purchase is stored, export only shows the pro-only dialog, and accepting it
        // opens the purchase screen.
        assertTrue(dialogText().contains(activity.getString(R.string.proonlymessage)));
        confirm(null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InAppPurchaseFragment);

        activity.onBackPressed();
        idle();
        // With isPurchased set, the same button starts the directory chooser instead.
        prefs().SaveValueToSharedPrefsBoolean("isPurchased", true);
        activity.findViewById(R.id.btnConvertFiles).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.getComponent().getClassName());
        File target = activity.getCacheDir();
        // Returns the cache directory as the chosen folder, so the export writes under it.
        shadowOf(activity).receiveResult(chooser, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, target.getPath()));
        activity.onBackPressed(); // the user leaves the screen during the export
        waitFor(() -> dialogText().contains(activity.getString(R.string.expmess)));
        // Output goes to a fixed folder, then to the reciter's folder, with each file named after
        // the lecture title plus .mp3. The file must carry the tagged artist and an album image.
        Mp3File mp3 = new Mp3File(new File(target, "Quran Library mp3/" + ABDULBASIT + "/سورة الفاتحة.mp3"));
        assertEquals("www.library.example", mp3.getId3v2Tag().getArtist());
        assertNotNull(mp3.getId3v2Tag().getAlbumImage());
    }

    @Test
    public void settingsMovesFilesRefusesCurrentPlaceAndShowsImportRow() throws Exception {
        File file = put("001.ish");
        ShadowEnvironment.addExternalDir("sdcard"); // a memory card
        menu(activity, R.id.menu_settings);
        assertEquals(View.GONE, activity.findViewById(R.id.importsettingsLayout).getVisibility());
        activity.findViewById(R.id.saveLocation).performClick();
        android.app.AlertDialog places = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers two places: the device memory at index 0 and the added card at index
        // 1.
        assertEquals(2, places.getListView().getAdapter().getCount());
        String card = ((StorgesInfo) places.getListView().getAdapter().getItem(1)).spath;
        shadowOf(places).clickOnItem(1);
        // Moving to the card copies the reciter folder there and removes the original file.
        waitFor(() -> new File(card, "quranivoice/" + ABDULBASIT + "/001.ish").exists() && !file.exists());
        waitFor(() -> ((TextView) activity.findViewById(R.id.saveLocation)).getText().toString().startsWith(activity.getString(R.string.memory2)));
        // The chosen card path is stored as the generalLocation preference.
        assertEquals(card, prefs().GetValueFromSharedPrefsString("generalLocation", ""));
        activity.findViewById(R.id.saveLocation).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Picking the place already in use shows only this toast and moves nothing.
        assertEquals("لقد اخترت نفس المكان الحالي", toast());
        // A file in the device memory takes the reciter folder's name, so the move back copies
        // nothing: the card keeps the files.
        reciterDir.getParentFile().mkdirs();
        reciterDir.createNewFile();
        activity.findViewById(R.id.saveLocation).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The preference still switches back to the device memory, even though no files move.
        waitFor(() -> !prefs().GetValueFromSharedPrefsString("generalLocation", "").equals(card));
        assertTrue(new File(card, "quranivoice/" + ABDULBASIT + "/001.ish").exists());

        // Any folder named oldsettings under the app folder in external storage makes the settings
        // screen show its import row.
        new File(Environment.getExternalStorageDirectory(), "quranivoice/oldsettings").mkdirs();
        menu(activity, R.id.menu_settings);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.importsettingsLayout).getVisibility());
    }

    @Test
    public void subscriptionShowsPricesAndStaysUnpaidWithoutBilling() throws Exception {
        // A stored price for the six-month plan is shown as given. The one-month text then falls
        // back to its default, which ends in 2.99$.
        prefs().SaveValueToSharedPrefsString("sub6month", "12.49€");
        menu(activity, R.id.menu_subscription);
        assertTrue(toast().startsWith("In-app billing service is unavailable"));
        assertTrue(((TextView) activity.findViewById(R.id.txt1month)).getText().toString().endsWith(" 2.99$"));
        assertTrue(((TextView) activity.findViewById(R.id.txt6month)).getText().toString().endsWith(" 12.49€"));
        activity.findViewById(R.id.btn1month).performClick();
        // Without billing, the buy button starts no activity and stores no purchase, so the ad
        // banner stays visible.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs().GetValueFromSharedPrefsBoolean("isPurchased", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_banner).getVisibility());
    }
}
