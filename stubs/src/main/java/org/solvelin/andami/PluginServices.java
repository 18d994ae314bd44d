/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.andami;

import org.solvelin.tools.dynobject.DynObject;

/** A plug-in as the host knows it: its properties, kept between starts. */
public class PluginServices {

    private final DynObject properties;

    PluginServices(DynObject properties) {
        this.properties = properties;
    }

    public DynObject getPluginProperties() {
        return properties;
    }
}
