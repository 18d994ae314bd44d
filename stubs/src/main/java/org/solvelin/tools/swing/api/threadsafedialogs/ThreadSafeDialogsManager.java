/* Stand-in for the solveLin desktop host's tools-swing library: only the members the Online plug-in calls. */
package org.solvelin.tools.swing.api.threadsafedialogs;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Message dialogs that any thread may show. */
public class ThreadSafeDialogsManager {

    /** type is a JOptionPane message type. */
    public void messageDialog(String message, String title, int type) {
        if (SwingUtilities.isEventDispatchThread()) {
            JOptionPane.showMessageDialog(null, message, title, type);
            return;
        }
        try {
            SwingUtilities.invokeAndWait(() -> messageDialog(message, title, type));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
