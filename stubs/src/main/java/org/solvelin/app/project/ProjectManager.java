/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.app.project;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The current project, and the listeners told of what happens to projects. */
public class ProjectManager {

    /** Event 14: a project was started (made the current one). */
    public static class ProjectEvent extends ActionEvent {

        public ProjectEvent(Project project, int id) {
            super(project, id, "project");
        }

        public int getId() {
            return getID();
        }

        public Project getProject() {
            return (Project) getSource();
        }
    }

    public static final int PROJECT_STARTED = 14;

    private final List<ActionListener> listeners = new CopyOnWriteArrayList<>();
    private Project currentProject;

    public void addProjectListener(ActionListener listener) {
        listeners.add(listener);
    }

    public Project getCurrentProject() {
        return currentProject;
    }

    public void setCurrentProject(Project project) {
        this.currentProject = project;
        ProjectEvent event = new ProjectEvent(project, PROJECT_STARTED);
        listeners.forEach(listener -> listener.actionPerformed(event));
    }
}
