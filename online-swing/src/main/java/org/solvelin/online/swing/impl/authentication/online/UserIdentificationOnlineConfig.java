package org.solvelin.online.swing.impl.authentication.online;

import org.solvelin.online.lib.api.OnlineUserIdentificationRequester;
import org.solvelin.online.lib.spi.AbstractOnlineUserIdentificationRequesterConfig;

/**
 * Configuration for the solveLin Online requester; holds the factory and site URL via the base class.
 */
public class UserIdentificationOnlineConfig extends AbstractOnlineUserIdentificationRequesterConfig implements OnlineUserIdentificationRequester.OnlineUserIdentificationRequesterConfig {

    public UserIdentificationOnlineConfig(UserIdentificationOnlineFactory factory, String siteURL) {
        super(factory, siteURL);
    }

    @Override
    public OnlineUserIdentificationRequester createUserIdentificationRequester() {
        
        return new UserIdentificationOnline(this);
    }

}
