/*
 * Marks a favourite under its own key fav_id; because sheek_id stores a fid, each favourite refers
 * to one reciter under one riwaya.
 */
package quaritia.mnf.quranvoice.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A favourite reciter; sheek_id holds the reciter's fid.
 */
public class SheekIsFavInfoRealm extends RealmObject {
    @PrimaryKey
    private int fav_id;
    private int sheek_id;

    public int getFavID() {
        return fav_id;
    }

    public void setFavID(int fav_id) {
        this.fav_id = fav_id;
    }

    public int getSheekID() {
        return sheek_id;
    }

    public void setSheekID(int sheek_id) {
        this.sheek_id = sheek_id;
    }
}
