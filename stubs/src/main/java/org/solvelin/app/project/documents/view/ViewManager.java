/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.app.project.documents.view;

public class ViewManager {

    public static final String TYPENAME = "project.document.view2d";
}
