/*
 * Stores working-copy settings as name and value text in a two-column table keyed by name. get
 * reads a value, and set inserts or overwrites one through the workspace.
 */
package org.solvelin.online.lib.impl.workspace.tables;

import java.util.List;

import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.DataTypes;
import org.solvelin.fmap.dal.feature.EditableFeature;
import org.solvelin.fmap.dal.feature.EditableFeatureType;
import org.solvelin.fmap.dal.feature.Feature;
import org.solvelin.fmap.dal.feature.FeatureType;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;

/**
 * ONLINE_CONFIG: the working copy's variables (code, label, site...), by name.
 */
public class VarsTable {

    public static final String TABLE_NAME = "ONLINE_CONFIG";

    private static final String FIELD_NAME = "NAME";
    private static final String FIELD_VALUE = "VARVALUE";

    public static FeatureType featureType() {
        EditableFeatureType ftype = DALLocator.getDataManager().createFeatureType();
        ftype.setLabel("Online variables");
        ftype.getTags().set("ID", TABLE_NAME);
        // NAME is the key, so each name has a single row.
        ftype.add(FIELD_NAME, DataTypes.STRING).setSize(200).setAllowNull(false).setIsPrimaryKey(true);
        ftype.add(FIELD_VALUE, DataTypes.STRING);
        return ftype;
    }

    public static String get(OnlineWorkspaceImpl workspace, String name) {
        List<Feature> vars = workspace.getFeatures(TABLE_NAME, "\"" + FIELD_NAME + "\"=?", name);
        // Returns null both when the name is absent and when its stored value is null.
        return vars.isEmpty() ? null : vars.get(0).getString(FIELD_VALUE);
    }

    public static void set(OnlineWorkspaceImpl workspace, String name, String value) {
        workspace.edit(TABLE_NAME, store -> {
            // The lookup runs on the store inside the same edit, so the choice between insert and
            // update uses that store's view of the table.
            List<Feature> vars = store.getFeatures("\"" + FIELD_NAME + "\"=?", name);
            // An existing row is edited in place, otherwise a new one is made. For example,
            // setting a new name inserts a row, and setting it again updates that row.
            EditableFeature var = vars.isEmpty() ? store.createNewFeature() : vars.get(0).getEditable();
            var.set(FIELD_NAME, name);
            var.set(FIELD_VALUE, value);
            if (vars.isEmpty()) {
                store.insert(var);
            } else {
                store.update(var);
            }
        });
    }
}
