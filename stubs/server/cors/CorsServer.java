// Stand-in for the CORS correction service, which can't be had: a local HTTP server with one account
// that relays the RTCM corrections and ephemeris it was made with, encrypted as the service does.
package cors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CorsServer {
    // the private key paired with CryptoScheme.CORSSDK's public key (PKCS#8, Base64)
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAOxwwqacwezG/NRYDhFWRmg/i/mLyq8cQ1ZVJJ/e0ytpRroVSbnslS8mZA9rm+KBGtuxb62XLCrcKG9Lw9giAGdyC5jbCeWTnAoOlVSFPLffMEsREjKXSN4Vfc6JKuezQF4+hE1G5WFVWA/78oUff9DTIHOKlaEeJGCF3mNVMJH5AgMBAAECgYAt22nZRC51dJuNOJ3T3XqO1gJZLjRrlYz21dEiY6ZrtUGnLiFMOtctW6IM/pcvjVAu+2E4VwlVL7l06oorpV6T0iY57eSaou7Abf/geozK4g7hU36Ko6yIWaERcIK/u/5aHkvCyXwzox538wVxmG1y53fWbxRILnplyHY3bxV0jQJBAP4TIX6MxEi+7/2go32nZGCHyX5wuwHzsJLYSPAzph1/RkDKLXuW5YCtKNWFagN23ZDYPJNbI59ZboTqPgKEpgUCQQDuO2vqAT7jWBeWxIlDiTFhP3YFDRrfYW7IP562B5w+BAnLTtMJ/7ok0HalVpdxq9MCvoWGcVer3Y4LaBYXOWplAkBlWQA9WK1bTz6v7woIL2Ns1f1cAF+4UZqXmMrPderHTWOaqIsoB3MYtvnY4lT9eMa85mSTawF0qNnbDw0ZOAx5AkA+Ud0RAfJplonVLuSZfjIktm0xNRRqixpn1/y0sZj1wCivvpcGbpdLOh1Pcy961PAGL8DOQqgklXirEzd0K9jhAkEA2O1crW1KOg4aEsV7DAeFsa0b1p0lxf+/gYKW399eG6LZdlVtfmhTsx77olazT2sgqOGPCgIoPRQ5JDeM9wvF/A==";
    private final HttpServer server;
    private final String account;
    private final byte[] corrections;
    private final Map<String, byte[]> ephemeris;
    public volatile String lastGga;

    public CorsServer(String user, String pass, byte[] corrections, Map<String, byte[]> ephemeris) throws IOException {
        this.account = user + ":" + pass;
        this.corrections = corrections;
        this.ephemeris = ephemeris;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (exchange.getRequestURI().getPath().equals("/ephdata")) {
            if (!("Basic " + Base64.getEncoder().encodeToString(account.getBytes())).equals(authorization)) {
                reply(exchange, 401, "unauthorized".getBytes());
                return;
            }
            ByteArrayOutputStream eph = new ByteArrayOutputStream();
            for (String system : exchange.getRequestHeaders().getFirst("ephSystem").split(",")) {
                eph.write(ephemeris.getOrDefault(system, new byte[0]));
            }
            if (eph.size() == 0) {
                reply(exchange, 404, "no ephemeris".getBytes());
            } else {
                reply(exchange, 200, gzip(eph.toByteArray()));
            }
            return;
        }
        lastGga = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            byte[] plain = rsa.doFinal(Base64.getDecoder().decode(authorization.substring("Basic ".length())));
            byte[] key = Arrays.copyOf(plain, 16);
            if (!account.equals(new String(plain, 16, plain.length - 16, StandardCharsets.UTF_8))) {
                reply(exchange, 200, "account not valid".getBytes());
                return;
            }
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            reply(exchange, 200, Base64.getEncoder().encode(aes.doFinal(gzip(corrections))));
        } catch (GeneralSecurityException e) {
            reply(exchange, 400, "authorization not valid".getBytes());
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
