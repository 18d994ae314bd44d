/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.persistence;

import org.solvelin.tools.persistence.exception.PersistenceException;

public interface Persistent {

    void saveToState(PersistentState state) throws PersistenceException;

    void loadFromState(PersistentState state) throws PersistenceException;
}
