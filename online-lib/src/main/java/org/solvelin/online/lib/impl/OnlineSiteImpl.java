package org.solvelin.online.lib.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonObject;

import org.apache.commons.lang3.StringUtils;
import org.solvelin.downloader.DownloaderCredentials;
import org.solvelin.json.Json;
import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.OnlineProject;
import org.solvelin.online.lib.api.OnlineSite;
import org.solvelin.online.lib.api.OnlineUserIdentificationRequester;

/**
 * An Online site reached over HTTP. Its requests carry the authorization got from the
 * site's identification requester.
 */
public class OnlineSiteImpl implements OnlineSite {

    private URL url;
    private String authorization;
    private String userCode;
    private OnlineUserIdentificationRequester requester;
    private List<OnlineProject> projects;

    public void connect(URL siteurl) throws IOException {
        String base = siteurl.toString();
        // A trailing slash is added so relative paths resolve under the site path. Without it, a
        // base ending in "/online" would lose "online" when "api/projects/" is resolved against
        // it.
        this.url = new URL(StringUtils.endsWith(base, "/") ? base : base + "/");
        // Cached projects belong to the previous URL, so they are dropped and fetched again on the
        // next getProjects.
        this.projects = null;
    }

    @Override
    public URL getURL() {
        return this.url;
    }

    @Override
    public List<OnlineProject> getProjects() throws IOException {
        // The project list is fetched once per connect and then reused. Projects added on the site
        // later are not seen until connect is called again.
        if (this.projects == null) {
            List<OnlineProject> list = new ArrayList<>();
            for (JsonObject project : this.getJson("api/projects/").getJsonArray("projects").getValuesAs(JsonObject.class)) {
                list.add(new OnlineProjectImpl(this, project));
            }
            this.projects = list;
        }
        return this.projects;
    }

    /**
     * A page of a layer's features, with the site's revision and the layer's total.
     */
    public JsonObject getFeatures(int layerId, int offset, int limit) throws IOException {
        return this.getJson("api/layers/" + layerId + "/features/?offset=" + offset + "&limit=" + limit);
    }

    /**
     * A layer's feature as the site has it, or null when the site has none with the code.
     */
    public JsonObject getFeature(int layerId, String code) throws IOException {
        // The code is URL-encoded as UTF-8 so characters such as & or spaces cannot break the
        // query. When the site returns several features, only the first is kept.
        List<JsonObject> features = this.getJson("api/layers/" + layerId + "/features/?code=" + URLEncoder.encode(code, StandardCharsets.UTF_8))
            .getJsonArray("features").getValuesAs(JsonObject.class);
        return features.isEmpty() ? null : features.get(0);
    }

    /**
     * The changes to a layer after a site revision, in the order they were made.
     */
    public JsonObject getChanges(int layerId, int revision) throws IOException {
        return this.getJson("api/layers/" + layerId + "/changes/?since=" + revision);
    }

    /**
     * Makes a change to a layer; the answer holds the new revision and the feature as stored.
     */
    public JsonObject sendChange(int layerId, JsonObject change) throws IOException {
        // The change's JSON text is posted to the layer's changes collection.
        URL changes = new URL(this.url, "api/layers/" + layerId + "/changes/");
        return read(new OnlineDownloaderImpl(this).post_json(changes, change.toString()));
    }

    private JsonObject getJson(String path) throws IOException {
        // A new downloader bound to this site is made for each request.
        return read(new OnlineDownloaderImpl(this).get(new URL(this.url, path)));
    }

    /**
     * The downloader hands back a file holding the response body, which is parsed as one JSON
     * object. The stream is closed even when parsing fails.
     */
    private static JsonObject read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return Json.createObject(in);
        }
    }

    @Override
    public String getCurrentAuthorizationToken() {
        return this.authorization;
    }

    @Override
    public void setCurrentAuthorizationToken(String authorization) {
        this.authorization = authorization;
    }

    @Override
    public void setCurrentUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * Made once from the requester factory that the manager chooses for a site.
     */
    @Override
    public OnlineUserIdentificationRequester getUserIdentificationRequester() {
        // Without a factory, null is returned and nothing is cached, so the next call looks it up
        // again. The cast requires the located manager to be an OnlineManagerImpl.
        if (this.requester == null) {
            OnlineUserIdentificationRequester.OnlineUserIdentificationRequesterFactory factory
                = ((OnlineManagerImpl) OnlineLocator.getOnlineManager()).getUserIdentificationRequesterFactory();
            if (factory != null) {
                this.requester = factory.create(this.url.toString()).createUserIdentificationRequester();
            }
        }
        return this.requester;
    }

    @Override
    public DownloaderCredentials getCredentials() {
        // The code is copied to a local so the returned credentials keep this call's value even if
        // setCurrentUserCode changes it later. The result is null until a user code is set.
        String user = this.userCode;
        return user == null ? null : () -> user;
    }
}
