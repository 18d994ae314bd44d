/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.app;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.solvelin.app.gui.WizardPanel;
import org.solvelin.app.project.ProjectManager;
import org.solvelin.app.project.documents.Document;

/** The application: its project, the wizards that add tables and layers, and its window's size. */
public class ApplicationManager {

    public interface UIManager {

        Dimension getInternalSize();
    }

    private final ProjectManager projectManager = new ProjectManager();
    private final List<Class<? extends WizardPanel>> tableWizards = new ArrayList<>();
    private Document activeDocument;

    public ProjectManager getProjectManager() {
        return projectManager;
    }

    public void registerAddTableWizard(String name, String description, Class<? extends WizardPanel> wizard) {
        tableWizards.add(wizard);
    }

    public List<Class<? extends WizardPanel>> getAddTableWizards() {
        return tableWizards;
    }

    /** The active document when it is of that type, else null. */
    public Document getActiveDocument(String typeName) {
        return activeDocument != null && activeDocument.getTypeName().equals(typeName) ? activeDocument : null;
    }

    public void setActiveDocument(Document document) {
        this.activeDocument = document;
    }

    public UIManager getUIManager() {
        return () -> new Dimension(1200, 800);
    }
}
