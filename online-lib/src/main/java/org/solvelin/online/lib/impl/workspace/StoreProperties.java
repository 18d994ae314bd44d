package org.solvelin.online.lib.impl.workspace;

import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopy;

/**
 * Utilities to manage some the custom properties that store fetaturestore when
 * are associated to a remote online table
 * 
 */
public class StoreProperties {
    private static final String STORE_PROPERTY_WORKSPACE = "ONLINE_WORKSPACE";
    private static final String STORE_PROPERTY_ENTITY = "ONLINE_ENTITY";
    private static final String STORE_NOT_IN_REMOTE = "STORE_NOT_IN_REMOTE";
    
    /**
     * The three modes are encoded only in the workspace property: null means unknown, the
     * STORE_NOT_IN_REMOTE marker means not online, and any other value, the workspace code, means
     * online.
     */
    public static final int MODE_UNKNOWN = 0;
    public static final int MODE_ONLINE = 1;
    public static final int MODE_NOT_ONLINE = 2;
    
    /**
     * A null store is ignored. Otherwise the workspace code and entity name are recorded, which
     * makes getOnlineMode report MODE_ONLINE.
     */
    public static void set(FeatureStore store, OnlineWorkingcopy workspace, String entityName) {
        if (store == null) {
            return;
        }
        store.setProperty(STORE_PROPERTY_WORKSPACE, workspace.getCode());
        store.setProperty(STORE_PROPERTY_ENTITY, entityName);
    }

    /**
     * ¿No se como nombrar este metodo?
     * Pero cuando nos ereferimos a 'onlint mode' es en este contexto y no es
     * set un atributo porque habria que usar un valor nulo para indicar que
     * no se sabe si esta en remoto o no
     * @param store 
     */
    public static void setNotOnlineMode(FeatureStore store) {
        if (store == null) {
            return;
        }
        store.setProperty(STORE_PROPERTY_WORKSPACE, STORE_NOT_IN_REMOTE);
        store.setProperty(STORE_PROPERTY_ENTITY, STORE_NOT_IN_REMOTE);
    }

    public static void setUnknownOnlineMode(FeatureStore store) {
        if (store == null) {
            return;
        }
        store.setProperty(STORE_PROPERTY_WORKSPACE, null);
        store.setProperty(STORE_PROPERTY_ENTITY, null);
    }

    
    /**
     * Only the workspace property is read. The sentinel comparison ignores case.
     */
    public static int getOnlineMode(FeatureStore store) {
        String workspace_code = (String) store.getProperty(STORE_PROPERTY_WORKSPACE);
        if( workspace_code==null ) {
            return MODE_UNKNOWN;
        }
        if( workspace_code.equalsIgnoreCase(STORE_NOT_IN_REMOTE)) {
            return MODE_NOT_ONLINE;
        }
        return MODE_ONLINE;
    }
    
    
    public static String getWorkspaceCode(FeatureStore store) {
        return (String) store.getProperty(STORE_PROPERTY_WORKSPACE);
    }

    public static String getEntityName(FeatureStore store) {
        return (String) store.getProperty(STORE_PROPERTY_ENTITY);
    }

}
