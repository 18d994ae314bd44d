/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal.feature;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** The values of one row; the reference is its row id in the table, null until stored. */
public class Feature {

    protected final FeatureType type;
    protected final Map<String, Object> values;
    private final Object reference;

    Feature(FeatureType type, Map<String, Object> values, Object reference) {
        this.type = type;
        this.values = new HashMap<>(values);
        this.reference = reference;
    }

    public Object getReference() {
        return reference;
    }

    public Object get(String name) {
        return this.values.get(name);
    }

    public String getString(String name) {
        return Objects.toString(this.values.get(name), null);
    }

    public int getInt(String name) {
        Object value = this.values.get(name);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public EditableFeature getEditable() {
        return new EditableFeature(type, values, reference);
    }
}
