/*
 * Background task that posts the GGA sentence as a UTF-8 body to the correction host's format
 * path, carrying the request headers and the per-request key so the response handler can decrypt
 * the reply.
 */
package location.rtk;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class NtripRequestTask extends NetworkTask {
    public final byte[] key;
    public final String gga;
    public final HashMap headers;

    public NtripRequestTask(RtkProvider rtkProvider, String gga, HashMap headers, byte[] key) {
        this.gga = gga;
        this.headers = headers;
        this.key = key;
    }

    @Override
    public void run() {
        byte[] body = gga.getBytes(StandardCharsets.UTF_8);
        String url = RtkProvider.getCorsHost() + "/" + RtkProvider.getRtcmFormat();
        HttpClient.post(url, body, headers, new NtripResponseHandler(this));
    }
}
