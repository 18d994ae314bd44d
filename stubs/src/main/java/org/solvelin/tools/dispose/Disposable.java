/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.dispose;

public interface Disposable {

    /** Releases one reference; the last one frees the object. */
    void dispose();
}
