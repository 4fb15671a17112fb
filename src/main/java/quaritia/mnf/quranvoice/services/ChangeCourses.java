/*
 * Plain holder with public fields for a position, a sound list and a next-or-previous string.
 */
package quaritia.mnf.quranvoice.services;

public class ChangeCourses {


    public int postion;
    public String sound_list;
    public String nextOrPrev;

    public ChangeCourses() {
        this.postion = postion;
        this.sound_list = sound_list;
    }
}
