/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.app.project.documents.view;

import org.solvelin.app.project.documents.Document;
import org.solvelin.fmap.mapcontext.MapContext;

/** A view: a map of layers. */
public class ViewDocument extends Document {

    private final MapContext mapContext = new MapContext();

    public ViewDocument(String name) {
        super(name);
    }

    public MapContext getMapContext() {
        return mapContext;
    }

    @Override
    public String getTypeName() {
        return ViewManager.TYPENAME;
    }
}
