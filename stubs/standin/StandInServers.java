/*
 * Serves two local HTTP endpoints from JSON data held in memory: an HTTPS API server and a plain
 * report server, both filled from the seed file read by start(). The constructor turns each seeded
 * track into the stored form that track listing returns, with its start set a given number of days
 * before now, its end one hour later and its points wrapped in a GeoJSON LineString text. Posted
 * tracks are converted to that same form, and each posted stop point gets an id one above the
 * largest id held so far. Every path goes through route, which reads the body as ISO-8859-1 for
 * multipart requests and UTF-8 otherwise, then parses the query and calls the handler. Route sends
 * a Refusal back with its own status, sends other JSON or runtime errors back as 400, and wraps
 * every error text in a {message} object. The javax.net.ssl.trustStore and trustStorePassword
 * properties must be set before start(), since the HTTPS key is loaded from that store; stop()
 * closes both servers at once.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the two servers the app talks to and this machine cannot reach: the GeoCollect API
 * (https://geocollect.example:1337, RemoteConfig.URL) and the report server (reports.example:8181).
 * Both listen on 127.0.0.1 (stubs/hosts points the names there) and keep their data in memory,
 * seeded from stubs/standin/seed.json. The API's key is in the keystore that the JVM trusts
 * (javax.net.ssl.trustStore, made by tools/standin-keystore.sh).
 */
public class StandInServers {
    private static final String SEED = "stubs/standin/seed.json";
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private final HttpServer mApi;
    private final HttpServer mReports;
    private final JSONObject mSeed;
    private final Map<String, JSONObject> mTracks = new LinkedHashMap<>();
    private final List<JSONObject> mStopPoints = new ArrayList<>();
    private final List<byte[]> mUploads = new ArrayList<>();

    private interface Route {
        Object answer(HttpExchange exchange, String body, Map<String, String> query) throws JSONException;
    }

