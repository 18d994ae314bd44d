/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.observer;

public interface Observer {

    void update(Observable observable, Object notification);
}
