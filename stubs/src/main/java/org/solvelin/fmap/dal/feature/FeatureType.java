/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal.feature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.solvelin.tools.dynobject.Tags;

public class FeatureType {

    protected final Map<String, FeatureAttributeDescriptor> attributes = new LinkedHashMap<>();
    private final Tags tags = new Tags();
    private String label;
    private String description;

    public FeatureAttributeDescriptor getAttributeDescriptor(String name) {
        return this.attributes.get(name);
    }

    public FeatureAttributeDescriptor get(String name) {
        return getAttributeDescriptor(name);
    }

    public List<FeatureAttributeDescriptor> getAttributeDescriptors() {
        return new ArrayList<>(this.attributes.values());
    }

    public Tags getTags() {
        return tags;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public EditableFeatureType getEditable() {
        EditableFeatureType copy = new EditableFeatureType();
        copy.attributes.putAll(this.attributes);
        copy.setLabel(label);
        copy.setDescription(description);
        return copy;
    }
}
