/*
 * Hooks the Online swing part into library startup. Initialization puts a new
 * DefaultOnlineSwingManager in OnlineSwingLocator. Post-initialization has the guest and Online
 * identification factories register themselves.
 */
package org.solvelin.online.swing.impl;

import org.solvelin.online.swing.api.OnlineSwingLocator;
import org.solvelin.online.swing.impl.authentication.none.UserIdentificationGuestFactory;
import org.solvelin.online.swing.impl.authentication.online.UserIdentificationOnlineFactory;
import org.solvelin.tools.library.Library;

/**
 * Starts the Online swing part: registers the swing manager and the identification requesters.
 */
public class OnlineSwingLibrary extends Library {

    @Override
    protected void doInitialize() {
        // The locator keeps one static field, so this replaces any manager registered before.
        OnlineSwingLocator.registerOnlineSwingManager(new DefaultOnlineSwingManager());
    }

    @Override
    protected void doPostInitialize() {
        UserIdentificationGuestFactory.selfRegister();
        UserIdentificationOnlineFactory.selfRegister();
    }
}
