// Stand-in for the interface of the maker's native RTK engine, which can't be had.
package com.tencent.tencentmap.lbssdk.officialservice;

public interface TxGposListener {
    // a fix line of the engine, once corrections have reached it
    void onTxGposLocation(String fix);
}
