/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools;

import org.solvelin.tools.dispose.DisposableManager;
import org.solvelin.tools.folders.FoldersManager;
import org.solvelin.tools.i18n.I18nManager;
import org.solvelin.tools.persistence.PersistenceManager;
import org.solvelin.tools.task.TaskStatusManager;

public class ToolsLocator {

    private static final FoldersManager FOLDERS = new FoldersManager();
    private static final I18nManager I18N = new I18nManager();
    private static final TaskStatusManager TASKS = new TaskStatusManager();
    private static final PersistenceManager PERSISTENCE = new PersistenceManager();
    private static final DisposableManager DISPOSABLES = new DisposableManager();

    public static FoldersManager getFoldersManager() {
        return FOLDERS;
    }

    public static I18nManager getI18nManager() {
        return I18N;
    }

    public static TaskStatusManager getTaskStatusManager() {
        return TASKS;
    }

    public static PersistenceManager getPersistenceManager() {
        return PERSISTENCE;
    }

    public static DisposableManager getDisposableManager() {
        return DISPOSABLES;
    }
}
