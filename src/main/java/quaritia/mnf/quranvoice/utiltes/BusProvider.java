/*
 * Every call goes to EventBus's default instance, so registration and posting share one bus across
 * the app. Each nested event class posts itself with postEvent through the private post. Most of
 * them extend an event class of the same name in another package, and with EventBus's default
 * event inheritance a subscriber to that parent type also receives these posts.
 * UpdatePlayerProgress stands alone and carries its three values as given.
 */
package quaritia.mnf.quranvoice.utiltes;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus and its events. Most events are the standalone event classes under the
 * names the subscribers use; each event posts itself.
 */
public class BusProvider {

    /**
     * Each register needs a matching unregister; EventBus throws if the same subscriber is
     * registered twice.
     */
    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Private, so events reach the bus only through the nested classes' postEvent.
     */
    private static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static class PlayPause extends quaritia.mnf.quranvoice.services.PlayPause {
        public PlayPause(String playOrPause) {
            super(playOrPause);
        }

        public void postEvent() {
            post(this);
        }
    }

    public static class NextOrPrevCourse extends quaritia.mnf.quranvoice.services.NextOrPrevCourse {
        public NextOrPrevCourse(String nextOrPrev) {
            super(nextOrPrev);
        }

        public void postEvent() {
            post(this);
        }
    }

    public static class ChangeCourses extends quaritia.mnf.quranvoice.services.ChangeCourses {
        public void postEvent() {
            post(this);
        }
    }

    public static class ChangeProgressBar extends quaritia.mnf.quranvoice.services.ChangeProgressBar {
        public ChangeProgressBar(int progress) {
            super(progress);
        }

        public void postEvent() {
            post(this);
        }
    }

    public static class NetWorksChanged extends quaritia.mnf.quranvoice.NetWorksChanged {
        public void postEvent() {
            post(this);
        }
    }

    public static class UpdateFragmentViews extends quaritia.mnf.quranvoice.lecturers.UpdateFragmentViews {
        public void postEvent() {
            post(this);
        }
    }

    public static class UpdatePlayerUI extends quaritia.mnf.quranvoice.player.UpdatePlayerUI {
        public UpdatePlayerUI(quaritia.mnf.quranvoice.realm.LecturesInfoRealm lecturesInfoRealm) {
            super(lecturesInfoRealm);
        }

        public void postEvent() {
            post(this);
        }
    }

    public static class StopPlayerUI extends quaritia.mnf.quranvoice.player.StopPlayerUI {
        public void postEvent() {
            post(this);
        }
    }

    /**
     * Subscribers must take this class itself, since it extends no other event type.
     */
    public static class UpdatePlayerProgress {
        public boolean isMainProgress;
        public int timeElapsed, finalTime;

        public UpdatePlayerProgress(boolean isMainProgress, int timeElapsed, int finalTime) {
            this.isMainProgress = isMainProgress;
            this.timeElapsed = timeElapsed;
            this.finalTime = finalTime;
        }

        public void postEvent() {
            post(this);
        }
    }
}
