/*
 * Checks the migrations of the two Realm configurations. A fresh user database gains three main
 * groups. A version-3 user file keeps its own group and gains the others. Raising the app schema
 * version puts the bundled lectures back. Each database file is read back from the app's files
 * folder as JSON with schemaVersion and tables, to check what was written.
 */
package quaritia.mnf.quranvoice.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;
import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.realm.realmMigration.appMigration;
import quaritia.mnf.quranvoice.realm.realmMigration.userMigration;
import quaritia.mnf.quranvoice.realm.realmModules.appDB;
import quaritia.mnf.quranvoice.realm.realmModules.userDB;

@RunWith(RobolectricTestRunner.class)
public class RealmRulesTest {
    /**
     * The application Robolectric creates for the test; its configurations and files folder are
     * used throughout.
     */
    private final MyApplication app = MyApplication.getInstance();

    private JSONObject file(String name) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(app.getFilesDir(), name).toPath());
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    @Test
    public void firstStartMigratesUserDatabaseToHoldTheMainGroups() throws Exception {
        Realm realm = Realm.getInstance(app.userConfig);
        // Sorting by group_id makes indexes 0, 1 and 2 hold group ids 1, 2 and 3.
        RealmResults<GroupInfoRealm> groups = realm.where(GroupInfoRealm.class).findAll().sort("group_id", Sort.ASCENDING);
        assertEquals(3, groups.size());
        assertEquals(1, groups.get(0).getGroupID());
        assertEquals("المفضلة", groups.get(1).getGroupName());
        assertEquals(3, groups.get(2).getGroupID());
        // Opening the database at schema version 4 wrote that version and three groups to the
        // file.
        assertEquals(4, file("userdb.realm").getLong("schemaVersion"));
        assertEquals(3, file("userdb.realm").getJSONObject("tables").getJSONArray("GroupInfoRealm").length());
        realm.close();
        assertTrue(realm.isClosed());
    }

    @Test
    public void userMigrationFromVersion3KeepsAGroupHoldingAMainGroupKey() throws Exception {
        // This file holds only group 2, under its own name, at version 3. Opening it with
        // schemaVersion 4 runs userMigration.
        Files.write(new File(app.getFilesDir(), "old.realm").toPath(), ("{\"schemaVersion\":3,\"tables\":{\"GroupInfoRealm\":"
                + "[{\"group_id\":2,\"group_name\":\"دروس\"}]}}").getBytes(StandardCharsets.UTF_8));
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("old.realm").schemaVersion(4)
                .modules(new userDB()).migration(new userMigration(app)).build());
        assertEquals(3, realm.where(GroupInfoRealm.class).count());
        // Two groups are added and group 2 keeps its old name rather than being replaced.
        assertEquals("دروس", realm.where(GroupInfoRealm.class).equalTo("group_id", 2).findFirst().getGroupName());
        realm.close();
    }

    @Test
    public void appMigrationPutsTheBundledDatabaseBackWhenTheVersionGoesUp() throws Exception {
        Realm realm = Realm.getInstance(app.appConfig);
        RealmResults<LecturesInfoRealm> lectures = realm.where(LecturesInfoRealm.class).findAll();
        realm.beginTransaction();
        // Deleting reciter 1's lectures leaves 8, and the live results taken before the delete
        // also drop to 8 after the commit.
        assertTrue(realm.where(LecturesInfoRealm.class).equalTo("sheek_id", 1).findAll().deleteAllFromRealm());
        realm.commitTransaction();
        assertEquals(8, lectures.size());
        File copy = new File(app.getFilesDir(), "copy.realm");
        // The copy written after the commit holds the same 8 rows.
        realm.writeCopyTo(copy);
        assertEquals(8, new JSONObject(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("tables").getJSONArray("LecturesInfoRealm").length());

        // The same file at schemaVersion 2 triggers appMigration.
        RealmConfiguration upgraded = new RealmConfiguration.Builder().name("appdb.realm").schemaVersion(2)
                .modules(new appDB()).migration(new appMigration(app)).build();
        Realm realm2 = Realm.getInstance(upgraded);
        // The results opened before the upgrade now see 14 rows, 6 more than after the delete, so
        // the bundled lectures are back.
        assertEquals(14, lectures.size());
        assertEquals(14, realm2.where(LecturesInfoRealm.class).count());
        assertEquals(2, file("appdb.realm").getLong("schemaVersion"));
        realm2.close();
        realm.close();
    }
}
