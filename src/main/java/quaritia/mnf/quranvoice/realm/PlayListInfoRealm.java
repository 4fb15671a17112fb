/*
 * Links one lecture to one group under its own key playlist_id, which playlist screen rows refer
 * to; lecture_id is the lecture's id in the app database, looked up when the playlist is played.
 */
package quaritia.mnf.quranvoice.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A lecture in a group.
 */
public class PlayListInfoRealm extends RealmObject {
    @PrimaryKey
    private int playlist_id;
    private int group_id;
    private int lecture_id;

    public int getPlayListID() {
        return playlist_id;
    }

    public void setPlayListID(int playlist_id) {
        this.playlist_id = playlist_id;
    }

    public int getGroupID() {
        return group_id;
    }

    public void setGroupID(int group_id) {
        this.group_id = group_id;
    }

    public int getLectureID() {
        return lecture_id;
    }

    public void setLectureID(int lecture_id) {
        this.lecture_id = lecture_id;
    }
}
