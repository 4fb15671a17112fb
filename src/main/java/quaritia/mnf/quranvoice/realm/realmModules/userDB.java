/*
 * Bundles the five per-user model classes (groups, download flags, playlists, favourite sheeks and
 * favourite list items) into one Realm module whose classes are disjoint from those in appDB.
 */
package quaritia.mnf.quranvoice.realm.realmModules;

import io.realm.annotations.RealmModule;

import quaritia.mnf.quranvoice.realm.GroupInfoRealm;
import quaritia.mnf.quranvoice.realm.IsDownloadedInfoRealm;
import quaritia.mnf.quranvoice.realm.ListFavItemInfoRealm;
import quaritia.mnf.quranvoice.realm.PlayListInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekIsFavInfoRealm;

@RealmModule(classes = {GroupInfoRealm.class, IsDownloadedInfoRealm.class, PlayListInfoRealm.class, SheekIsFavInfoRealm.class, ListFavItemInfoRealm.class})
public class userDB {
}
