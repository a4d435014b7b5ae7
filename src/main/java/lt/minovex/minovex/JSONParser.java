/*
 * Builds a UTF-8 form-encoded query from the params map, then sends it as a POST body or appends
 * it to the URL for any other method. It reads the whole reply line by line and parses it as one
 * JSON object. Any I/O or JSON error is printed and turned into a null result, and the finally
 * block disconnects whatever connection was opened.
 */
package lt.minovex.minovex;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Class Name: JSONParser
 * Descr.: sends the params form-encoded (UTF-8) by the method given and reads the answer as JSON
 */
public class JSONParser {

    // Returns the server's answer, or null when the call or the parse fails
    public JSONObject makeHttpRequest(String url, String method, Map<String, String> params) {
        // Declared outside the try so the finally block can disconnect it; it stays null if
        // encoding fails before any connection is opened.
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The separator goes before every pair but the first, so {a=1, b="x y"} yields
                // a=1&b=x+y.
                if (query.length() > 0) query.append('&');
                // A null value is sent as an empty one, giving "key=".
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            // The comparison is case-sensitive: only exactly "POST" writes a body, and any other
            // string goes to the else branch.
            if ("POST".equals(method)) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            } else {
                // An empty map leaves the URL as given; otherwise the query follows a '?'.
                connection = (HttpURLConnection) new URL(query.length() > 0 ? url + "?" + query : url).openConnection();
                connection.setRequestMethod(method);
            }
            // HttpURLConnection throws IOException here for error statuses, so those also end in
            // the catch and a null result.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, so a newline is put back after each line.
                answer.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(answer.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
