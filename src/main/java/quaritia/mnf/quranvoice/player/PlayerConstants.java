/*
 * Static, mutable playback state shared across the app: the queued lecture list, the chosen index
 * and record, the pause flag, and the last known position and length.
 */
package quaritia.mnf.quranvoice.player;

import io.realm.RealmResults;

import quaritia.mnf.quranvoice.realm.LecturesInfoRealm;

public class PlayerConstants {
    public static RealmResults<LecturesInfoRealm> Courses_LIST;
    public static LecturesInfoRealm CURRENT_COURSE;
    public static int CURRENT_COURSE_ID = -1 ;
    public static int Courses_NUMBER;
    public static boolean COURSE_PAUSE = true;
    public static int timeElapsed = 0, finalTime = 0;
}
