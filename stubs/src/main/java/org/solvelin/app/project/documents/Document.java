/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.app.project.documents;

/** A document of a project. */
public abstract class Document {

    private final String name;

    protected Document(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract String getTypeName();
}
