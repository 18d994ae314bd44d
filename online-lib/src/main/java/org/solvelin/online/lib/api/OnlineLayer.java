package org.solvelin.online.lib.api;

/**
 * A layer of an Online project.
 */
public interface OnlineLayer {

    public int getId();

    public String getName();

    public String getLabel();

    /**
     * Null when the site's description of the layer gives no SRS.
     */
    public String getSRS();

    public boolean isReadOnly();

    public String getFeatureCodeFieldName();

    /**
     * The data type of the feature code field.
     */
    public int getFeatureCodeType();
}
