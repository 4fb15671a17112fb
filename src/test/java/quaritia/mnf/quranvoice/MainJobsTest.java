/*
 * Robolectric tests of the main screens of MainActivity, driven through its menu, search and list
 * rows. Expected lists come from two Realms: the app Realm holds reciters and lectures, and the
 * user Realm holds favourites, playlist groups and download records. They are checked against the
 * names shown in the current fragment's realm_recycler_view. The tests cover sorting, searching
 * and switching riwaya for reciters; opening lectures and folders; favourites and playlists; each
 * menu screen's title; the contact intents; and playing from downloaded rows.
 */
package quaritia.mnf.quranvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quaritia.mnf.quranvoice.TestHost.*;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;
import quaritia.mnf.quranvoice.lecturers.LecturersDownloadManagerFragment;
import quaritia.mnf.quranvoice.lecturers.LecturersDownloadedFragment;
import quaritia.mnf.quranvoice.lecturers.LecturersFavFragment;
import quaritia.mnf.quranvoice.lecturers.LecturersFragment;
import quaritia.mnf.quranvoice.player.PlayerConstants;
import quaritia.mnf.quranvoice.realm.GroupInfoRealm;
import quaritia.mnf.quranvoice.realm.IsDownloadedInfoRealm;
import quaritia.mnf.quranvoice.realm.PlayListInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekIsFavInfoRealm;
import quaritia.mnf.quranvoice.sheeks.SheekFavFragment;
import quaritia.mnf.quranvoice.sheeks.SheekFragment;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    private MainActivity activity;
    private Realm app, user;

    @Before
    public void setUp() {
        activity = start();
        app = Realm.getInstance(MyApplication.getInstance().appConfig);
        user = Realm.getInstance(MyApplication.getInstance().userConfig);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View row(int i) {
        // A tall fixed layout makes every row a child of the list, so getChildAt returns null only
        // past the last row.
        RecyclerView list = layout(current().getView().findViewById(R.id.realm_recycler_view), 1000, 8000);
        return list.getChildAt(i);
    }

    /** The names the rows of the current list show (a lectures list starts with its header). */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        // The loop stops at the first null row. Each call to row() lays the list out again, so
        // rows read here always match the current data.
        for (int i = 0; row(i) != null; i++)
            names.add(((TextView) row(i).findViewById(R.id.name)).getText().toString());
        return names;
    }

    private void click(int rowIndex, int viewId) {
        View row = row(rowIndex);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        idle();
    }

    private void search(String text) {
        // Opens the search box from the menu and confirms it with the text; an empty text clears
        // the search.
        menu(activity, R.id.action_search);
        confirm(text);
    }

    private List<String> reciters(int rewaya) {
        List<String> names = new ArrayList<>();
        // Reads the database order of the riwaya's reciters directly. This is what the list must
        // show when no sort is chosen.
        for (SheekInfoRealm sheek : app.where(SheekInfoRealm.class).equalTo("rewaya", rewaya).findAll()) names.add(sheek.getName());
        return names;
    }

    private void riwaya(int position) {
        ((Spinner) current().getView().findViewById(R.id.spinnerGetGroupsName)).setSelection(position);
        idle();
    }

    @Test
    public void recitersOfTheRiwayaSortSearchAndSpinner() {
        // byId keeps the database order; asc is a sorted copy that is reversed in place for the
        // descending check.
        List<String> byId = reciters(1), asc = new ArrayList<>(byId);
        Collections.sort(asc);
        assertEquals(byId, names());
        menu(activity, R.id.sort_name_asc);
        assertEquals(asc, names());
        menu(activity, R.id.sort_name_des);
        Collections.reverse(asc);
        assertEquals(asc, names());
        menu(activity, R.id.sort_older);
        // The sort_older item brings back the database order.
        assertEquals(byId, names());
        search("الحصري");
        assertEquals(Collections.singletonList("محمود خليل الحصري"), names());
        search("");
        assertEquals(byId, names());
        riwaya(1);
        // Changing riwaya shows that riwaya's reciters and saves its number under the rewaya
        // preference.
        assertEquals(reciters(2), names());
        assertEquals(2, MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsInt("rewaya", 1));
    }

    @Test
    public void reciterOpensLecturesFolderSearchAndBack() {
        // Opens the first reciter. In the lecture list row 0 is the header, so row 3 is the
        // folder.
        click(0, 0);
        assertTrue(current() instanceof LecturersFragment);
        assertEquals(Arrays.asList("عبد الباسط عبد الصمد", "سورة الفاتحة", "سورة البقرة", "قصار السور"), names());
        search("البقرة");
        assertEquals(Arrays.asList("عبد الباسط عبد الصمد", "سورة البقرة"), names());
        search("");
        click(3, 0);
        // Inside the folder the header names the folder with the reciter, followed by its three
        // lectures.
        assertEquals(Arrays.asList("قصار السور - عبد الباسط عبد الصمد", "سورة الإخلاص", "سورة الفلق", "سورة الناس"), names());
        activity.onBackPressed();
        idle();
        // Back leaves the folder and shows the full top-level list again, not the earlier search
        // result.
        assertEquals("سورة البقرة", names().get(2));
        activity.onBackPressed();
        idle();
        assertTrue(current() instanceof SheekFragment);
        // Back from the lectures returns to the reciters screen with its title, which is
        // titleArray[1].
        assertEquals(activity.titleArray[1], activity.getTitle().toString());
    }

    /** How often the current list redraws when the app database changes. */
    private int redrawsOnChange() {
        // A one-element array lets the anonymous observer increment a count that the method can
        // read afterwards.
        int[] count = {0};
        RecyclerView.AdapterDataObserver counter = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                count[0]++;
            }
        };
        RecyclerView.Adapter<?> adapter = ((RecyclerView) current().getView().findViewById(R.id.realm_recycler_view)).getAdapter();
        adapter.registerAdapterDataObserver(counter);
        // An empty write transaction acts as the change; the observer counts every onChanged that
        // the list receives from it.
        app.beginTransaction();
        app.commitTransaction();
        idle();
        adapter.unregisterAdapterDataObserver(counter);
        return count[0];
    }

    @Test
    public void lectureSearchPlainExactAndTitleWithReciter() {
        // Search starts from the favourites screen. A lecture search opens a lecture list titled
        // with the search string.
        menu(activity, R.id.menu_fav_sheeks);
        search("الفاتحة&"); // the title with any reciter
        assertTrue(current() instanceof LecturersFragment);
        assertEquals(activity.getString(R.string.search), activity.getTitle().toString());
        assertEquals(6, names().size());
        // Records how often the first search's list redraws; after the later searches, the list
        // must redraw exactly as often.
        int redraws = redrawsOnChange();
        search("الفاتحة");
        assertEquals(6, names().size());
        search("'سورة'");
        // A quoted text matches only whole titles. The single quoted word leaves just the header
        // row, while the quoted full title gives the same six rows as the plain search.
        assertEquals(1, names().size());
        search("'سورة الفاتحة'");
        assertEquals(6, names().size());
        search("الفاتحة&الحصري");
        assertEquals(3, names().size());
        // Each row names its own riwaya, also for a reciter read under two.
        assertEquals("محمود خليل الحصري - ورش عن نافع", ((TextView) row(2).findViewById(R.id.sheek)).getText().toString());
        search("الفاتحة&غير موجود");
        // A reciter that does not exist leaves only the header row.
        assertEquals(1, names().size());
        // The results of the earlier searches no longer reach the list.
        assertEquals(redraws, redrawsOnChange());
        assertEquals(1, names().size());
    }

    @Test
    public void favouriteReciterHeartAndItsScreen() {
        riwaya(1);
        click(0, R.id.fav);
        // A favourite is kept by the reciter's row of that riwaya (fid), not by its id.
        assertEquals(3, user.where(SheekIsFavInfoRealm.class).findFirst().getSheekID());
        menu(activity, R.id.menu_fav_sheeks);
        assertEquals(Collections.singletonList("محمود خليل الحصري"), names());
        assertEquals("ورش عن نافع", ((TextView) row(0).findViewById(R.id.rewaya)).getText().toString());
        click(0, 0);
        // A favourite reciter opens the lectures of that riwaya only: two lectures here, after the
        // header.
        assertEquals(Arrays.asList("محمود خليل الحصري", "سورة الفاتحة", "سورة الملك"), names());
        activity.onBackPressed();
        idle();
        click(0, R.id.fav);
        // The second tap on the heart deletes the favourite, so the favourites screen is left
        // empty.
        assertEquals(0, user.where(SheekIsFavInfoRealm.class).count());
        assertEquals(View.VISIBLE, current().getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void favouriteLectureHeartAsksForAGroupAndPlaysFromPlaylist() {
        click(0, 0);
        // Row 1 is the first lecture, below the header. Its heart asks for a group, and
        // confirm(null) accepts the preselected one, which is group 2.
        click(1, R.id.fav);
        confirm(null);
        assertEquals(2, user.where(PlayListInfoRealm.class).equalTo("lecture_id", 1).findFirst().getGroupID());
        menu(activity, R.id.menu_playlists);
        // Tapping this row on the playlists screen makes lecture 1 the current course.
        click(2, 0);
        assertEquals(1, PlayerConstants.CURRENT_COURSE.getID());
        activity.onBackPressed();
        idle();
        // Tapping the heart again removes the lecture from every playlist group.
        click(1, R.id.fav);
        assertEquals(0, user.where(PlayListInfoRealm.class).equalTo("lecture_id", 1).count());
    }

    @Test
    public void menuOpensEveryScreenWithItsTitleAndBackReturns() {
        // Each pair is a menu id and the titleArray index that its title must match; subscription
        // shares index 10 with contact.
        int[][] screens = {{R.id.menu_fav_sheeks, 2}, {R.id.menu_playlists, 4}, {R.id.menu_downloaded, 5},
                {R.id.menu_download_manager, 6}, {R.id.menu_settings, 7}, {R.id.menu_faq, 9},
                {R.id.menu_contact, 10}, {R.id.menu_subscription, 10}, {R.id.menu_sheeks, 1}};
        // The expected fragment class for each pair, in the same order.
        Class<?>[] kinds = {SheekFavFragment.class, LecturersFavFragment.class, LecturersDownloadedFragment.class,
                LecturersDownloadManagerFragment.class, SettingsFragment.class, FAQFragment.class,
                ContactusFragment.class, InAppPurchaseFragment.class, SheekFragment.class};
        // Robolectric's networks have no type name, which Utilites.haveNetworkConnection reads.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        for (int i = 0; i < screens.length; i++) {
            menu(activity, screens[i][0]);
            assertEquals(kinds[i], current().getClass());
            assertEquals(activity.titleArray[screens[i][1]], activity.getTitle().toString());
        }
        // Back from the reciters screen, opened last, returns to the subscription screen that was
        // shown before it.
        activity.onBackPressed();
        idle();
        assertTrue(current() instanceof InAppPurchaseFragment);
    }

    @Test
    public void contactButtonsStartTheirIntents() {
        // Registers a Gmail activity for plain-text email intents so that the send button has a
        // target to start.
        handler(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), "com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        menu(activity, R.id.menu_contact);
        int[] buttons = {R.id.BtnSend, R.id.IBFacebook, R.id.IBTwitter, R.id.IBYoutube, R.id.IBWebsite, R.id.BtnPolicy};
        String[] targets = {"com.google.android.gm", "https://www.facebook.com/examplepage", "https://twitter.com/examplepage",
                "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", "http://www.site.example", "http://www.site.example/authors/"};
        for (int i = 0; i < buttons.length; i++) {
            current().getView().findViewById(buttons[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(started);
            // The send button is checked by the package it resolved to; every other button is
            // checked by the URI it opens.
            assertEquals(targets[i], i == 0 ? started.getComponent().getPackageName() : started.getDataString());
        }
        // A device with no app for the link: YouTube falls back to the system's chooser.
        shadowOf(activity.getApplication()).checkActivities(true);
        handler(new Intent(Intent.ACTION_CHOOSER), "android", "com.android.internal.app.ChooserActivity");
        current().getView().findViewById(R.id.IBYoutube).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Makes the package manager answer the intent with the given activity. */
    private void handler(Intent intent, String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private List<String> groups() {
        List<String> names = new ArrayList<>();
        for (GroupInfoRealm group : user.where(GroupInfoRealm.class).findAll()) names.add(group.getGroupName());
        return names;
    }

    @Test
    public void playlistGroupsAddRenameProtectAndDelete() {
        menu(activity, R.id.menu_playlists);
        // The user Realm starts with these three groups in this order.
        assertEquals(Arrays.asList("المشغلة مؤخرا", "المفضلة", "قائمة تشغيل 1"), names());
        current().getView().findViewById(R.id.add).performClick();
        confirm("دروس");
        assertEquals("دروس", names().get(3));
        // Row 3 is the group just added; its edit button renames it.
        click(3, R.id.edit);
        confirm("تلاوات");
        assertEquals(Arrays.asList("المشغلة مؤخرا", "المفضلة", "قائمة تشغيل 1", "تلاوات"), groups());
        // The recently played group and the favourites are main groups: no edit, no delete.
        for (int i = 0; i < 4; i++) {
            // Clears the toasts first, so that each check reads the toast raised by that one tap.
            ShadowToast.reset();
            // Tries both actions on both main groups: i=0 deletes row 0, i=1 edits row 0, i=2
            // deletes row 1, i=3 edits row 1.
            click(i / 2, i % 2 == 0 ? R.id.delete : R.id.edit);
            assertEquals("لا يمكن تعديل او حذف مجموعة رئيسية", ShadowToast.getTextOfLatestToast());
        }
        click(3, R.id.delete);
        confirm(null);
        // After the delete, the rows match the groups left in the database.
        assertEquals(groups(), names());
    }

    @Test
    public void downloadedRowsPlayFromTheirLecture() {
        user.beginTransaction();
        // Downloaded ids and lecture ids are the same, and are stored out of order: 8, 2, 5.
        for (int lecture : new int[]{8, 2, 5}) {
            IsDownloadedInfoRealm row = new IsDownloadedInfoRealm();
            row.setDownloadedID(lecture);
            row.setLectureID(lecture);
            user.copyToRealmOrUpdate(row);
        }
        user.commitTransaction();
        menu(activity, R.id.menu_downloaded);
        click(1, 0);
        // The second row plays lecture 5, and all three downloaded lectures become the play list.
        assertEquals(5, PlayerConstants.CURRENT_COURSE.getID());
        assertEquals(3, PlayerConstants.Courses_LIST.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
    }
}
