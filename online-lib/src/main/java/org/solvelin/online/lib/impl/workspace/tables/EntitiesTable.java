/*
 * Defines the entities table's schema and static helpers to insert, list, look up and update its
 * rows through the workspace's edit and query calls. Each EntityRow parses the stored LAYER JSON
 * into an OnlineLayerImpl when it is built, and answers label, description and label field from
 * that layer. Code, name and revision come straight from the row. An entity must be inserted
 * before getAll or getByName can return it, and setLocalRevision records each later download.
 */
package org.solvelin.online.lib.impl.workspace.tables;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.json.Json;

import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.DataTypes;
import org.solvelin.fmap.dal.feature.EditableFeature;
import org.solvelin.fmap.dal.feature.EditableFeatureType;
import org.solvelin.fmap.dal.feature.Feature;
import org.solvelin.fmap.dal.feature.FeatureType;
import org.solvelin.online.lib.api.workingcopy.OnlineEntity;
import org.solvelin.online.lib.impl.OnlineLayerImpl;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;

/**
 * ONLINE_ENTITIES: one row per layer of the working copy's project, with the layer as the site
 * described it and the site revision of its last download.
 */
public class EntitiesTable {

    public static final String TABLE_NAME = "ONLINE_ENTITIES";

    private static final String COD_ENTITY = "COD_ENTITY";
    private static final String ENTITY_NAME = "ENTITY_NAME";
    private static final String LAYER = "LAYER";
    private static final String LOCAL_REVISION = "LOCAL_REVISION";

    public static class EntityRow implements OnlineEntity {

        private final Feature row;
        private final OnlineLayerImpl layer;

        private EntityRow(Feature row) {
            this.row = row;
            // LAYER must hold a JSON object. It is parsed once here, so every later getter reuses
            // this same layer instance.
            this.layer = new OnlineLayerImpl(Json.createReader(new StringReader(row.getString(LAYER))).readObject());
        }

        public String getEntityCode() {
            return this.row.getString(COD_ENTITY);
        }

        @Override
        public String getEntityName() {
            return this.row.getString(ENTITY_NAME);
        }

        @Override
        public OnlineLayerImpl getLayer() {
            return this.layer;
        }

        @Override
        public String getLabel() {
            return this.getLayer().getLabel();
        }

        @Override
        public String getDescription() {
            return this.getLayer().getDescription();
        }

        @Override
        public String getFieldForLabel() {
            return this.getLayer().getFieldForLabel();
        }

        /**
         * The site revision of the last download, -1 before any.
         */
        public int getLocalRevision() {
            return this.row.getInt(LOCAL_REVISION);
        }
    }

    public static FeatureType featureType() {
        EditableFeatureType ftype = DALLocator.getDataManager().createFeatureType();
        ftype.setLabel("Online entities");
        // The ID tag carries the table name, the same name used in every edit and query below.
        ftype.getTags().set("ID", TABLE_NAME);
        // The entity code is the key and may not be null.
        ftype.add(COD_ENTITY, DataTypes.STRING).setSize(40).setAllowNull(false).setIsPrimaryKey(true);
        ftype.add(ENTITY_NAME, DataTypes.STRING).setSize(200).setAllowNull(false);
        ftype.add(LAYER, DataTypes.STRING);
        ftype.add(LOCAL_REVISION, DataTypes.INT);
        return ftype;
    }

    public static void insert(OnlineWorkspaceImpl workspace, OnlineLayerImpl layer) {
        workspace.edit(TABLE_NAME, store -> {
            EditableFeature row = store.createNewFeature();
            // The layer's id becomes the text code; for example, id 7 is stored as "7".
            row.set(COD_ENTITY, String.valueOf(layer.getId()));
            row.set(ENTITY_NAME, layer.getName());
            // The layer is kept as JSON text so EntityRow can rebuild it.
            row.set(LAYER, layer.toJson().toString());
            row.set(LOCAL_REVISION, -1);
            store.insert(row);
        });
    }

    public static List<EntityRow> getAll(OnlineWorkspaceImpl workspace) {
        List<EntityRow> entities = new ArrayList<>();
        // A null filter returns every row.
        for (Feature row : workspace.getFeatures(TABLE_NAME, null)) {
            entities.add(new EntityRow(row));
        }
        return entities;
    }

    public static EntityRow getByName(OnlineWorkspaceImpl workspace, String entityName) {
        List<Feature> rows = workspace.getFeatures(TABLE_NAME, "\"" + ENTITY_NAME + "\"=?", entityName);
        // If several rows share the name, only the first is wrapped; if none match, the result is
        // null.
        return rows.isEmpty() ? null : new EntityRow(rows.get(0));
    }

    public static void setLocalRevision(OnlineWorkspaceImpl workspace, EntityRow entity, int revision) {
        workspace.edit(TABLE_NAME, store -> {
            // Edits the row this EntityRow was built from, inside a single edit of the table.
            EditableFeature row = entity.row.getEditable();
            row.set(LOCAL_REVISION, revision);
            store.update(row);
        });
    }
}
