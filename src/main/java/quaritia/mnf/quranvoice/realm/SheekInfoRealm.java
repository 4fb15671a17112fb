package quaritia.mnf.quranvoice.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A reciter under one riwaya: a reciter has a row (its own fid) per riwaya, all with the same id.
 */
public class SheekInfoRealm extends RealmObject {
    /**
     * fid, not id, is unique, since id repeats across a reciter's rows, one per riwaya.
     */
    @PrimaryKey
    private int fid;
    private int id;
    private String name;
    private int rewaya;

    public int getFID() {
        return fid;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRewaya() {
        return rewaya;
    }
}
