/* Stand-in for the solveLin desktop host (its map): only the members the Online plug-in calls; nothing is drawn. */
package org.solvelin.fmap.mapcontext.layers.vectorial;

import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.fmap.mapcontext.layers.FLayer;

/** A layer of the features of a store. */
public class VectorLayer extends FLayer {

    private final FeatureStore store;

    public VectorLayer(String name, FeatureStore store) {
        super(name);
        this.store = store;
    }

    public FeatureStore getFeatureStore() {
        return store;
    }
}
