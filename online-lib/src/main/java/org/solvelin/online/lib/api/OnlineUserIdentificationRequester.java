package org.solvelin.online.lib.api;

import org.solvelin.downloader.DownloaderCredentials;

/**
 * Asks who the user is, and gets the authorization for a site.
 */
public interface OnlineUserIdentificationRequester {

    public interface OnlineUserIdentificationCredentials extends DownloaderCredentials {

        public String getAccessToken();
    }

    public interface OnlineUserIdentificationRequesterConfig {

        public String getUrlOnline();

        public OnlineUserIdentificationRequester createUserIdentificationRequester();
    }

    public interface OnlineUserIdentificationRequesterFactory {

        public String getName();

        public OnlineUserIdentificationRequesterConfig create(Object... args);
    }

    /**
     * Returns true when the user has been identified.
     */
    public boolean requestIdentification();

    /**
     * Stored on the site as its current user code once identification succeeds.
     */
    public String getUserId();

    /**
     * Read only after requestIdentification returns true, and sent as it is as the Authorization
     * header value.
     */
    public String getAuthorization();
}
