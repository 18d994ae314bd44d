package org.solvelin.online.app.mainplugin.addlayer;

import org.solvelin.app.ApplicationLocator;
import org.solvelin.app.project.documents.table.TableDocument;

/**
 * Adds a table of a working copy to the project as a table document.
 */
public class WizardOnlineTabular extends AbstractWizardOnline {

    @Override
    public void executeWizard() throws Exception {
        // The table document takes the entity label as its name and goes into the current project.
        ApplicationLocator.getManager().getProjectManager().getCurrentProject()
            .addDocument(new TableDocument(lstTables.getSelectedValue().entity().getLabel(), this.openSelectedStore()));
    }
}
