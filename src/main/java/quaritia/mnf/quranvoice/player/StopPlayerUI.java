/*
 * An empty type with only a public no-argument constructor and no state.
 */
package quaritia.mnf.quranvoice.player;

public class StopPlayerUI {
    public StopPlayerUI() {
    }
}
