/*
 * Declares an empty public class with no fields or methods.
 */
package quaritia.mnf.quranvoice.lecturers;

public class UpdateFragmentViews {
}
