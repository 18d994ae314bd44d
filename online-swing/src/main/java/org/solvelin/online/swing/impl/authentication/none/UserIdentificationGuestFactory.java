/*
 * Registers the guest scheme with the online manager and turns a site URL into a guest config.
 */
package org.solvelin.online.swing.impl.authentication.none;

import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.OnlineManager;
import org.solvelin.online.lib.api.OnlineUserIdentificationRequester;

public class UserIdentificationGuestFactory implements OnlineUserIdentificationRequester.OnlineUserIdentificationRequesterFactory {

    @Override
    public String getName() {
        return "Guest";
    }

    @Override
    public UserIdentificationGuestConfig create(Object... parameters) {
        // The first parameter must be the site URL as a String; an empty array throws
        // ArrayIndexOutOfBoundsException and another type throws ClassCastException.
        return new UserIdentificationGuestConfig(this, (String) parameters[0]);
    }

    public static void selfRegister() {
        OnlineManager manager = OnlineLocator.getOnlineManager();
        manager.addUserIdentificationRequester(new UserIdentificationGuestFactory());
    }

}
