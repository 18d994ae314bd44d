/*
 * Declares the factory for the panels of the Online tools and a slot for the host services those
 * panels call back into. The default implementation keeps the services in a field, so
 * setDefaultServices has to run before any panel reaches them through getDefaultServices.
 */
package org.solvelin.online.swing.api;

import java.sql.Timestamp;
import java.util.List;

import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopy;
import org.solvelin.tools.arguments.Arguments;
import org.solvelin.tools.swing.api.Component;

/**
 * Makes the panels of the Online tools.
 */
public interface OnlineSwingManager {

    public OnlineJInitWorkingcopy createInitWorkspacePanel();

    /**
     * The working copy and the tables to check may be null.
     */
    public OnlineJDownload createDownloadPanel(OnlineWorkingcopy workspace, List<String> tableNames, Boolean overwrite);

    /**
     * Returns a panel over the given working copy's changes; the date and comment are sent with
     * every upload that the panel starts.
     */
    public Component createChangesPanel(OnlineWorkingcopy workspace, List<String> tableNames, Timestamp efectivedate, String comment);

    public Component createSimpleSearchPanel(FeatureStore store, Arguments arguments);

    public OnlineJRegisterWorkspace createRegisterWorkspacePanel();

    public void setDefaultServices(OnlineSwingServices services);

    public OnlineSwingServices getDefaultServices();
}
