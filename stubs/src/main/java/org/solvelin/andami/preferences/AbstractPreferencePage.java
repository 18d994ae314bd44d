/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.andami.preferences;

import javax.swing.JPanel;

/** A preferences page, placed under the page with its parent's ID. */
public abstract class AbstractPreferencePage extends JPanel {

    private String parentID;

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }
}
