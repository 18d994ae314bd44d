/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal.feature;

import java.util.Collections;
import java.util.List;

/** What a store tells its observers, such as before_Insert_Feature or after_FinishEditing_DataStore. */
public class FeatureStoreNotification {

    private final String type;
    private final FeatureStore source;
    private final Object editingSession;
    private final int editMode;
    Feature feature;
    String expression;
    List<Feature> inserted = Collections.emptyList();
    List<Feature> updated = Collections.emptyList();
    List<Feature> deleted = Collections.emptyList();
    private boolean canceled = false;

    FeatureStoreNotification(String type, FeatureStore source, Object editingSession, int editMode) {
        this.type = type;
        this.source = source;
        this.editingSession = editingSession;
        this.editMode = editMode;
    }

    public String getType() {
        return type;
    }

    public FeatureStore getSource() {
        return source;
    }

    public Object getEditingSession() {
        return editingSession;
    }

    public int getEditMode() {
        return editMode;
    }

    public Feature getFeature() {
        return feature;
    }

    /** The filter of a deletion by expression; the feature is null then. */
    public String getExpression() {
        return expression;
    }

    public List<Feature> getInsertedsFeatures() {
        return inserted;
    }

    public List<Feature> getUpdatedsFeatures() {
        return updated;
    }

    public List<Feature> getDeletedsFeatures() {
        return deleted;
    }

    /** Changes of the feature type are not made through this data layer: always empty. */
    public List<FeatureType> getChangedsFeatureTypes() {
        return Collections.emptyList();
    }

    public void cancel() {
        this.canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
