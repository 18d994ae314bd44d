/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal;

public interface DataServerExplorerParameters {

    String getProviderName();
}
