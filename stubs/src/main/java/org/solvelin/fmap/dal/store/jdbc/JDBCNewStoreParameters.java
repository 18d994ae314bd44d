/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal.store.jdbc;

import org.solvelin.fmap.dal.feature.EditableFeatureType;

/** A table to create, with its feature type. */
public class JDBCNewStoreParameters extends JDBCStoreParameters {

    private EditableFeatureType featureType;

    public JDBCNewStoreParameters(JDBCServerExplorerParameters explorerParameters) {
        super(explorerParameters, null);
    }

    public EditableFeatureType getDefaultFeatureType() {
        return featureType;
    }

    public void setDefaultFeatureType(EditableFeatureType featureType) {
        this.featureType = featureType;
    }
}
