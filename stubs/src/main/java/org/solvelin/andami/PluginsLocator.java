/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.andami;

public class PluginsLocator {

    private static PluginsManager manager = new PluginsManager();

    public static PluginsManager getPluginsManager() {
        return manager;
    }

    /** A new host start has no shutdown tasks yet. */
    static void reset() {
        manager = new PluginsManager();
    }
}
