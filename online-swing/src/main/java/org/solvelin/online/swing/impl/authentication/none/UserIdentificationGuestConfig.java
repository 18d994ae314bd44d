/*
 * Holds the guest factory and site URL in the shared base config and turns them into a guest
 * requester.
 */
package org.solvelin.online.swing.impl.authentication.none;

import org.solvelin.online.lib.api.OnlineUserIdentificationRequester;
import org.solvelin.online.lib.spi.AbstractOnlineUserIdentificationRequesterConfig;

public class UserIdentificationGuestConfig extends AbstractOnlineUserIdentificationRequesterConfig implements OnlineUserIdentificationRequester.OnlineUserIdentificationRequesterConfig {

    public UserIdentificationGuestConfig(UserIdentificationGuestFactory factory, String siteURL) {
        super(factory, siteURL);
    }

    @Override
    public OnlineUserIdentificationRequester createUserIdentificationRequester() {
        return new UserIdentificationGuest(this);
    }

}
