/*
 * Callback contract for running a command for a list position and its view.
 */
package quaritia.mnf.quranvoice.services;

import android.view.View;

public interface ServiceCommunicator {
    void doServiceCommand(int position, View view);
}
