/* Stand-in for the solveLin desktop host (its map): only the members the Online plug-in calls; nothing is drawn. */
package org.solvelin.fmap.mapcontext.layers;

import java.util.ArrayList;

/** The layers of a map. */
public class FLayers extends ArrayList<FLayer> {

    public FLayer[] getActives() {
        return stream().filter(FLayer::isActive).toArray(FLayer[]::new);
    }
}
