/*
 * Performs blocking HTTP requests on the calling thread and reports the result through an
 * HttpCallback: the body on status 200, otherwise an error text. post and get only choose the
 * method. request sets the headers, writes the body if there is one, and then reads the status and
 * response.
 */
package location.rtk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpClient {
    public static void post(String url, byte[] body, Map<String, String> headers, HttpCallback callback) {
        request("POST", url, body, headers, callback);
    }

    public static void get(String url, byte[] body, Map<String, String> headers, HttpCallback callback) {
        request("GET", url, body, headers, callback);
    }

    private static void request(String method, String url, byte[] body, Map<String, String> headers, HttpCallback callback) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // headers must not be null; each entry becomes one request header.
            headers.forEach(conn::setRequestProperty);
            // An empty body opens no output stream; body itself must not be null.
            if (body.length > 0) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            // Only 200 counts as success, so a 204 or a 401 reaches onNtripError as "http status
            // 204" or "http status 401".
            if (code != HttpURLConnection.HTTP_OK) {
                callback.onNtripError("http status " + code);
                return;
            }
            try (InputStream in = conn.getInputStream()) {
                callback.onNtripData(in.readAllBytes());
            }
        } catch (IOException e) {
            // Connection, write and read failures all end here, with the exception's text as the
            // message.
            callback.onNtripError(e.toString());
        }
    }
}
