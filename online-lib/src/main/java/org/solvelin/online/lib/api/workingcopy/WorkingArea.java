package org.solvelin.online.lib.api.workingcopy;

/**
 * The area of a working copy to keep in sync.
 */
public interface WorkingArea {

    public String getLabel();

    /**
     * xmin, ymin, xmax, ymax.
     */
    public double[] getEnvelope();
}
