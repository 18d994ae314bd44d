/*
 * Holds a named working area with a rectangular envelope and tests WKT text against it by scanning
 * for coordinate pairs and checking each pair against the envelope bounds.
 */
package org.solvelin.online.lib.impl.workspace;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.solvelin.online.lib.api.workingcopy.WorkingArea;

/**
 * Implementation of {@link WorkingArea}.
 */
public class WorkingAreaImpl implements WorkingArea {

    /**
     * One decimal number, which may be negative and may have a fraction and an exponent, captured
     * as a group.
     */
    private static final String NUMBER = "(-?\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?)";
    /**
     * An x and a y separated by whitespace, so group 1 is x and group 2 is y.
     */
    private static final Pattern COORDINATE = Pattern.compile(NUMBER + "\\s+" + NUMBER);

    private final String label;
    private final double[] envelope;

    public WorkingAreaImpl(String label, double[] envelope) {
        this.label = label;
        this.envelope = envelope;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public double[] getEnvelope() {
        return this.envelope;
    }

    /**
     * True when a coordinate of the WKT geometry falls in the envelope.
     */
    public boolean contains(String wkt) {
        Matcher coordinate = COORDINATE.matcher(wkt == null ? "" : wkt);
        while (coordinate.find()) {
            double x = Double.parseDouble(coordinate.group(1));
            double y = Double.parseDouble(coordinate.group(2));
            // Bounds are read as minX, minY, maxX, maxY and are inclusive. With {0, 0, 10, 10},
            // "POINT (3 4)" gives x=3 and y=4 and returns true. Null text, or text with no pair,
            // returns false.
            if (x >= envelope[0] && y >= envelope[1] && x <= envelope[2] && y <= envelope[3]) {
                return true;
            }
        }
        return false;
    }
}
