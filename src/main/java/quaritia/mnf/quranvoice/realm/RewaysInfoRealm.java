/*
 * Holds a riwaya's id and title; lectures and reciters refer to a riwaya by this id.
 */
package quaritia.mnf.quranvoice.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A riwaya.
 */
public class RewaysInfoRealm extends RealmObject {
    @PrimaryKey
    private int id;
    private String title;

    public int getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
