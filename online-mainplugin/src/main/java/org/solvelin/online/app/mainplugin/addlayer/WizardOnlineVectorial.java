package org.solvelin.online.app.mainplugin.addlayer;

import org.solvelin.app.ApplicationLocator;
import org.solvelin.app.project.documents.view.ViewDocument;
import org.solvelin.app.project.documents.view.ViewManager;
import org.solvelin.fmap.mapcontext.layers.vectorial.VectorLayer;

/**
 * Adds a table of a working copy to the active view as a vector layer.
 */
public class WizardOnlineVectorial extends AbstractWizardOnline {

    @Override
    public void executeWizard() throws Exception {
        // Expects the active document to be a view. The layer takes the entity label as its name
        // and is added to that view's layers.
        ViewDocument view = (ViewDocument) ApplicationLocator.getManager().getActiveDocument(ViewManager.TYPENAME);
        view.getMapContext().getLayers().add(new VectorLayer(lstTables.getSelectedValue().entity().getLabel(), this.openSelectedStore()));
    }
}
