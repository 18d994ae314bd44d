/*
 * Performs HTTP requests for an online site and saves each response body to a temporary file,
 * which is returned to the caller. send, send_json and post_form build a request per attempt and
 * pass it to executeRequest. That method adds the site's current authorization token, logs the
 * request with the token masked, and runs it through a DownloaderResponseHandler that writes the
 * body to disk and records the status. Each of those methods makes at most three attempts, and
 * only a 401 leads to another attempt; before that attempt, authorize asks the site's
 * identification requester for credentials and stores the new token on the site, where the next
 * executeRequest picks it up.
 */
package org.solvelin.online.lib.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.solvelin.online.lib.api.OnlineDownloader;
import org.solvelin.online.lib.api.OnlineSite;
import org.solvelin.online.lib.api.OnlineUserIdentificationRequester;
import org.solvelin.tools.ToolsLocator;

public class OnlineDownloaderImpl implements OnlineDownloader {

    /**
     * Shared by every request: executeRequest reads the current token from it, and authorize
     * writes the new user code and token back to it.
     */
    private final OnlineSite site;

    /**
     * A new instance is created for each request; after execute returns, the caller reads the
     * outcome through getStatus and getFile rather than from handleResponse's return value.
     */
    private static class DownloaderResponseHandler implements ResponseHandler<Object> {

        /**
         * Holds SC_OK until handleResponse overwrites it with the real status code.
         */
        private int status = HttpStatus.SC_OK;
        private File file;
        private File fallbackFile;
        private HttpResponse response;

        public DownloaderResponseHandler(String urlpath) {
            // removeEnd drops a trailing slash so that ".../items/" yields "items" rather than an
            // empty name, and getBaseName also strips the extension.
            String fileName = FilenameUtils.getBaseName(
                StringUtils.removeEnd(urlpath, "/")
            );
            this.file = ToolsLocator.getFoldersManager().getUniqueTemporaryFile(fileName);
            try {
                String pathFileName = FilenameUtils.getBaseName(
                    StringUtils.removeEnd(new URL(urlpath).getPath(), "/")
                );
                // new URL can throw on a string it cannot parse; the catch then makes the fallback
                // the same file as the primary.
                this.fallbackFile = ToolsLocator.getFoldersManager().getUniqueTemporaryFile(pathFileName);
            } catch(Exception ex) {
                this.fallbackFile = this.file;
            }
        }

        @Override
        public Object handleResponse(HttpResponse response)
            throws ClientProtocolException, IOException {
            // The body is written for every status, errors included, so the caller decides
            // afterwards whether the file is used.
            this.status = response.getStatusLine().getStatusCode();
            this.response = response;
            FileOutputStream out = null;
            try {
                HttpEntity entity = response.getEntity();
                // A response without an entity leaves no file, so send can return null even for a
                // 2xx.
                if (entity == null) {
                    this.file = null;
                    this.fallbackFile = null;
                } else {
                    try {
                        // If the primary file cannot be opened, the fallback is used and file is
                        // reassigned, so getFile reports the file actually written; if both are
                        // the same file the second open fails too and the outer catch handles it.
                        out = new FileOutputStream(this.file);
                    } catch (FileNotFoundException ex1) {
                        // this.file can be not available or used
                        out = new FileOutputStream(this.fallbackFile);
                        this.file = this.fallbackFile;
                    }
                    InputStream content = entity.getContent();
                    IOUtils.copy(content, out);
                }
            } catch (IOException ex) {
                // Any failure clears file before the exception leaves the handler; non-IO
                // exceptions are wrapped so callers only see IOException.
                this.file = null;
                throw ex;
            } catch (Exception ex) {
                this.file = null;
                throw new IOException(ex);
            } finally {
                // closeQuietly accepts null, which covers the no-entity branch where out was never
                // opened.
                IOUtils.closeQuietly(out);
            }
            return null;
        }

        private int getStatus() {
            return this.status;
        }

        private File getFile() {
            return this.file;
        }

    }

    public OnlineDownloaderImpl(OnlineSite site) {
        this.site = site;
    }

