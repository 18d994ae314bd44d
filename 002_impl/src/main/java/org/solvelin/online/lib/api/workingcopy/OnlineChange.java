package org.solvelin.online.lib.api.workingcopy;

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

    public boolean isSelected();
}
