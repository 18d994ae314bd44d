/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.andami.preferences;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/** A page of the host's preferences. */
public interface IPreference {

    String getID();

    String getTitle();

    JPanel getPanel();

    ImageIcon getIcon();

    void initializeValues();

    void initializeDefaults();

    void storeValues() throws StoreException;

    void setChangesApplied();

    boolean isValueChanged();

    boolean isResizeable();
}
