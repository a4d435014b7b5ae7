/*
 * Stub server: stands in for the app's own server (http://markers-api.example/app_files/*.php),
 * OpenWeatherMap's box/city call (http://api.openweathermap.org/data/2.5/box/city) and Facebook's
 * profile pictures (https://graph.facebook.com/<id>/picture), none of which can be had here.
 * It does their work from the requests' values: markers are kept in memory; spots, cities and
 * their weather, the app's info and the banned device ids are seed files in a data folder
 * (stubs/data). The JVM reaches it through a hosts file (stubs/hosts) and trusts its certificate
 * (javax.net.ssl.trustStore, the same key store it serves https with).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    public static final String SEPARATOR = "slaptasisskyriklis";

    public final List<JSONObject> markers = new ArrayList<>();
    public final JSONArray spots, cities;
    public final JSONObject info;
    public final Set<String> banned = new HashSet<>();
    private int nextMarkerId = 1;
    private HttpServer http;
    private HttpsServer https;

    public StubServer(Path data) throws IOException, JSONException {
        spots = new JSONArray(read(data.resolve("spots.json")));
        cities = new JSONArray(read(data.resolve("cities.json")));
        info = new JSONObject(read(data.resolve("info.json")));
        for (String line : Files.readAllLines(data.resolve("banned.txt"), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) banned.add(line.trim());
        }
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /** Serves http on httpPort and, with the key store javax.net.ssl.trustStore names, https on httpsPort. */
    public void start(int httpPort, int httpsPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", new Handler(false));
        http.start();
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", new Handler(true));
        https.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
    }

    private class Handler implements HttpHandler {
        private final boolean secure;

        Handler(boolean secure) {
            this.secure = secure;
        }

        private void notFound(HttpExchange exchange) throws IOException {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                if (secure) {
                    // Answers with status 200 and the image itself, where Facebook's picture call
                    // redirects to the photo by default; the image is one flat colour, not a
                    // profile photo.
                    if (path.endsWith("/picture")) {
                        String id = path.substring(1, path.length() - "/picture".length());
                        send(exchange, 200, "image/png", picture(id, number(query.get("width"), 50), number(query.get("height"), 50)));
                    } else {
                        notFound(exchange);
                    }
                    return;
                }
                Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Object answer;
                switch (path) {
                    case "/app_files/get_markers.php": answer = markers(query.get("uid"), query.get("fbid")); break;
                    case "/app_files/add_marker.php": answer = addMarker(body); break;
                    case "/app_files/delete_marker.php": answer = deleteMarker(body); break;
                    case "/app_files/get_spots.php": answer = spots(); break;
                    case "/app_files/get_user_banned.php": answer = new JSONObject().put("user_banned", banned.contains(query.get("uid")) ? 1 : 0); break;
                    case "/app_files/get_info.php": answer = info; break;
                    // No API key is checked, and any zoom after the fourth bbox value is ignored,
                    // where OpenWeatherMap rejects calls without a valid key and uses the zoom to
                    // choose how many cities to list.
                    case "/data/2.5/box/city": answer = weather(query.get("bbox")); break;
                    default:
                        if (path.startsWith("/app_files/images/") && path.endsWith(".png")) {
                            String name = path.substring("/app_files/images/".length(), path.length() - 4);
                            send(exchange, 200, "image/png", banner(name.toUpperCase()));
                        } else {
                            notFound(exchange);
                        }
                        return;
                }
                send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static int number(String value, int otherwise) {
        try {
            return Math.max(1, Math.min(1000, Integer.parseInt(value)));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static boolean given(String value) {
        return value != null && !value.isEmpty();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
    }

    /** get_markers.php: every marker, numbered from 1; marker_creator is 1 for the asker's own. */
    synchronized JSONObject markers(String uid, String fbid) throws JSONException {
        JSONObject answer = new JSONObject().put("totalMarkers", markers.size());
        int n = 0;
        for (JSONObject m : markers) {
            n++;
            String fbId = m.optString("fb_id");
            String text = (given(fbId) ? "<b>" + html(m.optString("fb_name") + " " + m.optString("fb_lastname")) + "</b><br/>" : "")
                    + (m.getString("comment").isEmpty() ? "" : html(m.getString("comment")) + "<br/>") + "<i>" + m.getString("date") + "</i>";
            boolean own = (given(uid) && uid.equals(m.getString("creator"))) || (given(fbid) && fbid.equals(fbId));
            answer.put("marker_latitude" + n, m.getString("latitude"))
                    .put("marker_longitude" + n, m.getString("longitude"))
                    .put("marker_snippet" + n, (given(fbId) ? fbId : "NETINKA") + SEPARATOR + text)
                    .put("marker_type" + n, m.getInt("type"))
                    .put("marker_date" + n, m.getString("date"))
                    .put("marker_id" + n, m.getInt("id"))
                    .put("m_fb_id" + n, fbId)
                    .put("marker_creator" + n, own ? 1 : 0);
        }
        return answer;
    }

    /** add_marker.php: stores the marker that the form describes. */
    public synchronized JSONObject addMarker(Map<String, String> form) throws JSONException {
        String creator = form.get("marker_creator");
        int type;
        double latitude, longitude;
        try {
            type = Integer.parseInt(form.get("marker_type"));
            latitude = Double.parseDouble(form.get("marker_latitude"));
            longitude = Double.parseDouble(form.get("marker_longitude"));
        } catch (NumberFormatException | NullPointerException e) {
            return new JSONObject().put("message", "The marker's place or type is missing");
        }
        if (type < 1 || type > 4 || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return new JSONObject().put("message", "The marker's place or type is wrong");
        }
        if (!given(creator)) return new JSONObject().put("message", "The marker's creator is missing");
        if (banned.contains(creator)) return new JSONObject().put("message", "You have been blocked");
        markers.add(new JSONObject().put("id", nextMarkerId++)
                .put("latitude", String.valueOf(latitude)).put("longitude", String.valueOf(longitude))
                .put("comment", form.getOrDefault("marker_comment", ""))
                .put("type", type).put("creator", creator)
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .put("fb_id", form.getOrDefault("marker_fb_id", ""))
                .put("fb_name", form.getOrDefault("marker_fb_name", ""))
                .put("fb_lastname", form.getOrDefault("marker_fb_lastname", "")));
        return new JSONObject().put("message", "Marker added");
    }

    /** delete_marker.php: removes the marker for its creator (device or Facebook user) alone. */
    synchronized JSONObject deleteMarker(Map<String, String> form) throws JSONException {
        String creator = form.get("marker_creator"), fbid = form.get("fbid");
        for (Iterator<JSONObject> it = markers.iterator(); it.hasNext(); ) {
            JSONObject m = it.next();
            if (!String.valueOf(m.getInt("id")).equals(form.get("marker_id"))) continue;
            if ((given(creator) && creator.equals(m.getString("creator"))) || (given(fbid) && fbid.equals(m.optString("fb_id")))) {
                it.remove();
                return new JSONObject().put("message", "Marker removed");
            }
            return new JSONObject().put("message", "Only its creator can remove this marker");
        }
        return new JSONObject().put("message", "There is no such marker");
    }

    private JSONObject spots() throws JSONException {
        JSONObject answer = new JSONObject().put("totalSpots", spots.length());
        for (int i = 0; i < spots.length(); i++) {
            JSONObject spot = spots.getJSONObject(i);
            answer.put("marker_latitude" + (i + 1), String.valueOf(spot.getDouble("lat")))
                    .put("marker_longitude" + (i + 1), String.valueOf(spot.getDouble("lon")))
                    .put("marker_comment" + (i + 1), spot.getString("comment"));
        }
        return answer;
    }

    /** box/city: the seed cities inside the rectangle that bbox=lon,lat,lon,lat[,zoom] spans. */
    JSONObject weather(String bbox) throws JSONException {
        String[] parts = bbox == null ? new String[0] : bbox.split(",");
        if (parts.length < 4) return new JSONObject().put("cod", "400").put("message", "bbox needs lon,lat,lon,lat");
        double lon1 = Double.parseDouble(parts[0]), lat1 = Double.parseDouble(parts[1]);
        double lon2 = Double.parseDouble(parts[2]), lat2 = Double.parseDouble(parts[3]);
        JSONArray list = new JSONArray();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            double lat = city.getDouble("lat"), lon = city.getDouble("lon");
            if (lat < Math.min(lat1, lat2) || lat > Math.max(lat1, lat2) || lon < Math.min(lon1, lon2) || lon > Math.max(lon1, lon2)) continue;
            list.put(new JSONObject().put("name", city.getString("name"))
                    .put("coord", new JSONObject().put("lat", lat).put("lon", lon))
                    .put("main", new JSONObject().put("temp", city.getDouble("temp")))
                    .put("wind", new JSONObject().put("speed", city.getDouble("wind_speed")).put("deg", city.getDouble("wind_deg")))
                    .put("weather", new JSONArray().put(new JSONObject().put("icon", city.getString("icon")))));
        }
        // Each city carries only its name, coord, main.temp, wind and weather icon, fewer fields
        // than OpenWeatherMap sends.
        return new JSONObject().put("cod", 200).put("cnt", list.length()).put("list", list);
    }

    /** A picture of the asked size in a colour made from the Facebook id. */
    private static byte[] picture(String id, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((id.hashCode() & 0xffff) / 65535f, 0.6f, 0.8f)));
        g.fillRect(0, 0, width, height);
        g.dispose();
        return png(image);
    }

    /** A sponsor banner with its name on it. */
    private static byte[] banner(String name) throws IOException {
        BufferedImage image = new BufferedImage(600, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFFD54F));
        g.fillRect(0, 0, 600, 150);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        g.drawString(name, (600 - g.getFontMetrics().stringWidth(name)) / 2, 100);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Runs the server on ports 80 and 443 with the data folder given (default: stub.data). */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(Paths.get(args.length > 0 ? args[0] : System.getProperty("stub.data", "stubs/data")));
        server.start(80, 443);
        System.out.println("Stub server up on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}
