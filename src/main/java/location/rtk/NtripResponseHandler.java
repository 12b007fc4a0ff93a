/*
 * Handles the HTTP reply to a correction request. Payloads over 128 bytes are Base64-decoded,
 * decrypted with the key stored on the originating task, gunzipped and passed to the native RTK
 * engine under the ntrip setting. Shorter replies and transport errors are only logged. Each stage
 * that yields null or empty data logs and returns, so the engine receives nothing for that reply.
 */
package location.rtk;

import com.tencent.tencentmap.lbssdk.officialservice.TencentRtkJni;

import java.nio.charset.StandardCharsets;

public class NtripResponseHandler implements HttpCallback {
    public final NtripRequestTask ntripRequestTask;

    public NtripResponseHandler(NtripRequestTask task) {
        ntripRequestTask = task;
    }

    @Override
    public void onNtripData(byte[] data) {
        if (Log.isRtkLogOn()) {
            Log.debug("RTK", "ntrip recv, size: " + data.length);
        }
        // short replies are treated as plain-text errors
        if (data.length > 128) {
            String base64 = new String(data);
            byte[] bytes = Base64Codec.decode(base64);
            byte[] key = ntripRequestTask.key;
            // The key must be the one generated for this request in requestNtrip, which is why the
            // handler keeps a reference to its task.
            byte[] result = AesCipher.decrypt(bytes, key, key);
            if (result == null || result.length == 0) {
                if (Log.isRtkLogOn()) {
                    Log.debug("RTK", "aes decode fail");
                }
                return;
            }
            byte[] ntrip = GzipCodec.decompress(result);
            if (ntrip == null || ntrip.length == 0) {
                if (Log.isRtkLogOn()) {
                    Log.debug("RTK", "unzip fail");
                }
                return;
            }
            if (Log.isTxLogOn()) {
                Log.info("TxRtkProvider","ntrip decode succ, size:" + ntrip.length);
            }
            TencentRtkJni.setGlobalConfigStringValue("ntrip".getBytes(StandardCharsets.UTF_8), ntrip);
        } else if (Log.isRtkLogOn()) {
            Log.debug("RTK", "ntrip error, " + new String(data));
        }
    }

    @Override
    public void onNtripError(String msg) {
        if (Log.isRtkLogOn()) {
            Log.debug("RTK", "requestNtrip failed ,desc=" + msg);
        }
    }
}
