/*
 * Defines the remote changes table's schema and refreshes an entity's fetched changes. The static
 * import lets it reuse ChangesTable's column names. It adds REVNUMBER and DATA, which ChangeRow
 * reads for revisions and feature values. replace deletes the entity's old rows and then inserts
 * one row per JSON change.
 */
package org.solvelin.online.lib.impl.workspace.tables;

import java.util.List;

import javax.json.JsonObject;

import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.DataTypes;
import org.solvelin.fmap.dal.feature.EditableFeature;
import org.solvelin.fmap.dal.feature.EditableFeatureType;
import org.solvelin.fmap.dal.feature.FeatureType;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;

import static org.solvelin.online.lib.impl.workspace.tables.ChangesTable.*;

/**
 * ONLINE_REMOTECHANGES: the changes fetched from the site and not yet applied, with the site
 * revision of each and the feature's values in JSON.
 */
public class RemoteChangesTable {

    public static final String TABLE_NAME = "ONLINE_REMOTECHANGES";

    /**
     * Package visible so ChangesTable.ChangeRow can read these columns.
     */
    static final String REVNUMBER = "REVNUMBER";
    static final String DATA = "DATA";

    public static FeatureType featureType() {
        EditableFeatureType ftype = DALLocator.getDataManager().createFeatureType();
        ftype.setLabel("Online remote changes");
        ftype.getTags().set("ID", TABLE_NAME);
        ftype.add(COD_CHANGE, DataTypes.STRING).setSize(40).setAllowNull(false).setIsPrimaryKey(true);
        ftype.add(COD_ENTITY, DataTypes.STRING).setSize(40).setAllowNull(false);
        ftype.add(FEATUREID, DataTypes.STRING).setSize(100);
        ftype.add(OPERATION, DataTypes.INT).setAllowNull(false);
        ftype.add(REVNUMBER, DataTypes.INT);
        ftype.add(DATA, DataTypes.STRING);
        ftype.add(SELECTED, DataTypes.BOOLEAN);
        return ftype;
    }

    /**
     * Puts the site's changes of an entity in place of those fetched before.
     */
    public static void replace(OnlineWorkspaceImpl workspace, EntitiesTable.EntityRow entity, List<JsonObject> changes) {
        // Old rows are removed first, in a separate edit, so an empty list leaves the entity with
        // no remote changes.
        ChangesTable.remove(workspace, TABLE_NAME, ChangesTable.get(workspace, TABLE_NAME, entity));
        workspace.edit(TABLE_NAME, store -> {
            for (JsonObject change : changes) {
                EditableFeature row = store.createNewFeature();
                // Each row gets a new code from the workspace; the site's code for the feature
                // goes in FEATUREID instead.
                row.set(COD_CHANGE, workspace.createUniqueCode(TABLE_NAME, DataTypes.STRING));
                row.set(COD_ENTITY, entity.getEntityCode());
                // Each change object must have the keys code, operation, revision and feature; if
                // any is missing, the javax.json calls here throw.
                row.set(FEATUREID, change.getString("code"));
                row.set(OPERATION, change.getInt("operation"));
                row.set(REVNUMBER, change.getInt("revision"));
                row.set(DATA, change.getJsonObject("feature").toString());
                // New remote changes start selected.
                row.set(SELECTED, true);
                store.insert(row);
            }
        });
    }
}
