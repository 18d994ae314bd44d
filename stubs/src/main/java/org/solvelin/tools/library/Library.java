/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.library;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * A library of a plug-in, found by {@link ServiceLoader}. The host initializes every library,
 * then post-initializes every library, so a library may use others in doPostInitialize.
 */
public abstract class Library {

    private static boolean initialized = false;

    protected void doInitialize() {
    }

    protected void doPostInitialize() {
    }

    /** The host's start of the libraries; later calls do nothing. */
    public static synchronized void initializeAll() {
        if (initialized) {
            return;
        }
        initialized = true;
        List<Library> libraries = new ArrayList<>();
        ServiceLoader.load(Library.class).forEach(libraries::add);
        libraries.forEach(Library::doInitialize);
        libraries.forEach(Library::doPostInitialize);
    }
}
