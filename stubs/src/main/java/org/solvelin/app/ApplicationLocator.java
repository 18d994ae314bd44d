/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.app;

public class ApplicationLocator {

    private static ApplicationManager manager = new ApplicationManager();

    public static ApplicationManager getApplicationManager() {
        return manager;
    }

    public static ApplicationManager getManager() {
        return manager;
    }

    /** A new host start has its own project, wizards and listeners. */
    public static void reset() {
        manager = new ApplicationManager();
    }
}
