package org.solvelin.online.lib.impl;

import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.impl.workspace.FeatureStoreObserver;
import org.solvelin.online.lib.impl.workspace.OnlineWorkingcopyDescriptorImpl;
import org.solvelin.tools.library.Library;

/**
 * Starts the Online library: registers the manager, the persistence of the working copy
 * descriptors and the observer of the edits.
 */
public class OnlineLibrary extends Library {

    @Override
    protected void doInitialize() {
        // The manager is registered in the initialize phase, before doPostInitialize installs the
        // descriptor persistence and the edit observer.
        OnlineLocator.registerOnlineManager(new OnlineManagerImpl());
    }

    @Override
    protected void doPostInitialize() {
        OnlineWorkingcopyDescriptorImpl.selfRegister();
        FeatureStoreObserver.install();
    }
}
