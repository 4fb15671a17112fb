/*
 * Migrates the app content database without touching its schema: whenever the stored version is
 * older than the new one, migrate calls Utilites.copyRawToRealmFile with "appdb.realm", the
 * context and true.
 */
package quaritia.mnf.quranvoice.realm.realmMigration;

import android.content.Context;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

import quaritia.mnf.quranvoice.utiltes.Utilites;

public class appMigration implements RealmMigration {
    public Context context;

    public appMigration(Context context) {
        this.context = context;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        if (oldVersion < newVersion) {
            try {
                Utilites.copyRawToRealmFile("appdb.realm", context, true);
            } catch (Exception e) {
                // A failed copy is only printed, and migrate still returns normally.
                e.printStackTrace();
            }
        }
    }
}
