/*
 * Queues a Message with the given what, arguments and object on a Handler.
 */
package location.rtk;

import android.os.Handler;

public class MessageSender {
    public static void sendMessage(Handler handler, int what, int arg1, int arg2, Object obj) {
        handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }
}
