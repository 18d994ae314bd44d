package org.solvelin.online.lib.api.workingcopy;

import java.util.Map;

/**
 * A change to a feature of an entity, made locally or on the site.
 */
public interface OnlineChange {

    public String getCode();

    public String getEntityName();

    public String getFeatureCode();

    /**
     * 2 insert, 1 update, 0 delete.
     */
    public int getOperation();

    /**
     * Only selected changes are uploaded, reverted or applied; setSelected on the working copy
     * changes the flag.
     */
    public boolean isSelected();

    /**
     * The feature's values: the site's for a remote change, the local feature's for a local one;
     * null when it is gone.
     */
    public Map<String, Object> getFeature();

    /**
     * The feature's geometry in WKT, or null.
     */
    public String getGeometry();
}
