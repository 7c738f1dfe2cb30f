/* Stand-in for MVPArms (com.jess.arms): the app's hook on every HTTP request and response. */
package com.jess.arms.http;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public interface GlobalHttpHandler {
    /** Returns the request to send in place of {@code request}. */
    Request onHttpRequestBefore(Interceptor.Chain chain, Request request);

    /** {@code httpResult} is the body as text, or null when the body is not text. Returns the response to hand on. */
    Response onHttpResultResponse(String httpResult, Interceptor.Chain chain, Response response);
}
