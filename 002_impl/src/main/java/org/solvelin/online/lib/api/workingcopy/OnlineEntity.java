package org.solvelin.online.lib.api.workingcopy;

/**
 * A layer as the working copy keeps it.
 */
public interface OnlineEntity {

    public String getEntityName();

    public String getLabel();

    public String getDescription();

    public String getFieldForLabel();
}
