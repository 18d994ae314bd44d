package org.solvelin.online.lib.api.workingcopy;

import org.solvelin.online.lib.api.OnlineLayer;

/**
 * A layer as the working copy keeps it.
 */
public interface OnlineEntity {

    public String getEntityName();

    public String getLabel();

    public String getDescription();

    public String getFieldForLabel();

    /**
     * The site's description of the layer that this entity keeps in a local table.
     */
    public OnlineLayer getLayer();
}
