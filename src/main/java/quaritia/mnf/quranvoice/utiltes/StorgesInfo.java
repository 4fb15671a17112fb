package quaritia.mnf.quranvoice.utiltes;

/**
 * One storage place offered in the settings: its label, its path and its size in bytes as text.
 */
public class StorgesInfo {
    /**
     * The settings dialog's list hands these back as its items, and spath is read from them.
     */
    public String sname, spath, space;
}
