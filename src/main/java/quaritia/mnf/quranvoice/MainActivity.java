/*
 * Wires the app's screens together: the first creation puts the reciters screen in the container
 * and the player in its own slot, and each menu choice either swaps the container's screen or acts
 * on the screen already shown. Screens reach the activity through CommunicatorMainActivity; the
 * addPlayerFragment variants turn favourite or downloaded rows into lecture ids, load those
 * lectures from the app realm and hand them to MainPlayer with a start position. The user and app
 * realms are opened in onCreate and closed in onDestroy, so they serve these lookups for the
 * activity's whole life.
 */
package quaritia.mnf.quranvoice;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import quaritia.mnf.quranvoice.lecturers.LecturersDownloadManagerFragment;
import quaritia.mnf.quranvoice.lecturers.LecturersDownloadedFragment;
import quaritia.mnf.quranvoice.lecturers.LecturersFavFragment;
import quaritia.mnf.quranvoice.lecturers.LecturersFragment;
import quaritia.mnf.quranvoice.player.MainPlayer;
import quaritia.mnf.quranvoice.realm.IsDownloadedInfoRealm;
import quaritia.mnf.quranvoice.realm.LecturesInfoRealm;
import quaritia.mnf.quranvoice.realm.ListFavItemInfoRealm;
import quaritia.mnf.quranvoice.realm.PlayListInfoRealm;
import quaritia.mnf.quranvoice.sheeks.SheekFavFragment;
import quaritia.mnf.quranvoice.sheeks.SheekFragment;

/**
 * Hosts the screens in one container, the player bar below them and the ad banner; its menu
 * reaches every screen.
 */
public class MainActivity extends AppCompatActivity implements CommunicatorMainActivity {

