/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal.store.h2;

import java.io.File;

import org.solvelin.fmap.dal.store.jdbc.JDBCServerExplorerParameters;
import org.solvelin.tools.persistence.Persistent;
import org.solvelin.tools.persistence.PersistentState;
import org.solvelin.tools.util.HasAFile;

/** Parameters of an H2 database in a file; the JDBC URL is built from the file. */
public class H2SpatialServerExplorerParameters implements JDBCServerExplorerParameters, HasAFile, Persistent {

    private File file;

    @Override
    public String getProviderName() {
        return "H2Spatial";
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public String getUrl() {
        return "jdbc:h2:file:" + H2SpatialUtils.removeH2FileNameExtension(file.getAbsolutePath());
    }

    @Override
    public String toJson() {
        return javax.json.Json.createObjectBuilder().add("provider", getProviderName()).add("url", getUrl()).build().toString();
    }

    @Override
    public void saveToState(PersistentState state) {
        state.set("file", file.getAbsolutePath());
    }

    @Override
    public void loadFromState(PersistentState state) {
        this.file = new File(state.getString("file"));
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
