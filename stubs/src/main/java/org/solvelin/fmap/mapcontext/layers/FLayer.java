/* Stand-in for the solveLin desktop host (its map): only the members the Online plug-in calls; nothing is drawn. */
package org.solvelin.fmap.mapcontext.layers;

/** A layer of a map; the user makes some active. */
public abstract class FLayer {

    private final String name;
    private boolean active;

    protected FLayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString() {
        return name;
    }
}
