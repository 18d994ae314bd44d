/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal;

import org.solvelin.fmap.dal.feature.Feature;
import org.solvelin.fmap.dal.feature.FeatureStore;

/**
 * What the host's editing tools announce before they change a store, such as BEFORE_INSERT_FEATURE
 * or BEFORE_ENTER_EDITING_STORE; an observer may refuse it.
 */
public class EditingNotification {

    private final String type;
    private final FeatureStore store;
    private final Feature feature;
    private boolean canceled;

    public EditingNotification(String type, FeatureStore store, Feature feature) {
        this.type = type;
        this.store = store;
        this.feature = feature;
    }

    public String getType() {
        return type;
    }

    public FeatureStore getFeatureStore() {
        return store;
    }

    public Feature getFeature() {
        return feature;
    }

    /** Refuses what is announced. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
