/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal.store.jdbc;

import org.solvelin.fmap.dal.DataServerExplorerParameters;

public interface JDBCServerExplorerParameters extends DataServerExplorerParameters {

    String getUrl();

    String toJson();
}
