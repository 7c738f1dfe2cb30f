/* Stand-in for JsBridge (com.github.lzyzsd.jsbridge): the answer channel of one bridge call. */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    /** data is never null when the bridge calls it ("" when the other side answered nothing). */
    void onCallBack(String data);
}
