/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal.swing;

import org.solvelin.fmap.dal.EditingNotificationManager;

public class DALSwingLocator {

    private static final EditingNotificationManager EDITING_NOTIFICATIONS = new EditingNotificationManager();

    public static EditingNotificationManager getEditingNotificationManager() {
        return EDITING_NOTIFICATIONS;
    }
}
