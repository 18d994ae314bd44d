package org.solvelin.online.lib.api;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.solvelin.fmap.dal.feature.EditableFeatureType;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.fmap.dal.store.jdbc2.JDBCServerExplorer;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopy;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopyDescriptor;
import org.solvelin.online.lib.api.workingcopy.WorkingArea;
import org.solvelin.tools.task.SimpleTaskStatus;

/**
 * SolveLin Online manager: working copies, sites and identification.
 */
public interface OnlineManager {

    /**
     * Adjusts the feature type of a layer's local table before it is created.
     */
    public interface FeatureTypeCreationListener {

        public String getName();

        public EditableFeatureType configure(OnlineLayer layer, EditableFeatureType ftype);
    }

    public OnlineWorkingcopy getWorkingcopy(FeatureStore store);

    public OnlineWorkingcopy openWorkingcopy(JDBCServerExplorer wsexplorer);

    /**
     * Opens and registers the working copy in a database file; null when it is none.
     */
    public OnlineWorkingcopy openWorkingcopy(File wsfile);

    /**
     * Creates and registers a working copy of a project. Returns 0 or an error code.
     */
    public int initWorkingcopy(File wsfile, OnlineProject project, String label, SimpleTaskStatus status);

    public void deregisterWorkingcopy(String workspaceCode);

    /**
     * The message of an error code that the manager or a working copy returned.
     */
    public String getErrorMessage(int errcode);

    public Map<String, OnlineWorkingcopyDescriptor> getWorkingcopy();

    /**
     * Takes the same map that getWorkingcopy returns, so a saved map can be passed back.
     */
    public void restoreWorkingcopy(Map<String, OnlineWorkingcopyDescriptor> descriptors);

    /**
     * Declares IOException, so reading the site can fail on the network.
     */
    public OnlineSite connectSite(URL siteurl) throws IOException;

    public String authenticate(String urlbase, String userId, String password);

    public void addUserIdentificationRequester(OnlineUserIdentificationRequester.OnlineUserIdentificationRequesterFactory factory);

    public EditableFeatureType configureFeatureType(OnlineLayer layer, EditableFeatureType ftype);

    public int getRemoteEntityFeatureTypeEditorMode();

    public void setRemoteEntityFeatureTypeEditorMode(int value);

    public int getMaxFeaturesPerTile();

    public boolean getContinueWhenUploadFails();

    /**
     * The corners follow the xmin, ymin, xmax, ymax order in which WorkingArea.getEnvelope returns
     * them.
     */
    public WorkingArea createWorkingArea(String label, double xmin, double ymin, double xmax, double ymax);
}
