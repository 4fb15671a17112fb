/*
 * Contract through which fragments ask their host activity to toggle ads, switch screens, start
 * playback or load a lecture list. Each player variant takes a different Realm result type plus an
 * int, named as a position in the first variant and as a lecture id in the other two.
 */
package quaritia.mnf.quranvoice;

import io.realm.RealmResults;

import quaritia.mnf.quranvoice.realm.IsDownloadedInfoRealm;
import quaritia.mnf.quranvoice.realm.LecturesInfoRealm;
import quaritia.mnf.quranvoice.realm.ListFavItemInfoRealm;

public interface CommunicatorMainActivity {

    void showAdsOrNot(boolean showAdsOrNot);

    void gotoInAppPurchaseFragment();

    void addPlayerFragment(RealmResults<LecturesInfoRealm> realmResults, int lecturePosition);

    void addPlayerFragment2(RealmResults<ListFavItemInfoRealm> realmResults, int lectureId);

     void addPlayerFragment3(RealmResults<IsDownloadedInfoRealm> realmResults, int lectureId);

    void getLectures(int sheekId, int parentId, int rewaya, String screenType, String title);
}
