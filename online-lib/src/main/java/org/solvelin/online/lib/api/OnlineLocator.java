package org.solvelin.online.lib.api;

/**
 * Gives the Online manager that the library registered at start.
 */
public class OnlineLocator {

    /**
     * Null until registerOnlineManager runs; each registration replaces the previous manager for
     * every caller.
     */
    private static OnlineManager onlineManager;

    public static void registerOnlineManager(OnlineManager manager) {
        onlineManager = manager;
    }

    public static OnlineManager getOnlineManager() {
        return onlineManager;
    }
}
