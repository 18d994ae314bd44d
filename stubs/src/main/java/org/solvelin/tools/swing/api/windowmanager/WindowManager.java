/* Stand-in for the solveLin desktop host's tools-swing library: only the members the Online plug-in calls. */
package org.solvelin.tools.swing.api.windowmanager;

import javax.swing.JComponent;

/** Makes the host's windows. */
public class WindowManager {

    public Dialog createDialog(JComponent contents, String title) {
        return new Dialog(contents, title);
    }
}
