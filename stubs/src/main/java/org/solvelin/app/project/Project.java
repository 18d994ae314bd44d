/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.app.project;

import java.util.ArrayList;
import java.util.List;

import org.solvelin.app.project.documents.Document;

/** A project: its documents (views, tables). */
public class Project {

    private final List<Document> documents = new ArrayList<>();

    public void addDocument(Document document) {
        documents.add(document);
    }

    public List<Document> getDocuments(String typeName) {
        List<Document> found = new ArrayList<>();
        documents.forEach(document -> {
            if (document.getTypeName().equals(typeName)) {
                found.add(document);
            }
        });
        return found;
    }
}
