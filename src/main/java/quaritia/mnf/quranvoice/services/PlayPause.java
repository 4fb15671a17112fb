/*
 * Wraps a single play-or-pause string passed to its constructor.
 */
package quaritia.mnf.quranvoice.services;

public class PlayPause {


    public String playOrPause;

    public PlayPause(String playOrPause) {
        this.playOrPause = playOrPause;
    }
}
