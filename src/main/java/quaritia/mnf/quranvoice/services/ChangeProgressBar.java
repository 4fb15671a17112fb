/*
 * Carries one progress value, set through the constructor.
 */
package quaritia.mnf.quranvoice.services;

public class ChangeProgressBar {


    public int progress;

    public ChangeProgressBar(int progress) {
        this.progress = progress;
    }
}
