/* Stand-in for the solveLin desktop host's downloader credentials: only the members the Online plug-in calls. */
package org.solvelin.downloader;

public interface DownloaderCredentials {

    String getUserid();
}
