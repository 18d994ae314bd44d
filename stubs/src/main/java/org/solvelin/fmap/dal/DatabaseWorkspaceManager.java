/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.solvelin.fmap.dal.store.jdbc.JDBCServerExplorerParameters;
import org.solvelin.fmap.dal.store.jdbc.JDBCStoreParameters;

/** The system tables of a database: 0 resources, 1 stores repository, 2 configuration. */
public class DatabaseWorkspaceManager {

    private static final String[] TABLES = {"GVSIGD_RESOURCES", "GVSIGD_REPOSITORY", "GVSIGD_CONFIG"};
    private static final String[] COLUMNS = {"RESOURCE VARBINARY", "PARAMETERS VARCHAR", "CONFVALUE VARCHAR"};

    private final JDBCServerExplorerParameters parameters;

    public DatabaseWorkspaceManager(JDBCServerExplorerParameters parameters) {
        this.parameters = parameters;
    }

    public boolean existsTable(int id) {
        return query("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME=?", TABLES[id]).equals("1");
    }

    public void createTable(int id) {
        update("CREATE TABLE " + TABLES[id] + " (NAME VARCHAR PRIMARY KEY, " + COLUMNS[id] + ")");
    }

    public void set(String name, String value) {
        update("MERGE INTO GVSIGD_CONFIG (NAME, CONFVALUE) KEY (NAME) VALUES (?, ?)", name, value);
    }

    public String get(String name) {
        return query("SELECT CONFVALUE FROM GVSIGD_CONFIG WHERE NAME=?", name);
    }

    /** A database is a workspace when its stores repository has an id. */
    public void connect() {
        if (get("StoresRepository.id") == null) {
            throw new IllegalStateException("'" + parameters.getUrl() + "' has no stores repository.");
        }
    }

    public void writeStoresRepositoryEntry(String name, DataStoreParameters storeParameters) {
        update("MERGE INTO GVSIGD_REPOSITORY (NAME, PARAMETERS) KEY (NAME) VALUES (?, ?)", name, ((JDBCStoreParameters) storeParameters).getTable());
    }

    private String query(String sql, String value) {
        try (Connection conn = DriverManager.getConnection(parameters.getUrl()); PreparedStatement st = conn.prepareStatement(sql)) {
            st.setString(1, value);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException ex) {
            throw new RuntimeException("Can't query '" + parameters.getUrl() + "'.", ex);
        }
    }

    private void update(String sql, String... values) {
        try (Connection conn = DriverManager.getConnection(parameters.getUrl()); PreparedStatement st = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                st.setString(i + 1, values[i]);
            }
            st.executeUpdate();
        } catch (SQLException ex) {
            throw new RuntimeException("Can't update '" + parameters.getUrl() + "'.", ex);
        }
    }
}
