/* Stand-in for the solveLin desktop host's tools-swing library: only the members the Online plug-in calls. */
package org.solvelin.tools.swing.api;

import org.solvelin.tools.swing.api.threadsafedialogs.ThreadSafeDialogsManager;
import org.solvelin.tools.swing.api.windowmanager.WindowManager;

public class ToolsSwingLocator {

    private static final ToolsSwingManager MANAGER = new ToolsSwingManager();
    private static WindowManager windowManager = new WindowManager();
    private static ThreadSafeDialogsManager dialogsManager = new ThreadSafeDialogsManager();

    public static ToolsSwingManager getToolsSwingManager() {
        return MANAGER;
    }

    public static WindowManager getWindowManager() {
        return windowManager;
    }

    public static void registerWindowManager(WindowManager manager) {
        windowManager = manager;
    }

    public static ThreadSafeDialogsManager getThreadSafeDialogsManager() {
        return dialogsManager;
    }

    public static void registerThreadSafeDialogsManager(ThreadSafeDialogsManager manager) {
        dialogsManager = manager;
    }
}
