/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal.feature;

public class EditableFeatureType extends FeatureType {

    public FeatureAttributeDescriptor add(String name, int type) {
        FeatureAttributeDescriptor attribute = new FeatureAttributeDescriptor(name, type);
        this.attributes.put(name, attribute);
        return attribute;
    }
}
