package quaritia.mnf.quranvoice.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A recitation, or a folder of recitations when its url is "#"; sheek_id is the reciter's id, parent the folder's id (0 at the top).
 */
public class LecturesInfoRealm extends RealmObject {
    /**
     * The user database refers to a lecture by this value as lecture_id. MainActivity sorts by it
     * to order playback.
     */
    @PrimaryKey
    private int id;
    private int sheek_id;
    private int parent;
    private String title;
    private String url;
    private int rewaya;

    public int getID() {
        return id;
    }

    public int getSheekID() {
        return sheek_id;
    }

    public int getparent() {
        return parent;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getRewaya() {
        return rewaya;
    }
}
