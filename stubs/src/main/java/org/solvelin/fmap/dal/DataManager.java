/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.solvelin.fmap.dal.feature.EditableFeatureType;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.fmap.dal.store.h2.H2SpatialServerExplorerParameters;
import org.solvelin.fmap.dal.store.jdbc.JDBCServerExplorerParameters;
import org.solvelin.fmap.dal.store.jdbc.JDBCStoreParameters;
import org.solvelin.fmap.dal.store.jdbc2.JDBCServerExplorer;
import org.solvelin.tools.observer.Observer;

public class DataManager {

    private final List<Observer> storeObservers = new CopyOnWriteArrayList<>();

    /** Only the "H2Spatial" explorer is served. */
    public DataServerExplorerParameters createServerExplorerParameters(String providerName) {
        if (!"H2Spatial".equals(providerName)) {
            throw new IllegalArgumentException("Unknown explorer '" + providerName + "'.");
        }
        return new H2SpatialServerExplorerParameters();
    }

    public DataServerExplorer openServerExplorer(String providerName, DataServerExplorerParameters parameters) {
        return new JDBCServerExplorer((JDBCServerExplorerParameters) parameters);
    }

    /** Opens a store on a table and tells the store observers after_Open_DataStore. */
    public FeatureStore openStore(String providerName, DataStoreParameters parameters) throws Exception {
        FeatureStore store = new FeatureStore((JDBCStoreParameters) parameters);
        store.notifyObservers(store.createNotification("after_Open_DataStore"));
        return store;
    }

    public DatabaseWorkspaceManager createDatabaseWorkspaceManager(DataServerExplorerParameters parameters) {
        return new DatabaseWorkspaceManager((JDBCServerExplorerParameters) parameters);
    }

    public EditableFeatureType createFeatureType() {
        return new EditableFeatureType();
    }

    public void addStoreObserver(Observer observer) {
        this.storeObservers.add(observer);
    }

    public List<Observer> getStoreObservers() {
        return this.storeObservers;
    }

    /** This data layer caches no resources: there is nothing to clear. */
    public void clearAllCachedResources() {
    }
}
