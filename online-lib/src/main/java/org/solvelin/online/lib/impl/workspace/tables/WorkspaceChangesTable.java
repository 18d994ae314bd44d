/*
 * Defines and maintains the table of pending local changes. featureType gives its columns, and add
 * writes one row through the workspace's edit callback. acceptSession and cancelSession find every
 * row whose COD_EDITSESSION equals the session's text and either clear that mark or delete the
 * row. The same session object must be passed to add and later to acceptSession or cancelSession,
 * because rows are matched by comparing strings.
 */
package org.solvelin.online.lib.impl.workspace.tables;

import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.DataTypes;
import org.solvelin.fmap.dal.feature.EditableFeature;
import org.solvelin.fmap.dal.feature.EditableFeatureType;
import org.solvelin.fmap.dal.feature.Feature;
import org.solvelin.fmap.dal.feature.FeatureType;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;

import static org.solvelin.online.lib.impl.workspace.tables.ChangesTable.*;

/**
 * ONLINE_WSCHANGES: the local changes to upload, one row per change (2 insert, 1 update,
 * 0 delete). A change made in an editing session keeps the session's code until the session is
 * accepted, and is dropped when it is cancelled.
 */
public class WorkspaceChangesTable {

    public static final String TABLE_NAME = "ONLINE_WSCHANGES";

    private static final String COD_EDITSESSION = "COD_EDITSESSION";

    public static FeatureType featureType() {
        EditableFeatureType ftype = DALLocator.getDataManager().createFeatureType();
        ftype.setLabel("Online local changes");
        ftype.getTags().set("ID", TABLE_NAME);
        // COD_CHANGE is the primary key; add fills it from workspace.createUniqueCode, so rows
        // never collide even for the same feature.
        ftype.add(COD_CHANGE, DataTypes.STRING).setSize(40).setAllowNull(false).setIsPrimaryKey(true);
        ftype.add(COD_ENTITY, DataTypes.STRING).setSize(40).setAllowNull(false);
        ftype.add(FEATUREID, DataTypes.STRING).setSize(100);
        ftype.add(OPERATION, DataTypes.INT).setAllowNull(false);
        ftype.add(SELECTED, DataTypes.BOOLEAN);
        ftype.add(COD_EDITSESSION, DataTypes.STRING).setSize(40);
        return ftype;
    }

    public static void add(OnlineWorkspaceImpl workspace, Object editingSession, String entityCode, String featureCode, int operation) {
        workspace.edit(TABLE_NAME, store -> {
            EditableFeature row = store.createNewFeature();
            row.set(COD_CHANGE, workspace.createUniqueCode(TABLE_NAME, DataTypes.STRING));
            row.set(COD_ENTITY, entityCode);
            row.set(FEATUREID, featureCode);
            row.set(OPERATION, operation);
            // New changes start selected; SyncTest shows that revert acts only on selected ones.
            row.set(SELECTED, true);
            // A null session stores no code, so the change counts as accepted at once. For any
            // other session, toString here and String.valueOf below give the same text.
            row.set(COD_EDITSESSION, editingSession == null ? null : editingSession.toString());
            store.insert(row);
        });
    }

    public static void acceptSession(OnlineWorkspaceImpl workspace, Object editingSession) {
        workspace.edit(TABLE_NAME, store -> {
            // The column name is quoted and the session text is bound as the single parameter.
            for (Feature change : store.getFeatures("\"" + COD_EDITSESSION + "\"=?", String.valueOf(editingSession))) {
                EditableFeature row = change.getEditable();
                // The row is kept as an accepted change ready to upload; only its session mark is
                // cleared.
                row.set(COD_EDITSESSION, null);
                store.update(row);
            }
        });
    }

    public static void cancelSession(OnlineWorkspaceImpl workspace, Object editingSession) {
        workspace.edit(TABLE_NAME, store -> {
            for (Feature change : store.getFeatures("\"" + COD_EDITSESSION + "\"=?", String.valueOf(editingSession))) {
                // Only the change rows are removed; the edited features themselves are not touched
                // here.
                store.delete(change);
            }
        });
    }
}
