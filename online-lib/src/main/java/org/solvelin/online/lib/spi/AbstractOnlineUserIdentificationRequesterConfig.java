/*
 * Holds the two immutable values shared by requester configurations: the factory name and the site
 * URL, set once at construction. The second constructor reads the name from the factory.
 */
package org.solvelin.online.lib.spi;

import org.solvelin.online.lib.api.OnlineUserIdentificationRequester;

/**
 * Base of the requester configurations: the factory's name and the site's URL.
 */
public abstract class AbstractOnlineUserIdentificationRequesterConfig
        implements OnlineUserIdentificationRequester.OnlineUserIdentificationRequesterConfig {

    private final String factoryName;
    private final String urlOnline;

    public AbstractOnlineUserIdentificationRequesterConfig(String factoryName, String urlOnline) {
        this.factoryName = factoryName;
        this.urlOnline = urlOnline;
    }

    public AbstractOnlineUserIdentificationRequesterConfig(
            OnlineUserIdentificationRequester.OnlineUserIdentificationRequesterFactory factory, String urlOnline) {
        // The factory must not be null, since its name is read here before delegating.
        this(factory.getName(), urlOnline);
    }

    public String getFactoryName() {
        return this.factoryName;
    }

    @Override
    public String getUrlOnline() {
        return this.urlOnline;
    }
}