    /**
     * An answer with an error status and a message.
     */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static StandInServers start() throws IOException, JSONException {
        return new StandInServers(new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)));
    }

    private StandInServers(JSONObject seed) throws IOException, JSONException {
        mSeed = seed;
        JSONArray tracks = seed.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            long start = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(track.getInt("days_ago"));
            JSONObject stored = new JSONObject()
                    .put("uuid", track.getString("uuid"))
                    .put("title", track.getString("title"))
                    .put("startdate", formatDate(new Date(start)))
                    .put("enddate", formatDate(new Date(start + TimeUnit.HOURS.toMillis(1))))
                    .put("total_street", track.getDouble("total_street"))
                    .put("geojson", lineString(track.getJSONArray("coordinates")))
                    .put("user", userRef(track.getInt("user")));
            mTracks.put(stored.getString("uuid"), stored);
        }
        JSONArray stopPoints = seed.getJSONArray("stoppoints");
        for (int i = 0; i < stopPoints.length(); i++) {
            mStopPoints.add(stopPoints.getJSONObject(i));
        }

        HttpsServer api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 1337), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        mApi = api;
        route(mApi, "/auth/local", this::login);
        route(mApi, "/api/minimized_tracks", (exchange, body, query) -> listTracks(query));
        route(mApi, "/tracks", (exchange, body, query) -> addTrack(new JSONObject(body)));
        route(mApi, "/stoppoints", (exchange, body, query) ->
                "POST".equals(exchange.getRequestMethod()) ? addStopPoint(new JSONObject(body)) : listStopPoints(query));
        route(mApi, "/upload", (exchange, body, query) -> upload(exchange, body));
        route(mApi, "/mbtiles", (exchange, body, query) -> mSeed.getJSONArray("mbtiles"));
        route(mApi, "/provinces", (exchange, body, query) -> provinces(exchange.getRequestURI().getPath()));
        route(mApi, "/api/fs", (exchange, body, query) -> listFolder(query.get("relative_path")));
        mApi.start();

        mReports = HttpServer.create(new InetSocketAddress("127.0.0.1", 8181), 0);
        route(mReports, "/api/report", (exchange, body, query) -> mSeed.getJSONArray("reports"));
        mReports.start();
    }

    private static SSLContext serverContext() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        mApi.stop(0);
        mReports.stop(0);
    }

    private static void route(HttpServer server, String path, Route route) {
        server.createContext(path, exchange -> {
            int status = 200;
            String answer;
            try {
                // ISO-8859-1 keeps every byte of an upload as one char; JSON comes in UTF-8.
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                String body = new String(exchange.getRequestBody().readAllBytes(),
                        type.startsWith("multipart/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
                answer = route.answer(exchange, body, query(exchange.getRequestURI().getRawQuery())).toString();
            } catch (Refusal refusal) {
                status = refusal.status;
                answer = message(refusal.getMessage());
            } catch (JSONException | RuntimeException e) {
                status = 400;
                answer = message(String.valueOf(e.getMessage()));
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static String message(String text) {
        try {
            return new JSONObject().put("message", text).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private JSONObject findUser(int id) throws JSONException {
        JSONArray users = mSeed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getInt("id") == id) {
                return users.getJSONObject(i);
            }
        }
        throw new Refusal(404, "No user " + id);
    }

    private JSONObject userRef(int id) throws JSONException {
        return new JSONObject().put("id", id).put("username", findUser(id).getString("username"));
    }

    /**
     * POST auth/local {identifier, password}: the user's profile and a token, or status 400.
     */
    private JSONObject login(HttpExchange exchange, String body, Map<String, String> query) throws JSONException {
        JSONObject request = new JSONObject(body);
        String identifier = request.optString("identifier");
        JSONArray users = mSeed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            boolean known = identifier.equals(user.getString("username")) || identifier.equals(user.getString("email"));
            if (known && request.optString("password").equals(user.getString("password"))) {
                JSONObject profile = new JSONObject(user.toString());
                profile.remove("password");
                return new JSONObject().put("jwt", java.util.UUID.randomUUID().toString()).put("user", profile);
            }
        }
        throw new Refusal(400, "Identifier or password invalid.");
    }

    private JSONArray listTracks(Map<String, String> query) throws JSONException {
        int userId = Integer.parseInt(query.get("user"));
        JSONArray tracks = new JSONArray();
        for (JSONObject track : mTracks.values()) {
            if (track.getJSONObject("user").getInt("id") == userId) {
                tracks.put(track);
            }
        }
        return tracks;
    }

    /**
     * POST tracks: the app sends the dates as Date.toString() text and the fixes as a JSON text of
     * {latitude, longitude, ...}; they are kept in the form api/minimized_tracks gives back.
     */
    private JSONObject addTrack(JSONObject posted) throws JSONException {
        JSONArray locations = new JSONArray(posted.getString("locations"));
        JSONArray coordinates = new JSONArray();
        for (int i = 0; i < locations.length(); i++) {
            JSONObject location = locations.getJSONObject(i);
            coordinates.put(new JSONArray().put(location.getDouble("longitude")).put(location.getDouble("latitude")));
        }
        JSONObject stored = new JSONObject()
                .put("uuid", posted.getString("uuid"))
                .put("title", posted.optString("title", posted.getString("uuid")))
                .put("total_street", posted.optDouble("total_street", 0))
                .put("geojson", lineString(coordinates))
                .put("user", userRef(posted.getInt("user")));
        for (String key : new String[]{"startdate", "enddate"}) {
            if (posted.has(key)) {
                stored.put(key, formatDate(parsePostedDate(posted.getString(key))));
            }
        }
        mTracks.put(stored.getString("uuid"), stored);
        return stored;
    }

    private static String lineString(JSONArray coordinates) throws JSONException {
        return new JSONObject().put("type", "LineString").put("coordinates", coordinates).toString();
    }

    private static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private static Date parsePostedDate(String text) {
        try {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text);
        } catch (ParseException e) {
            throw new Refusal(400, "Bad date " + text);
        }
    }

    private JSONObject addStopPoint(JSONObject posted) throws JSONException {
        int id = 0;
        for (JSONObject point : mStopPoints) {
            id = Math.max(id, point.getInt("id"));
        }
        posted.put("id", id + 1);
        mStopPoints.add(posted);
        return posted;
    }

    /**
     * GET stoppoints?_limit=N&_sort=id:DESC&user=ID: that user's points, newest id first.
     */
    private JSONArray listStopPoints(Map<String, String> query) throws JSONException {
        int userId = Integer.parseInt(query.get("user"));
        int limit = Integer.parseInt(query.getOrDefault("_limit", "100"));
        List<JSONObject> points = new ArrayList<>();
        for (JSONObject point : mStopPoints) {
            if (point.getInt("user") == userId) {
                points.add(point);
            }
        }
        points.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
        return new JSONArray(points.subList(0, Math.min(limit, points.size())));
    }

    /**
     * POST upload, multipart/form-data: keeps each part named "files" and answers [{id, name}].
     */
    private JSONArray upload(HttpExchange exchange, String body) throws JSONException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = contentType.indexOf("boundary=");
        JSONArray answer = new JSONArray();
        if (at >= 0) {
            String boundary = "--" + contentType.substring(at + "boundary=".length());
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"files\"")) {
                    continue;
                }
                String content = part.substring(headersEnd + 4, part.length() - 2);
                mUploads.add(content.getBytes(StandardCharsets.ISO_8859_1));
                answer.put(new JSONObject().put("id", mUploads.size()).put("size", content.length()));
            }
        }
        if (answer.length() == 0) {
            throw new Refusal(400, "Files are empty");
        }
        return answer;
    }

    private Object provinces(String path) throws JSONException {
        JSONObject provinces = mSeed.getJSONObject("provinces");
        String name = path.replaceFirst("^/provinces/?", "");
        if (name.isEmpty()) {
            JSONArray names = new JSONArray();
            for (Iterator<String> keys = provinces.keys(); keys.hasNext(); ) {
                names.put(keys.next());
            }
            return names;
        }
        if (!provinces.has(name)) {
            throw new Refusal(404, "No province " + name);
        }
        return provinces.getJSONArray(name);
    }

    /**
     * GET api/fs?type=list&relative_path=P: the names in folder P of the file tree.
     */
    private JSONArray listFolder(String relativePath) throws JSONException {
        JSONObject folder = mSeed.getJSONObject("files");
        for (String name : relativePath.split("/")) {
            if (!name.isEmpty()) {
                if (folder.optJSONObject(name) == null) {
                    throw new Refusal(404, "No folder " + relativePath);
                }
                folder = folder.getJSONObject(name);
            }
        }
        JSONArray names = new JSONArray();
        for (Iterator<String> keys = folder.keys(); keys.hasNext(); ) {
            names.put(keys.next());
        }
        return names;
    }
}
