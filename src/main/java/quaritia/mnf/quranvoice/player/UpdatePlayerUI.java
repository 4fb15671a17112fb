/*
 * Holds a single lecture record in a public field. The constructor stores its argument without
 * checking it, so the field may be null.
 */
package quaritia.mnf.quranvoice.player;

import quaritia.mnf.quranvoice.realm.LecturesInfoRealm;

public class UpdatePlayerUI {
    public LecturesInfoRealm lecturesInfoRealm;

    public UpdatePlayerUI(LecturesInfoRealm lecturesInfoRealm) {
        this.lecturesInfoRealm = lecturesInfoRealm;
    }
}