    /**
     * A new client is built for each call and closed by try-with-resources once execute returns;
     * the handler has already read the body by then, so closing the client does not cut the
     * download short.
     */
    private DownloaderResponseHandler executeRequest(HttpUriRequest request) throws IOException {
        CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        // Read on every call rather than cached, so a retry made after authorize carries the new
        // token.
        String authorization = this.site.getCurrentAuthorizationToken();
        if (StringUtils.isNotBlank(authorization)) {
            request.addHeader(HttpHeaders.AUTHORIZATION, authorization);
        }
        DownloaderResponseHandler responseHandler
            = new DownloaderResponseHandler(request.getURI().toString());

        System.out.println("REQUEST " + request.getMethod() + " " + request.getURI().toString());
        // Headers go to standard output, with the Authorization value replaced by asterisks.
        for (Header header : request.getAllHeaders()) {
            if (HttpHeaders.AUTHORIZATION.equalsIgnoreCase(header.getName())) {
                System.out.println(header.getName() + ": ****");
            } else {
                System.out.println(header.getName() + ": " + header.getValue());
            }
        }

        if ( request instanceof HttpEntityEnclosingRequestBase ) {
            // Reads the body only for logging; the callers here set a StringEntity or
            // UrlEncodedFormEntity, whose getContent gives a new stream each time, so the request
            // body is still sent in full.
            InputStream content = ((HttpEntityEnclosingRequestBase) request).getEntity().getContent();
            System.out.println("BODY data " + StringUtils.join(IOUtils.readLines(content, "utf-8"),"\n"));
        }
        try (httpClient) {
            // HttpClient calls handleResponse and releases the connection afterwards; an exception
            // thrown by the handler propagates out of this call.
            httpClient.execute(request, responseHandler);
        }
        System.out.println("RESPONSE CODE " + responseHandler.getStatus());
        return responseHandler;
    }

    @Override
    public File get(URL url) throws IOException {
        return this.send(url, "GET");
    }

    /**
     * The method name is matched case-insensitively; anything other than DELETE falls through to
     * GET. For example, three 401 responses in a row call authorize after the first and second
     * attempts only, then the loop ends and the "too many retries" exception carries status 401.
     */
    public File send(URL url, String method) throws IOException {
        // Starts at 500 so a failure before any response, such as URISyntaxException from toURI,
        // is still reported with a status.
        int status = HttpStatus.SC_INTERNAL_SERVER_ERROR;
        try {
            int numretries = 3;
            for (int retries = 0; retries < numretries; retries++) {
                HttpRequestBase request;
                // A null method throws NullPointerException here, which the outer catch wraps with
                // status 500.
                switch (method.toUpperCase()) {
                    case "DELETE":
                        request = new HttpDelete(url.toURI());
                        break;
                    default:
                    case "GET":
                        request = new HttpGet(url.toURI());
                        break;
                }
                // A fresh request is built on every attempt, so these headers and the
                // Authorization header are never duplicated across retries.
                request.setHeader(HttpHeaders.USER_AGENT, "solveLin-desktop");
                request.setHeader(HttpHeaders.REFERER, "http://www.site.example");

                DownloaderResponseHandler responseHandler
                    = this.executeRequest(request);
                status = responseHandler.getStatus();
                // Any 2xx counts as success; the returned file is null when the response had no
                // body.
                if (status >= 200 && status < 300) {
                    return responseHandler.getFile();
                } else if (
                    status >= 300 && status < 400 // Not expected and not managed
                ) {
                    throw new IOExceptionWithStatus(status, // unexpected
                        "Can't call method " + method + " "
                            + Objects.toString(url)
                            + "' HTTPStatus = " + status
                    );
                } else if (status == HttpStatus.SC_UNAUTHORIZED) {
                    // Re-authenticate only if another attempt remains
                    if (retries < numretries - 1) {
                        // authorize swallows its own failures; if the user declines, the token is
                        // unchanged and the next attempt repeats with the old one.
                        this.authorize();
                    }
                } else if (status == HttpStatus.SC_CONFLICT) {
                    retries = numretries; // Version conflict, we need to abort
                    // A 409 gets its own "Version conflict" message and, like other errors, ends
                    // the call without another attempt.
                    throw new IOExceptionWithStatus(status,
                        "Can't call method " + method + " "
                            + Objects.toString(url)
                            + "' " + status + " Version conflict");
                } else if (status >= 400 && status < 500) {
                    // This range check must stay after the 401 and 409 branches, otherwise those
                    // statuses would be caught here first.
                    throw new IOExceptionWithStatus(status,
                        "Can't call method " + method + " "
                            + Objects.toString(url)
                            + "' HTTPStatus = " + status
                    );
                } else if (status >= 500 && status < 600) {
                    throw new IOExceptionWithStatus(status,
                        "Can't call method " + method + " "
                            + Objects.toString(url)
                            + "' HTTPStatus = " + status
                    );
                } else {
                    // Reached for statuses outside 200 to 599, such as 1xx.
                    throw new IOExceptionWithStatus(status, // unexpected
                        "Can't call method " + method + " "
                            + Objects.toString(url)
                            + "' HTTPStatus = " + status
                    );
                }
            }
            // Reached only when every attempt returned 401.
            throw new IOExceptionWithStatus(status,
                "Can't call method " + method + " "
                    + Objects.toString(url)
                    + "' too many retries, last status " + status);
        } catch (IOExceptionWithStatus ex) {
            // Exceptions already carrying a status are rethrown unchanged so they are not wrapped
            // a second time.
            throw ex;
        } catch (Exception ex) {
            // Transport errors and URI errors are wrapped here with the last status seen, or 500
            // if no response arrived.
            throw new IOExceptionWithStatus(status,
                "Can't call method " + method + " "
                    + Objects.toString(url)
                    + "' last status " + status, ex);
        }
    }

