/* Stand-in for JsBridge (com.github.lzyzsd.jsbridge): a native handler the page can call. */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    /** data is never null ("" when the page sent none); function answers the page's callback. */
    void handler(String data, CallBackFunction function);
}
