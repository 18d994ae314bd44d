/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal.feature;

import java.util.Map;

public class EditableFeature extends Feature {

    EditableFeature(FeatureType type, Map<String, Object> values, Object reference) {
        super(type, values, reference);
    }

    public void set(String name, Object value) {
        this.values.put(name, value);
    }
}
