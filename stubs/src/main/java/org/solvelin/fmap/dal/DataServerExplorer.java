/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal;

import org.solvelin.tools.dispose.Disposable;

public interface DataServerExplorer extends Disposable {

    DataStoreParameters get(String name);

    boolean exists(DataStoreParameters parameters);
}