    /**
     * Set in onCreate to the newest created instance, so it refers to the live activity only while
     * one exists.
     */
    public static Activity activity;
    public String[] titleArray;
    /**
     * realmUser answers the playlist lookups and realmApp the lecture queries; both stay open
     * until onDestroy.
     */
    private Realm realmUser, realmApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        MyApplication.currentActivty = this;
        titleArray = getResources().getStringArray(R.array.main_titles);
        realmUser = Realm.getInstance(MyApplication.getInstance().userConfig);
        realmApp = Realm.getInstance(MyApplication.getInstance().appConfig);
        // On recreation the fragment manager restores both fragments itself; adding them again
        // would stack a second copy in each container.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SheekFragment.newInstance())
                    .add(R.id.player, new MainPlayer())
                    .commit();
        // With no saved "isPurchased" the default false makes this true, so the banner shows until
        // a purchase is saved.
        showAdsOrNot(!MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsBoolean("isPurchased", false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realmUser.close();
        realmApp.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search and sort act on whichever fragment is in the container now, not on one kept by
        // the activity.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        switch (item.getItemId()) {
            case R.id.action_search: askSearch(current); break;
            case R.id.sort_older: sortSheeks(current, "orderOlder"); break;
            case R.id.sort_name_asc: sortSheeks(current, "nameASC"); break;
            case R.id.sort_name_des: sortSheeks(current, "nameDES"); break;
            case R.id.menu_sheeks: showFragment(SheekFragment.newInstance()); break;
            case R.id.menu_fav_sheeks: showFragment(SheekFavFragment.newInstance()); break;
            case R.id.menu_playlists: showFragment(LecturersFavFragment.newInstance()); break;
            case R.id.menu_downloaded: showFragment(LecturersDownloadedFragment.newInstance()); break;
            case R.id.menu_download_manager: showFragment(LecturersDownloadManagerFragment.newInstance()); break;
            case R.id.menu_settings: showFragment(SettingsFragment.newInstance()); break;
            case R.id.menu_faq: showFragment(new FAQFragment()); break;
            case R.id.menu_contact: showFragment(new ContactusFragment()); break;
            case R.id.menu_subscription: gotoInAppPurchaseFragment(); break;
            // Ids not listed here go to the superclass, which returns false for items it does not
            // handle.
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Each screen change goes on the back stack, so Back returns to the previous screen and not
     * straight out of the activity.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * On any other screen the sort choice does nothing.
     */
    private void sortSheeks(Fragment current, String sortType) {
        if (current instanceof SheekFragment)
            ((SheekFragment) current).updateSortMode(sortType);
    }

    /**
     * Searches the reciters on the reciters screen and the lectures on a lectures screen;
     * elsewhere it opens the search over all lectures.
     */
    private void askSearch(final Fragment current) {
        final EditText editText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.search)
                .setView(editText)
                .setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String text = editText.getText().toString();
                        // The reciters and lectures screens filter themselves; anywhere else a new
                        // lectures screen opens with screen type "all", the typed text as its
                        // search and the search label as its title.
                        if (current instanceof SheekFragment)
                            ((SheekFragment) current).doSearch(text);
                        else if (current instanceof LecturersFragment)
                            ((LecturersFragment) current).doSearch(text);
                        else
                            showFragment(LecturersFragment.newInstance("all", -1, 0, 0, text, getString(R.string.search)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Finds the player by its container id; onCreate puts it there on first creation and the
     * fragment manager restores it afterwards.
     */
    private MainPlayer getPlayer() {
        return (MainPlayer) getSupportFragmentManager().findFragmentById(R.id.player);
    }

    @Override
    public void showAdsOrNot(boolean showAdsOrNot) {
        // GONE rather than INVISIBLE, so a hidden banner takes no space in the layout.
        findViewById(R.id.ad_banner).setVisibility(showAdsOrNot ? View.VISIBLE : View.GONE);
    }

    /**
     * Like showBannerAds, this only forwards to showAdsOrNot and so only toggles the banner's
     * visibility.
     */
    public void loadInterAds(boolean load) {
        showAdsOrNot(load);
    }

    public void showBannerAds(boolean show) {
        showAdsOrNot(show);
    }

    @Override
    public void gotoInAppPurchaseFragment() {
        showFragment(InAppPurchaseFragment.newInstance());
    }

    @Override
    public void addPlayerFragment(RealmResults<LecturesInfoRealm> realmResults, int lecturePosition) {
        getPlayer().StartPlayer(realmResults, lecturePosition);
    }

    /**
     * Plays the lectures of the playlist rows, starting at the lecture with the given id.
     */
    @Override
    public void addPlayerFragment2(RealmResults<ListFavItemInfoRealm> realmResults, int lectureId) {
        // One lecture id per playlist row, found through the first PlayListInfoRealm entry in the
        // user realm whose playlist_id matches the row's.
        Integer[] ids = new Integer[realmResults.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = realmUser.where(PlayListInfoRealm.class).equalTo("playlist_id", realmResults.get(i).getPlayListID()).findFirst().getLectureID();
        playLectures(ids, lectureId);
    }

    /**
     * Plays the downloaded lectures, starting at the lecture with the given id.
     */
    @Override
    public void addPlayerFragment3(RealmResults<IsDownloadedInfoRealm> realmResults, int lectureId) {
        // Downloaded rows carry the lecture id themselves, so no lookup is needed.
        Integer[] ids = new Integer[realmResults.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = realmResults.get(i).getLectureID();
        playLectures(ids, lectureId);
    }

    // Both kinds of rows come in ascending lecture id order, the order of these results.
    private void playLectures(Integer[] ids, int lectureId) {
        // The ids come from the user realm but lectures live in the app realm, so they are looked
        // up there; since ids are primary keys each lecture appears once.
        RealmResults<LecturesInfoRealm> lectures = realmApp.where(LecturesInfoRealm.class).in("id", ids).findAll().sort("id", Sort.ASCENDING);
        // If no lecture has the given id, playback starts at the first one.
        int position = 0;
        for (int i = 0; i < lectures.size(); i++)
            if (lectures.get(i).getID() == lectureId) position = i;
        addPlayerFragment(lectures, position);
    }

    @Override
    public void getLectures(int sheekId, int parentId, int rewaya, String screenType, String title) {
        // A browse screen gets no search text, unlike the search screen opened from askSearch.
        showFragment(LecturersFragment.newInstance(screenType, sheekId, parentId, rewaya, null, title));
    }
}
