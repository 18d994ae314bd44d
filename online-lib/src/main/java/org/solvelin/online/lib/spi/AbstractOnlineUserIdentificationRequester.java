package org.solvelin.online.lib.spi;

import org.solvelin.online.lib.api.OnlineUserIdentificationRequester;

/**
 * Base of the requesters: the user and the authorization come from the credentials that the
 * requester got.
 */
public abstract class AbstractOnlineUserIdentificationRequester implements OnlineUserIdentificationRequester {

    protected final OnlineUserIdentificationRequesterConfig config;

    public AbstractOnlineUserIdentificationRequester(OnlineUserIdentificationRequesterConfig config) {
        this.config = config;
    }

    /**
     * The credentials of the last identification, or null.
     */
    public abstract OnlineUserIdentificationCredentials getCredentials();

    /**
     * The credentials stored by an earlier identification with this requester, or null.
     */
    protected OnlineUserIdentificationCredentials retrieveCredentials() {
        // By default, the same credentials as getCredentials(). A subclass can override this to
        // give stored ones.
        return this.getCredentials();
    }

    @Override
    public String getUserId() {
        // No credentials means not identified yet, so the user id is null.
        OnlineUserIdentificationCredentials credentials = this.getCredentials();
        return credentials == null ? null : credentials.getUserid();
    }

    @Override
    public String getAuthorization() {
        // The authorization is the credentials' access token, null before any identification.
        OnlineUserIdentificationCredentials credentials = this.getCredentials();
        return credentials == null ? null : credentials.getAccessToken();
    }
}
