package org.solvelin.online.lib.api;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Sends requests to an Online site; each answer's body is saved in a file.
 */
public interface OnlineDownloader {

    /**
     * Each method throws IOException when the request fails or the site answers with a status
     * other than success.
     */
    public File get(URL url) throws IOException;

    public File delete(URL url) throws IOException;

    public File post_json(URL url, String json) throws IOException;

    public File put_json(URL url, String json) throws IOException;
}
