/* Stand-in for JsBridge (com.github.lzyzsd.jsbridge): the handler for messages without a known handler name. */
package com.github.lzyzsd.jsbridge;

/** Answers every message with an empty string. */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
