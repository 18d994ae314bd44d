/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal.store.jdbc;

import org.solvelin.fmap.dal.DataStoreParameters;

/** A table of a database. */
public class JDBCStoreParameters implements DataStoreParameters {

    private final JDBCServerExplorerParameters explorerParameters;
    private String table;

    public JDBCStoreParameters(JDBCServerExplorerParameters explorerParameters, String table) {
        this.explorerParameters = explorerParameters;
        this.table = table;
    }

    public JDBCServerExplorerParameters getExplorerParameters() {
        return explorerParameters;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getUrl() {
        return explorerParameters.getUrl();
    }
}
