package quaritia.mnf.quranvoice.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A group (playlist) of favourite lectures; groups 1 to 3 are the main ones.
 */
public class GroupInfoRealm extends RealmObject {
    /**
     * Primary key, unique per group. Rows in ListFavItemInfoRealm and PlayListInfoRealm carry it
     * as group_id.
     */
    @PrimaryKey
    private int group_id;
    private String group_name;

    public int getGroupID() {
        return group_id;
    }

    public void setGroupID(int group_id) {
        this.group_id = group_id;
    }

    public String getGroupName() {
        return group_name;
    }

    public void setGroupName(String group_name) {
        this.group_name = group_name;
    }
}
