/*
 * Base for providers driven by messages on a Looper. start wraps the looper in a Handler that
 * passes each message to the subclass's handleMessage. Any exception is logged under
 * getProviderName instead of reaching the looper, and start then returns startup's result.
 */
package location.rtk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class ProviderBase {
    private Handler handler;

    public abstract String getProviderName();

    public abstract int startup(Looper looper);

    public abstract void shutdown();

    public abstract void handleMessage(Message msg) throws Exception;

    public int start(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    ProviderBase.this.handleMessage(msg);
                } catch (Exception e) {
                    Log.debug(getProviderName(), "handleMessage " + msg.what + " failed, " + e);
                }
            }
        };
        // The handler already exists here, so startup can use getHandler and sendDelayed.
        return startup(looper);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Needs start first; before it, handler is null and this throws.
     */
    public void sendDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }
}
