package quaritia.mnf.quranvoice.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;
import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.realm.realmMigration.appMigration;
import quaritia.mnf.quranvoice.realm.realmModules.appDB;

@RunWith(RobolectricTestRunner.class)
public class RealmRulesTest {
    private final MyApplication app = MyApplication.getInstance();

    private JSONObject file(String name) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(app.getFilesDir(), name).toPath());
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    private static List<Integer> fids(List<SheekInfoRealm> sheeks) {
        List<Integer> ids = new ArrayList<>();
        for (SheekInfoRealm sheek : sheeks) ids.add(sheek.getFID());
        return ids;
    }

    @Test
    public void firstStartMigratesUserDatabaseToHoldTheMainGroups() throws Exception {
        Realm realm = Realm.getInstance(app.userConfig);
        RealmResults<GroupInfoRealm> groups = realm.where(GroupInfoRealm.class).findAll().sort("group_id", Sort.ASCENDING);
        assertEquals(3, groups.size());
        assertEquals(1, groups.get(0).getGroupID());
        assertEquals("المفضلة", groups.get(1).getGroupName());
        assertEquals(3, groups.get(2).getGroupID());
        assertEquals(4, file("userdb.realm").getLong("schemaVersion"));
        assertEquals(3, file("userdb.realm").getJSONObject("tables").getJSONArray("GroupInfoRealm").length());
        realm.close();
        assertTrue(realm.isClosed());
    }

    @Test
    public void queriesSortsAndAggregates() {
        Realm realm = Realm.getInstance(app.appConfig);
        assertEquals(2, realm.where(SheekInfoRealm.class).equalTo("rewaya", 1).notEqualTo("fid", 2).count());
        assertEquals(3, realm.where(SheekInfoRealm.class).contains("name", "محمود").count());
        assertEquals(2, realm.where(SheekInfoRealm.class).equalTo("id", 2).findFirst().getFID());
        assertNull(realm.where(SheekInfoRealm.class).equalTo("name", "x").findFirst());
        assertEquals(6, realm.where(LecturesInfoRealm.class).equalTo("url", "#").findFirst().getID());
        assertEquals(6, realm.where(LecturesInfoRealm.class).in("sheek_id", new Integer[]{2, 4}).count());
        assertEquals(3, realm.where(LecturesInfoRealm.class).equalTo("parent", 6).count());
        assertEquals(14, realm.where(LecturesInfoRealm.class).max("id").intValue());
        assertEquals(3, realm.where(LecturesInfoRealm.class).equalTo("parent", 6).min("id").intValue());
        assertNull(realm.where(LecturesInfoRealm.class).equalTo("sheek_id", -1).max("id"));

        RealmResults<SheekInfoRealm> hafs = realm.where(SheekInfoRealm.class).equalTo("rewaya", 1).findAll();
        assertEquals("[1, 2, 4]", fids(hafs.sort("id", Sort.ASCENDING)).toString());
        assertEquals("[1, 4, 2]", fids(hafs.sort("name", Sort.ASCENDING)).toString());
        assertEquals("[2, 4, 1]", fids(hafs.sort("name", Sort.DESCENDING)).toString());
        assertEquals(1, hafs.where().contains("name", "عبد").count());
        try {
            realm.where(SheekInfoRealm.class).equalTo("nope", 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        realm.close();
    }

    @Test
    public void resultsStayLiveListenersRunOnTheMainLooperAndCommitsAreSaved() throws Exception {
        Realm realm = Realm.getInstance(app.userConfig);
        Realm other = Realm.getInstance(app.userConfig);
        RealmResults<PlayListInfoRealm> group2 = realm.where(PlayListInfoRealm.class).equalTo("group_id", 2).findAll();
        final int[] calls = new int[2];
        group2.addChangeListener(results -> calls[0]++);
        RealmResults<PlayListInfoRealm> async = other.where(PlayListInfoRealm.class).findAllAsync();
        async.addChangeListener(results -> calls[1]++);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calls[0]);
        assertEquals(1, calls[1]);

        PlayListInfoRealm row = new PlayListInfoRealm();
        row.setPlayListID(1);
        row.setGroupID(2);
        row.setLectureID(7);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(row);
        row.setLectureID(8);
        realm.copyToRealmOrUpdate(row);
        realm.commitTransaction();
        assertEquals(1, group2.size());
        assertEquals(8, async.get(0).getLectureID());
        assertEquals(0, calls[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        assertEquals(2, calls[1]);
        JSONObject saved = file("userdb.realm").getJSONObject("tables").getJSONArray("PlayListInfoRealm").getJSONObject(0);
        assertEquals(8, saved.getInt("lecture_id"));

        realm.beginTransaction();
        try {
            realm.createObject(PlayListInfoRealm.class, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        realm.createObject(PlayListInfoRealm.class, 2).setGroupID(2);
        realm.commitTransaction();
        assertEquals(2, group2.size());
        other.close();
        realm.beginTransaction();
        for (PlayListInfoRealm item : group2) item.deleteFromRealm();
        assertTrue(group2.isEmpty());
        assertFalse(realm.where(PlayListInfoRealm.class).findAll().deleteAllFromRealm());
        realm.commitTransaction();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, calls[0]);
        assertEquals(2, calls[1]);
        assertEquals(0, file("userdb.realm").getJSONObject("tables").getJSONArray("PlayListInfoRealm").length());
        realm.close();
    }

    @Test
    public void appMigrationPutsTheBundledDatabaseBackWhenTheVersionGoesUp() throws Exception {
        Realm realm = Realm.getInstance(app.appConfig);
        RealmResults<LecturesInfoRealm> lectures = realm.where(LecturesInfoRealm.class).findAll();
        realm.beginTransaction();
        assertTrue(realm.where(LecturesInfoRealm.class).equalTo("sheek_id", 1).findAll().deleteAllFromRealm());
        realm.commitTransaction();
        assertEquals(8, lectures.size());
        File copy = new File(app.getFilesDir(), "copy.realm");
        realm.writeCopyTo(copy);
        assertEquals(8, new JSONObject(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("tables").getJSONArray("LecturesInfoRealm").length());

        RealmConfiguration upgraded = new RealmConfiguration.Builder().name("appdb.realm").schemaVersion(2)
                .modules(new appDB()).migration(new appMigration(app)).build();
        Realm realm2 = Realm.getInstance(upgraded);
        assertEquals(14, lectures.size());
        assertEquals(14, realm2.where(LecturesInfoRealm.class).count());
        assertEquals(2, file("appdb.realm").getLong("schemaVersion"));
        realm2.close();
        realm.close();
    }
}
