/*
 * Upgrades the user database from schema version 3 by seeding default GroupInfoRealm rows; any
 * other starting version passes through unchanged. It scans the existing groups and stops if any
 * has group_id 0 or 1. Otherwise it creates a group with key 1 and, where the key is free, groups
 * with keys 2 and 3, and gives each an Arabic "group_name".
 */
package quaritia.mnf.quranvoice.realm.realmMigration;

import android.content.Context;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmResults;

public class userMigration implements RealmMigration {
    public Context context;

    public userMigration(Context context) {
        this.context = context;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        if (oldVersion < newVersion) {
            if (oldVersion == 3) {
                boolean founddefualt = false;

                // The dynamic API queries by class-name string because a migration works against
                // the schema on disk, not against the model classes.
                RealmResults<DynamicRealmObject> groupInfoRealms = realm.where("GroupInfoRealm").findAll();
                for (DynamicRealmObject group : groupInfoRealms) {
                    if (group.getInt("group_id") == 0 || group.getInt("group_id") == 1) {
                        founddefualt = true;
                        break;
                    }
                }
                // Returning here leaves the database unchanged, so existing groups are neither
                // renamed nor duplicated.
                if (founddefualt)
                    return;
                // Default groups get primary keys 1, 2 and 3; a group already holding key 2 or 3
                // is kept, as creating a key that already exists would make the migration throw.
                DynamicRealmObject recentlyPlayedGroup = realm.createObject("GroupInfoRealm", 1);
                recentlyPlayedGroup.set("group_name", "المشغلة مؤخرا");

                if (realm.where("GroupInfoRealm").equalTo("group_id", 2).count() == 0) {
                    DynamicRealmObject favouritesGroup = realm.createObject("GroupInfoRealm", 2);
                    favouritesGroup.set("group_name", "المفضلة");
                }

                if (realm.where("GroupInfoRealm").equalTo("group_id", 3).count() == 0) {
                    DynamicRealmObject firstPlaylistGroup = realm.createObject("GroupInfoRealm", 3);
                    firstPlaylistGroup.set("group_name", "قائمة تشغيل 1");
                }
            }
        }
    }
}
