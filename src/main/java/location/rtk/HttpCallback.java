/*
 * Receives either the response body or an error message from HttpClient.
 */
package location.rtk;

public interface HttpCallback {
    void onNtripData(byte[] data);

    void onNtripError(String msg);
}