    @Override
    public File delete(URL url) throws IOException {
        return this.send(url, "DELETE");
    }

    @Override
    public File post_json(URL url, String json)
        throws IOExceptionWithStatus {
        return this.send_json(url, json, "POST");
    }

    @Override
    public File put_json(URL url, String json)
        throws IOExceptionWithStatus {
        return this.send_json(url, json, "PUT");
    }

    /**
     * Follows the same status handling as send, but sends the JSON string as the body; any method
     * other than PUT falls through to POST.
     */
    private File send_json(URL url, String json, String method)
        throws IOExceptionWithStatus {
        int status = HttpStatus.SC_INTERNAL_SERVER_ERROR;
        try {
            int numretries = 3;
            for (int retries = 0; retries < numretries; retries++) {
                HttpEntityEnclosingRequestBase request;
                switch (method.toUpperCase()) {
                    case "PUT":
                        request = new HttpPut(url.toURI());
                        break;
                    default:
                    case "POST":
                        request = new HttpPost(url.toURI());
                        break;
                }
                // The entity is rebuilt on each attempt because each attempt uses a new request
                // object.
                request.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
                request.setHeader("Content-type", "application/json");

                DownloaderResponseHandler responseHandler
                    = this.executeRequest(request);
                status = responseHandler.getStatus();
                if (status >= 200 && status < 300) {
                    return responseHandler.getFile();
                } else if (
                    status >= 300 && status < 400 // Not expected and not managed
                ) {
                    throw new IOExceptionWithStatus(status, // unexpected
                        "Can't call method " + method + " "
                            + Objects.toString(url)
                            + "' HTTPStatus = " + status
                    );
                } else if (status == HttpStatus.SC_UNAUTHORIZED) {
                    // Re-authenticate only if another attempt remains
                    if (retries < numretries - 1) {
                        this.authorize();
                    }
                } else if (status == HttpStatus.SC_CONFLICT) {
                    retries = numretries; // Version conflict, we need to abort
                    throw new IOExceptionWithStatus(status,
                        "Can't call method " + method + " "
                            + Objects.toString(url)
                            + "' " + status + " Version conflict");
                } else if (status >= 400 && status < 500) {
                    throw new IOExceptionWithStatus(status,
                        "Can't call method " + method + " "
                            + Objects.toString(url)
                            + "' HTTPStatus = " + status
                    );
                } else if (status >= 500 && status < 600) {
                    throw new IOExceptionWithStatus(status,
                        "Can't call method " + method + " "
                            + Objects.toString(url)
                            + "' HTTPStatus = " + status
                    );
                } else {
                    throw new IOExceptionWithStatus(status, // unexpected
                        "Can't call method " + method + " "
                            + Objects.toString(url)
                            + "' HTTPStatus = " + status
                    );
                }
            }
            // As in send, reached only after three 401 responses, but with a different message
            // wording.
            throw new IOExceptionWithStatus(status,
                "Can't call method " + method + " "
                    + Objects.toString(url)
                    + "' last HTTPStatus = " + status
                    + " too many retries");
        } catch (IOExceptionWithStatus ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOExceptionWithStatus(status,
                "Can't call method " + method + " "
                    + Objects.toString(url)
                    + "' last HTTPStatus = " + status, ex);
        }
    }

