package org.solvelin.online.lib.api;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.solvelin.downloader.DownloaderCredentials;

/**
 * An Online site: its projects, and who is identified on it.
 */
public interface OnlineSite {

    public URL getURL();

    public List<OnlineProject> getProjects() throws IOException;

    /**
     * Sent as the Authorization header of every request when non-blank; authorize replaces it
     * after a 401.
     */
    public String getCurrentAuthorizationToken();

    public void setCurrentAuthorizationToken(String authorization);

    public void setCurrentUserCode(String userCode);

    /**
     * May be null; authorize then returns without changing the token or the user code.
     */
    public OnlineUserIdentificationRequester getUserIdentificationRequester();

    /**
     * The user identified on the site, or null when nobody is.
     */
    public DownloaderCredentials getCredentials();
}
