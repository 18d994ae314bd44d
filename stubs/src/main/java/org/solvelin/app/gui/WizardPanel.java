/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.app.gui;

import javax.swing.JPanel;

/** A page of the host's Add layer or Add table dialog; OK executes it. */
public abstract class WizardPanel extends JPanel {

    public abstract String getTabName();

    public abstract void initWizard();

    public abstract void executeWizard() throws Exception;
}
