/*
 * Wraps a single next-or-previous string passed to its constructor.
 */
package quaritia.mnf.quranvoice.services;

public class NextOrPrevCourse {


    public String nextOrPrev;

    public NextOrPrevCourse(String nextOrPrev) {
        this.nextOrPrev = nextOrPrev;
    }
}
