/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal;

public class DALLocator {

    private static final DataManager MANAGER = new DataManager();

    public static DataManager getDataManager() {
        return MANAGER;
    }
}
