/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.app.project.documents.table;

import org.solvelin.app.project.documents.Document;
import org.solvelin.fmap.dal.feature.FeatureStore;

/** A table of a project: the features of a store, which it keeps open. */
public class TableDocument extends Document {

    public static final String TYPENAME = "project.document.table";

    private final FeatureStore store;

    public TableDocument(String name, FeatureStore store) {
        super(name);
        this.store = store;
    }

    @Override
    public String getTypeName() {
        return TYPENAME;
    }
}
