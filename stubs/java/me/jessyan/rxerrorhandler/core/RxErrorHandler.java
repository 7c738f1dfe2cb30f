/* Stand-in for RxErrorHandler (me.jessyan.rxerrorhandler): holds the app's ResponseErrorListener and hands errors to it on the main thread. */
package me.jessyan.rxerrorhandler.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public final class RxErrorHandler {

    private final Context context;
    private final ResponseErrorListener listener;

    public RxErrorHandler(Context context, ResponseErrorListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Hands {@code t} to the listener, on the main thread (posting to it when called from another thread). */
    public void handleError(final Throwable t) {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.handleResponseError(context, t);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.handleResponseError(context, t);
                }
            });
        }
    }
}
