/* Stand-in for JsBridge (com.github.lzyzsd.jsbridge): a WebView with a two-way JS <-> Java message bridge. */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page sees {@code window.WebViewJavascriptBridge} with {@code registerHandler(name, fn(data, reply))},
 * {@code callHandler(name, data, fn(response))}, {@code send(data, fn(response))} and {@code init(fn(data, reply))}
 * (its default handler), and a {@code WebViewJavascriptBridgeReady} event on {@code document} once the script is in.
 * Messages in both directions are JSON objects {@code {handlerName, data, callbackId}}, answered with
 * {@code {responseId, responseData}}; data is passed as a string (the script JSON-stringifies objects). The page
 * posts them through the injected {@code __JsBridgeNative.postMessage(json)}, or by navigating to
 * {@code jsbridge://message/<url-encoded json>}.
 */
public class BridgeWebView extends WebView {

    static final String URL_PREFIX = "jsbridge://message/";
    private static final String NATIVE_NAME = "__JsBridgeNative";

    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},pending=[],defaultHandler=null,seq=0;"
            + "function str(v){return(v===undefined||v===null||typeof v==='string')?v:JSON.stringify(v);}"
            + "function post(m){window." + NATIVE_NAME + ".postMessage(JSON.stringify(m));}"
            + "function call(name,data,cb){var m={handlerName:name,data:str(data)};"
            + "if(typeof cb==='function'){var id='js_cb_'+(++seq);callbacks[id]=cb;m.callbackId=id;}post(m);}"
            + "function handle(m){"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];if(cb){cb(m.responseData);}return;}"
            + "var h=(m.handlerName&&handlers[m.handlerName])||defaultHandler;"
            + "if(!h){pending.push(m);return;}"
            + "h(m.data,function(r){if(m.callbackId){post({responseId:m.callbackId,responseData:str(r)});}});}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){defaultHandler=h;var q=pending;pending=[];q.forEach(handle);},"
            + "registerHandler:function(n,h){handlers[n]=h;var q=pending;pending=[];q.forEach(handle);},"
            + "callHandler:call,"
            + "send:function(data,cb){call(null,data,cb);},"
            + "_handleMessageFromNative:function(json){handle(typeof json==='string'?JSON.parse(json):json);}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    /** Scripts for the page that wait until the bridge script is in (null once it is). */
    private List<String> startupScripts = new ArrayList<>();
    private long callbackSeq;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativePort(), NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** Handles page calls of callHandler(name, ...). */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler == null) {
            handlers.remove(handlerName);
        } else {
            handlers.put(handlerName, handler);
        }
    }

    /** Handles page messages without a registered handler name (and the page's send()). */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public BridgeHandler getDefaultHandler() {
        return defaultHandler;
    }

    /** Calls the page handler registered under handlerName; callBack gets its answer. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String id = "java_cb_" + (++callbackSeq) + "_" + System.currentTimeMillis();
                callbacks.put(id, callBack);
                message.put("callbackId", id);
            }
        } catch (JSONException ignored) {
            // put() only throws for non-finite numbers.
        }
        sendToPage(message);
    }

    private void sendToPage(JSONObject message) {
        final String script = "WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message.toString()) + ");";
        runOnMain(() -> {
            if (startupScripts != null) {
                startupScripts.add(script);
            } else {
                evaluateJavascript(script, null);
            }
        });
    }

    /** A new page has no bridge script yet. */
    void onBridgePageStarted() {
        if (startupScripts == null) {
            startupScripts = new ArrayList<>();
        }
    }

    /** Puts the bridge script into the loaded page and sends what waited for it. */
    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
        List<String> waiting = startupScripts;
        startupScripts = null;
        if (waiting != null) {
            for (String script : waiting) {
                evaluateJavascript(script, null);
            }
        }
    }

    void handleBridgeUrl(String url) {
        dispatch(Uri.decode(url.substring(URL_PREFIX.length())));
    }

    /** Handles one message from the page (main thread). */
    private void dispatch(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String responseId = text(message, "responseId");
        if (responseId != null) {
            CallBackFunction callBack = callbacks.remove(responseId);
            if (callBack != null) {
                String response = text(message, "responseData");
                callBack.onCallBack(response == null ? "" : response);
            }
            return;
        }
        final String callbackId = text(message, "callbackId");
        CallBackFunction reply = responseData -> {
            if (callbackId == null) {
                return;
            }
            JSONObject response = new JSONObject();
            try {
                response.put("responseId", callbackId);
                response.put("responseData", responseData);
            } catch (JSONException ignored) {
                // put() only throws for non-finite numbers.
            }
            sendToPage(response);
        };
        String handlerName = text(message, "handlerName");
        BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            String data = text(message, "data");
            handler.handler(data == null ? "" : data, reply);
        }
    }

    private static String text(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            post(action);
        }
    }

    /** Receives the page's messages (on a WebView thread) and hands them to the main thread. */
    public final class NativePort {

        @JavascriptInterface
        public void postMessage(final String json) {
            post(() -> dispatch(json));
        }
    }
}
