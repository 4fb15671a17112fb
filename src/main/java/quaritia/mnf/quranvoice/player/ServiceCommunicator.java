/*
 * Contract for passing a numeric command choice with a View.
 */
package quaritia.mnf.quranvoice.Player;

import android.view.View;

public interface ServiceCommunicator {
    void doServiceCommand(int choice, View v);
}
