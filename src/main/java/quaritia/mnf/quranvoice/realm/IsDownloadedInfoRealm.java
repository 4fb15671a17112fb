/*
 * Records one downloaded lecture: downloaded_id is this record's own key and lecture_id points at
 * a lecture's id; MainActivity gathers these ids to play the downloads.
 */
package quaritia.mnf.quranvoice.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A downloaded lecture.
 */
public class IsDownloadedInfoRealm extends RealmObject {
    @PrimaryKey
    private int downloaded_id;
    private int lecture_id;

    public int getDownloadedID() {
        return downloaded_id;
    }

    public void setDownloadedID(int downloaded_id) {
        this.downloaded_id = downloaded_id;
    }

    public int getLectureID() {
        return lecture_id;
    }

    public void setLectureID(int lecture_id) {
        this.lecture_id = lecture_id;
    }
}
