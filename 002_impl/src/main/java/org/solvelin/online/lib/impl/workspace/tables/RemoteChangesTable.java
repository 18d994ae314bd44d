package org.solvelin.online.lib.impl.workspace.tables;

import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.DataTypes;
import org.solvelin.fmap.dal.feature.EditableFeatureType;
import org.solvelin.fmap.dal.feature.FeatureType;

/**
 * ONLINE_REMOTECHANGES: the changes fetched from the site and not yet applied.
 */
public class RemoteChangesTable {

    public static final String TABLE_NAME = "ONLINE_REMOTECHANGES";

    public static FeatureType featureType() {
        EditableFeatureType ftype = DALLocator.getDataManager().createFeatureType();
        ftype.setLabel("Online remote changes");
        ftype.getTags().set("ID", TABLE_NAME);
        ftype.add("COD_REMOTECHANGE", DataTypes.STRING).setSize(40).setAllowNull(false).setIsPrimaryKey(true);
        ftype.add("COD_ENTITY", DataTypes.STRING).setSize(40).setAllowNull(false);
        ftype.add("FEATUREID", DataTypes.STRING).setSize(100);
        ftype.add("OPERATION", DataTypes.INT).setAllowNull(false);
        ftype.add("REVNUMBER", DataTypes.INT);
        ftype.add("DATA", DataTypes.STRING);
        ftype.add("SELECTED", DataTypes.BOOLEAN);
        return ftype;
    }
}
