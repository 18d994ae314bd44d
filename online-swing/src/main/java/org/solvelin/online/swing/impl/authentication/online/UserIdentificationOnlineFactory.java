/*
 * Supplies the login-based scheme to the online manager and turns a site URL into an online config
 * that builds the login requester.
 */
package org.solvelin.online.swing.impl.authentication.online;

import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.OnlineManager;
import org.solvelin.online.lib.api.OnlineUserIdentificationRequester;

/**
 * Factory for login-based identification, registered with the online manager as "solveLin Online".
 */
public class UserIdentificationOnlineFactory implements OnlineUserIdentificationRequester.OnlineUserIdentificationRequesterFactory {

    @Override
    public String getName() {
        return "solveLin Online";
    }

    @Override
    public UserIdentificationOnlineConfig create(Object... parameters) {
        // parameters[0] must be the site URL as a String; an empty array or another type throws.
        return new UserIdentificationOnlineConfig(this, (String) parameters[0]);
    }

    public static void selfRegister() {
        OnlineManager manager = OnlineLocator.getOnlineManager();
        manager.addUserIdentificationRequester(new UserIdentificationOnlineFactory());
    }

}
