/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal.store.jdbc2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.solvelin.fmap.dal.DataServerExplorer;
import org.solvelin.fmap.dal.DataStoreParameters;
import org.solvelin.fmap.dal.feature.FeatureAttributeDescriptor;
import org.solvelin.fmap.dal.store.jdbc.JDBCNewStoreParameters;
import org.solvelin.fmap.dal.store.jdbc.JDBCServerExplorerParameters;
import org.solvelin.fmap.dal.store.jdbc.JDBCStoreParameters;
import org.solvelin.tools.dispose.impl.AbstractDisposable;

/** The tables of a database: creates them from feature types and gives their parameters. */
public class JDBCServerExplorer extends AbstractDisposable implements DataServerExplorer {

    private final JDBCServerExplorerParameters parameters;

    public JDBCServerExplorer(JDBCServerExplorerParameters parameters) {
        this.parameters = parameters;
    }

    public JDBCServerExplorerParameters getParameters() {
        return parameters;
    }

    public String getProviderName() {
        return parameters.getProviderName();
    }

    public JDBCNewStoreParameters getAddParameters() {
        return new JDBCNewStoreParameters(parameters);
    }

    /** Creates the table of the parameters from their feature type; it must not exist unless overwrite is set. */
    public boolean add(String providerName, DataStoreParameters newParameters, boolean overwrite) {
        JDBCNewStoreParameters params = (JDBCNewStoreParameters) newParameters;
        List<String> columns = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (FeatureAttributeDescriptor attr : params.getDefaultFeatureType().getAttributeDescriptors()) {
            columns.add("\"" + attr.getName() + "\" " + attr.getSQLType() + (attr.allowNull() ? "" : " NOT NULL"));
            if (attr.isPrimaryKey()) {
                keys.add("\"" + attr.getName() + "\"");
            }
        }
        if (!keys.isEmpty()) {
            columns.add("PRIMARY KEY (" + String.join(",", keys) + ")");
        }
        try (Connection conn = DriverManager.getConnection(parameters.getUrl()); Statement st = conn.createStatement()) {
            if (overwrite) {
                st.execute("DROP TABLE IF EXISTS \"" + params.getTable() + "\"");
            }
            st.execute("CREATE TABLE \"" + params.getTable() + "\" (" + String.join(", ", columns) + ")");
            return true;
        } catch (SQLException ex) {
            throw new RuntimeException("Can't create table '" + params.getTable() + "'.", ex);
        }
    }

    @Override
    public JDBCStoreParameters get(String table) {
        return new JDBCStoreParameters(parameters, table);
    }

    @Override
    public boolean exists(DataStoreParameters storeParameters) {
        try (Connection conn = DriverManager.getConnection(parameters.getUrl());
            ResultSet rs = conn.getMetaData().getTables(null, null, ((JDBCStoreParameters) storeParameters).getTable(), null)) {
            return rs.next();
        } catch (SQLException ex) {
            throw new RuntimeException("Can't read the tables of '" + parameters.getUrl() + "'.", ex);
        }
    }

    @Override
    protected void doDispose() {
        // Each call opens and closes its own connection: nothing is held.
    }
}
