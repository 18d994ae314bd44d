/*
 * Static helpers: a text for each error code that the manager and the working copies return, and a
 * lookup of the layer behind a store through the working copy's entity of the same name.
 */
package org.solvelin.online.lib.impl;

import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.online.lib.api.OnlineLayer;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;
import org.solvelin.online.lib.impl.workspace.tables.EntitiesTable;

public class OnlineUtils {

    /**
     * The message of a code returned by the manager or a working copy.
     */
    public static String getErrorMessage(int errcode) {
        // Codes 1 to 6 come from the manager and 20 to 25 from the working copy. For example 24
        // gives the fetch message, while 3 falls through to the default.
        switch (errcode) {
            case 0:
                return "Ok";
            case 1:
                return "No working copy file was given.";
            case 2:
                return "No working copy database was given.";
            case 4:
                return "Can't open the working copy database.";
            case 6:
                return "The working copy needs a label.";
            case OnlineWorkspaceImpl.ERR_ENTITY_NOT_EXISTS:
                return "The layer is not in the working copy.";
            case OnlineWorkspaceImpl.ERR_CANT_DOWNLOAD:
                return "Can't download the layer.";
            case OnlineWorkspaceImpl.ERR_CANT_UPLOAD:
                return "Can't upload some of the local changes.";
            case OnlineWorkspaceImpl.ERR_CANT_REVERT:
                return "Can't revert the local changes.";
            case OnlineWorkspaceImpl.ERR_CANT_FETCH:
                return "Can't get the remote changes.";
            case OnlineWorkspaceImpl.ERR_CANT_UPDATE:
                return "Can't apply or clean the remote changes.";
            default:
                // Codes 101 to 105 share one message: 103 gives it, while 100 and 106 give "Error
                // 100." and "Error 106.".
                if (errcode > 100 && errcode <= 105) {
                    return "Can't create the working copy tables.";
                }
                return "Error " + errcode + ".";
        }
    }

    /**
     * The layer of the entity that the store holds, or null when the store holds none.
     */
    public static OnlineLayer getOnlineLayer(OnlineWorkspaceImpl workspace, FeatureStore store) {
        // The store's name is taken as the entity name, so only stores opened on an entity's table
        // find a layer.
        EntitiesTable.EntityRow entity = workspace.getWorkspaceEntityByName(store.getName());
        return entity == null ? null : entity.getLayer();
    }
}
