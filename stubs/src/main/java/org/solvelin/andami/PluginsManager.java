/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.andami;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Keeps the tasks that plug-ins run when the host exits. */
public class PluginsManager {

    private final List<Object[]> shutdownTasks = new ArrayList<>();

    public void addShutdownTask(String name, Runnable task, boolean inEventThread, int priority) {
        shutdownTasks.add(new Object[] {priority, task});
    }

    /** Runs the tasks, those with the highest priority first. */
    void runShutdownTasks() {
        shutdownTasks.sort(Comparator.comparing(task -> -(Integer) task[0]));
        shutdownTasks.forEach(task -> ((Runnable) task[1]).run());
    }
}
