/* Stand-in for the solveLin desktop host (its map): only the members the Online plug-in calls; nothing is drawn. */
package org.solvelin.fmap.mapcontext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.solvelin.fmap.mapcontext.layers.FLayers;

/** A map: its layers, the envelope it shows (xmin, ymin, xmax, ymax) and the geometries highlighted. */
public class MapContext {

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");

    private final FLayers layers = new FLayers();
    private final List<String> highlighted = new ArrayList<>();
    private double[] envelope = {-180, -90, 180, 90};

    public FLayers getLayers() {
        return layers;
    }

    public double[] getEnvelope() {
        return envelope;
    }

    public void setEnvelope(double[] envelope) {
        this.envelope = envelope;
    }

    public List<String> getHighlighted() {
        return highlighted;
    }

    /** The envelope of a WKT geometry: the bounds of its coordinates. */
    public static double[] envelopeOf(String wkt) {
        double[] bounds = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        Matcher number = NUMBER.matcher(wkt);
        for (int i = 0; number.find(); i++) {
            double value = Double.parseDouble(number.group());
            bounds[i % 2] = Math.min(bounds[i % 2], value);
            bounds[2 + i % 2] = Math.max(bounds[2 + i % 2], value);
        }
        return bounds;
    }
}
