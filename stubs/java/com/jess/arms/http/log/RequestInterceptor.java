/* Stand-in for MVPArms (com.jess.arms): the interceptor that applies the GlobalHttpHandler and logs requests and responses. */
package com.jess.arms.http.log;

import android.util.Log;

import com.jess.arms.http.GlobalHttpHandler;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class RequestInterceptor implements Interceptor {

    private static final String TAG = "RequestInterceptor";

    public enum Level {
        NONE, REQUEST, RESPONSE, ALL
    }

    private final GlobalHttpHandler handler;
    private final Level level;

    public RequestInterceptor(GlobalHttpHandler handler, Level level) {
        this.handler = handler;
        this.level = level == null ? Level.NONE : level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (handler != null) {
            request = handler.onHttpRequestBefore(chain, request);
        }
        if (level == Level.REQUEST || level == Level.ALL) {
            // Writes plain Log.d lines here, where the real class formats its log output through
            // the injected FormatPrinter.
            Log.d(TAG, "--> " + request.method() + " " + request.url() + "\n" + request.headers() + requestBodyText(request.body()));
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            if (level != Level.NONE) {
                Log.d(TAG, "<-- HTTP FAILED " + request.url() + ": " + e);
            }
            throw e;
        }
        long tookMs = (System.nanoTime() - start) / 1000000L;
        boolean logResponse = level == Level.RESPONSE || level == Level.ALL;
        String bodyText = null;
        ResponseBody body = response.body();
        if ((handler != null || logResponse) && body != null && isText(body.contentType())) {
            bodyText = response.peekBody(Long.MAX_VALUE).string();
        }
        if (logResponse) {
            Log.d(TAG, "<-- " + response.code() + " " + response.request().url() + " (" + tookMs + "ms)\n"
                    + response.headers() + (bodyText == null ? "(body not text)" : bodyText));
        }
        if (handler != null) {
            return handler.onHttpResultResponse(bodyText, chain, response);
        }
        return response;
    }

    private static String requestBodyText(RequestBody body) throws IOException {
        if (body == null) {
            return "";
        }
        if (!isText(body.contentType())) {
            return "(body not text, " + body.contentLength() + " bytes)";
        }
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("html") || subtype.contains("plain") || subtype.contains("x-www-form-urlencoded");
    }
}
