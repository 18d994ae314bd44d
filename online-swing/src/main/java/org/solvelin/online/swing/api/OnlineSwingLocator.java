package org.solvelin.online.swing.api;

/**
 * Gives the Online swing manager that the swing library registered at start.
 */
public class OnlineSwingLocator {

    /**
     * Null until registerOnlineSwingManager is called. A later call replaces it.
     */
    private static OnlineSwingManager onlineSwingManager;

    public static void registerOnlineSwingManager(OnlineSwingManager manager) {
        onlineSwingManager = manager;
    }

    public static OnlineSwingManager getOnlineSwingManager() {
        return onlineSwingManager;
    }
}
