/*
 * Defines the column names and the row wrapper that the two change tables share, plus static
 * helpers that list, filter, select and delete an entity's change rows through the workspace.
 * ChangeRow reads its fields straight from its stored row. It builds feature values either from
 * the row's JSON DATA or by fetching the current feature from the workspace. Every write goes
 * through workspace.edit on the named table.
 */
package org.solvelin.online.lib.impl.workspace.tables;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.json.Json;

import org.solvelin.fmap.dal.feature.EditableFeature;
import org.solvelin.fmap.dal.feature.Feature;
import org.solvelin.online.lib.api.workingcopy.OnlineChange;
import org.solvelin.online.lib.impl.OnlineLayerImpl;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;

/**
 * What ONLINE_WSCHANGES and ONLINE_REMOTECHANGES share: one row per change to a feature of an
 * entity, that the user may select.
 */
public class ChangesTable {

    static final String COD_CHANGE = "COD_CHANGE";
    static final String COD_ENTITY = "COD_ENTITY";
    static final String FEATUREID = "FEATUREID";
    static final String OPERATION = "OPERATION";
    static final String SELECTED = "SELECTED";

    /**
     * Wraps one stored row together with the entity it belongs to; it keeps the table name so
     * setSelected edits the table the row came from.
     */
    public static class ChangeRow implements OnlineChange {

        private final OnlineWorkspaceImpl workspace;
        private final String tableName;
        private final Feature row;
        private final EntitiesTable.EntityRow entity;

        private ChangeRow(OnlineWorkspaceImpl workspace, String tableName, Feature row, EntitiesTable.EntityRow entity) {
            this.workspace = workspace;
            this.tableName = tableName;
            this.row = row;
            this.entity = entity;
        }

        @Override
        public String getCode() {
            return this.row.getString(COD_CHANGE);
        }

        @Override
        public String getEntityName() {
            return this.entity.getEntityName();
        }

        @Override
        public String getFeatureCode() {
            return this.row.getString(FEATUREID);
        }

        @Override
        public int getOperation() {
            return this.row.getInt(OPERATION);
        }

        @Override
        public boolean isSelected() {
            // A null or missing SELECTED value counts as not selected.
            return Boolean.TRUE.equals(this.row.get(SELECTED));
        }

        /**
         * The site revision of a remote change.
         */
        public int getRevision() {
            return this.row.getInt(RemoteChangesTable.REVNUMBER);
        }

        /**
         * The feature's values as the site sent them with a remote change, in JSON.
         */
        private String getData() {
            return this.row.getString(RemoteChangesTable.DATA);
        }

        @Override
        public Map<String, Object> getFeature() {
            OnlineLayerImpl layer = this.entity.getLayer();
            // A row that carries DATA already holds the feature's values as JSON, so they are
            // parsed instead of read from the workspace.
            if (this.getData() != null) {
                return layer.toValues(Json.createReader(new StringReader(this.getData())).readObject());
            }
            // Otherwise the current feature is fetched by its code. Only the first match is used,
            // and null is returned when there is none. Converting it to JSON and back gives values
            // in the same form as the DATA branch.
            List<Feature> features = this.workspace.getFeatures(this.entity, this.getFeatureCode());
            return features.isEmpty() ? null : layer.toValues(layer.toJson(features.get(0)));
        }

        @Override
        public String getGeometry() {
            Map<String, Object> feature = this.getFeature();
            // Null when no feature is found or when the layer's geometry field holds null;
            // otherwise that field's value as text.
            return feature == null ? null : Objects.toString(feature.get(this.entity.getLayer().getGeometryFieldName()), null);
        }
    }

    /**
     * The changes of an entity, in the order they were made or fetched.
     */
    public static List<ChangeRow> get(OnlineWorkspaceImpl workspace, String tableName, EntitiesTable.EntityRow entity) {
        List<ChangeRow> changes = new ArrayList<>();
        // Matches rows on the entity code passed as a bound parameter, not text pasted into the
        // filter.
        for (Feature row : workspace.getFeatures(tableName, "\"" + COD_ENTITY + "\"=?", entity.getEntityCode())) {
            changes.add(new ChangeRow(workspace, tableName, row, entity));
        }
        return changes;
    }

    public static List<ChangeRow> getSelected(OnlineWorkspaceImpl workspace, String tableName, EntitiesTable.EntityRow entity) {
        List<ChangeRow> changes = get(workspace, tableName, entity);
        // Loads every change of the entity, then filters in memory.
        changes.removeIf(change -> !change.isSelected());
        return changes;
    }

    public static void setSelected(OnlineWorkspaceImpl workspace, OnlineChange change, boolean selected) {
        // Only a ChangeRow built by this class can be passed; any other OnlineChange
        // implementation throws ClassCastException here.
        ChangeRow changeRow = (ChangeRow) change;
        workspace.edit(changeRow.tableName, store -> {
            EditableFeature row = changeRow.row.getEditable();
            row.set(SELECTED, selected);
            // The update goes to the row's own table, since edit was called with
            // changeRow.tableName.
            store.update(row);
        });
    }

    public static void remove(OnlineWorkspaceImpl workspace, String tableName, List<ChangeRow> changes) {
        // All deletions share one edit call; an empty list deletes nothing.
        workspace.edit(tableName, store -> {
            for (ChangeRow change : changes) {
                store.delete(change.row);
            }
        });
    }
}
