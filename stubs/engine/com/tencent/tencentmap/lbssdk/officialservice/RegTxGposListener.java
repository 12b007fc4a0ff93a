// Stand-in for the maker's native RTK engine, which can't be had: it keeps the listener for its fixes.
package com.tencent.tencentmap.lbssdk.officialservice;

public class RegTxGposListener {
    public static volatile TxGposListener listener;

    public static void registTxGposListener(TxGposListener txGposListener) {
        listener = txGposListener;
    }
}
