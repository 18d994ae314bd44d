/*
 * Stand-in for the Online site (a web server): users, projects, layers and their features held in
 * memory, loaded from a JSON data file. It binds to 127.0.0.1 only.
 */
package org.solvelin.stubs.onlinesite;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The paths: POST /auth/api-token-auth/ (form username, password) answers {"token": ...};
 * GET /api/projects/ the projects with their layers; GET /api/layers/ID/features/?offset=N&amp;limit=M
 * a page of the layer's features (those with the code given as code=C alone) with the site's
 * revision and the total; GET /api/layers/ID/changes/?since=N the layer's changes after a
 * revision; POST /api/layers/ID/changes/ a change {operation (2 insert, 1 update, 0 delete), code,
 * feature, efectivedate, comment}, answering the new revision and the feature as stored, or 409
 * when the feature's version is older than the site's. Every path but login needs the header
 * "Authorization: JWT token".
 */
public class OnlineSiteServer {

    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<JsonObject> projects = new ArrayList<>();
    private final Map<String, JsonObject> layers = new HashMap<>();
    private final Map<String, List<JsonObject>> features = new HashMap<>();
    private final List<JsonObject> changes = new ArrayList<>();
    private int revision = 0;

    /** The field that numbers the versions of a feature. */
    private static final String VERSION = "feat_version_gvol";

    public OnlineSiteServer(int port, InputStream data) throws IOException {
        JsonObject json = Json.createReader(data).readObject();
        for (JsonObject user : json.getJsonArray("users").getValuesAs(JsonObject.class)) {
            passwords.put(user.getString("username"), user.getString("password"));
        }
        for (JsonObject project : json.getJsonArray("projects").getValuesAs(JsonObject.class)) {
            JsonArrayBuilder layers = Json.createArrayBuilder();
            for (JsonObject layer : project.getJsonArray("layers").getValuesAs(JsonObject.class)) {
                features.put(String.valueOf(layer.getInt("id")), new ArrayList<>(layer.getJsonArray("features").getValuesAs(JsonObject.class)));
                this.layers.put(String.valueOf(layer.getInt("id")), Json.createObjectBuilder(layer).remove("features").build());
                layers.add(this.layers.get(String.valueOf(layer.getInt("id"))));
            }
            projects.add(Json.createObjectBuilder(project).add("layers", layers).build());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/auth/api-token-auth/", this::login);
        server.createContext("/api/", this::api);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String password = passwords.get(form.get("username"));
        if (password == null || !password.equals(form.get("password"))) {
            answer(exchange, 400, Json.createObjectBuilder().add("error", "Unable to log in with provided credentials.").build());
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, form.get("username"));
        answer(exchange, 200, Json.createObjectBuilder().add("token", token).build());
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("JWT ") || !tokens.containsKey(authorization.substring(4))) {
            answer(exchange, 401, Json.createObjectBuilder().add("error", "Authentication required.").build());
            return;
        }
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length == 3 && path[2].equals("projects")) {
            JsonArrayBuilder list = Json.createArrayBuilder();
            projects.forEach(list::add);
            answer(exchange, 200, Json.createObjectBuilder().add("projects", list).build());
        } else if (path.length == 5 && path[2].equals("layers") && path[4].equals("features") && features.containsKey(path[3])) {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            List<JsonObject> layerFeatures = new ArrayList<>(features.get(path[3]));
            String codeField = layers.get(path[3]).getString("code_field");
            layerFeatures.removeIf(feature -> query.containsKey("code") && !query.get("code").equals(feature.getString(codeField)));
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(layerFeatures.size())));
            JsonArrayBuilder page = Json.createArrayBuilder();
            layerFeatures.subList(Math.min(offset, layerFeatures.size()), Math.min(offset + limit, layerFeatures.size())).forEach(page::add);
            answer(exchange, 200, Json.createObjectBuilder()
                .add("revision", revision)
                .add("total", layerFeatures.size())
                .add("features", page)
                .build());
        } else if (path.length == 5 && path[2].equals("layers") && path[4].equals("changes") && features.containsKey(path[3])) {
            if (exchange.getRequestMethod().equals("POST")) {
                change(exchange, path[3], Json.createReader(exchange.getRequestBody()).readObject());
                return;
            }
            int since = Integer.parseInt(parse(exchange.getRequestURI().getRawQuery()).getOrDefault("since", "-1"));
            JsonArrayBuilder list = Json.createArrayBuilder();
            changes.stream().filter(change -> change.getString("layer").equals(path[3]) && change.getInt("revision") > since).forEach(list::add);
            answer(exchange, 200, Json.createObjectBuilder().add("revision", revision).add("changes", list).build());
        } else {
            answer(exchange, 404, Json.createObjectBuilder().add("error", "Not found.").build());
        }
    }

    private void change(HttpExchange exchange, String layerId, JsonObject change) throws IOException {
        List<JsonObject> layerFeatures = features.get(layerId);
        String codeField = layers.get(layerId).getString("code_field");
        int operation = change.getInt("operation");
        int index = -1;
        for (int i = 0; i < layerFeatures.size(); i++) {
            if (layerFeatures.get(i).getString(codeField).equals(change.getString("code"))) {
                index = i;
            }
        }
        if (operation == 2 ? index >= 0 : index < 0) {
            answer(exchange, operation == 2 ? 409 : 404, Json.createObjectBuilder().add("error", "No such feature, or one already.").build());
            return;
        }
        int version = index < 0 ? 0 : layerFeatures.get(index).getInt(VERSION, 0);
        if (operation == 1 && change.getJsonObject("feature").getInt(VERSION, 0) < version) {
            answer(exchange, 409, Json.createObjectBuilder().add("error", "The feature has a newer version.").build());
            return;
        }
        JsonObject feature;
        if (operation == 0) {
            feature = layerFeatures.remove(index);
        } else {
            feature = change.getJsonObject("feature");
            if (feature.containsKey(VERSION)) {
                feature = Json.createObjectBuilder(feature).add(VERSION, version + 1).build();
            }
            if (index < 0) {
                layerFeatures.add(feature);
            } else {
                layerFeatures.set(index, feature);
            }
        }
        revision++;
        changes.add(Json.createObjectBuilder(change).add("layer", layerId).add("revision", revision).add("feature", feature).build());
        answer(exchange, 200, Json.createObjectBuilder().add("revision", revision).add("feature", feature).build());
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, JsonValue body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: OnlineSiteServer [--port N] [--data FILE]; by default port 8000 and the data shipped beside it. */
    public static void main(String[] args) throws IOException {
        int port = 8000;
        InputStream data = OnlineSiteServer.class.getResourceAsStream("/onlinesite-data.json");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                data = new FileInputStream(args[i + 1]);
            }
        }
        OnlineSiteServer site = new OnlineSiteServer(port, data);
        System.out.println("Online site stand-in on http://127.0.0.1:" + site.getPort() + "/");
    }
}