    /**
     * Only 200 returns the file; any other status except 401 and 500, including 201 or 404, simply
     * starts another attempt, so three such responses end in "too many retries". Errors here are
     * plain IOException without a status.
     */
    public File post_form(URL url, Map<String, String> data) throws IOException {
        try {
            URI uri = url.toURI();
            if (!uri.getPath().endsWith("/")) {
                uri = new URIBuilder(uri).setPath(uri.getPath() + "/").build();
            }
            int numretries = 3;
            for (int retries = 0; retries < numretries; retries++) {
                HttpPost request = new HttpPost(uri);
                List<NameValuePair> params = new ArrayList<>();
                // Fields are encoded in the map's iteration order; a null map throws
                // NullPointerException, which the last catch wraps.
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    params.add(new BasicNameValuePair(key, value));
                }
                UrlEncodedFormEntity formdata
                    = new UrlEncodedFormEntity(params);
                request.setEntity(formdata);
                request.setHeader(
                    "Content-type", "application/x-www-form-urlencoded"
                );
                DownloaderResponseHandler responseHandler
                    = this.executeRequest(request);
                switch (responseHandler.getStatus()) {
                    case HttpStatus.SC_OK:
                        return responseHandler.getFile();
                    case HttpStatus.SC_UNAUTHORIZED:
                        // Re-authenticate only if another attempt remains
                        if (retries < numretries - 1) {
                            // Same rule as in send: no re-authentication after the final attempt,
                            // since no retry would use the token.
                            this.authorize();
                        }
                        break;
                    case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                        throw new IOException("Can't download '" + Objects.toString(url) + "' 500 Server error");
                }
            }
            throw new IOException("Can't download '" + Objects.toString(url) + "' too many retries");
        } catch (IOException ex) {
            // Transport errors from executeRequest and the 500 error pass through unchanged.
            throw ex;
        } catch (Exception ex) {
            throw new IOException("Can't download '" + Objects.toString(url) + "'", ex);
        }
    }

    /**
     * The empty catch swallows every exception, including the missing-requester one, so in
     * practice callers only see whether the site's token changed.
     */
    public void authorize() throws Exception {
        try {
            System.out.println("AUTHORIZATION REQUIRED");
            OnlineUserIdentificationRequester identificationRequester
                = this.site.getUserIdentificationRequester();
            if( identificationRequester == null ) {
                throw new AuthenticationException("Not identification requester configured");
            }
            // When identification fails, the site's user code and token are left as they were.
            if (!identificationRequester.requestIdentification()) {
                return;
            }
            String authorization
                = identificationRequester.getAuthorization();
            // Both values are stored on the shared site, so every later request from this
            // downloader, and any other code that reads the site, uses them.
            this.site.setCurrentUserCode(identificationRequester.getUserId());
            this.site.setCurrentAuthorizationToken(authorization);
            System.out.println("AUTH TOKEN: " + (authorization == null ? null : "****"));
        } catch (Exception ex) {
        }
    }

}
