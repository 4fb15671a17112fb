/*
 * Groups the lecture, sheek and rewaya model classes into one Realm module, so a configuration
 * built on it sees only these three classes.
 */
package quaritia.mnf.quranvoice.realm.realmModules;

import io.realm.annotations.RealmModule;

import quaritia.mnf.quranvoice.realm.LecturesInfoRealm;
import quaritia.mnf.quranvoice.realm.RewaysInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekInfoRealm;

@RealmModule(classes = {LecturesInfoRealm.class, SheekInfoRealm.class, RewaysInfoRealm.class})
public class appDB {
}
