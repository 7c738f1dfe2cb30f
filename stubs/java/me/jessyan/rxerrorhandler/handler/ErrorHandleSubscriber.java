/* Stand-in for RxErrorHandler (me.jessyan.rxerrorhandler): an Observer whose errors go to the RxErrorHandler's listener. */
package me.jessyan.rxerrorhandler.handler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public abstract class ErrorHandleSubscriber<T> implements Observer<T> {

    private final RxErrorHandler handler;

    public ErrorHandleSubscriber(RxErrorHandler rxErrorHandler) {
        this.handler = rxErrorHandler;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable t) {
        // Unlike the library, which also prints the stack trace and reads the handler in its
        // constructor (so it cannot be null), this stub only skips a null handler.
        if (handler != null) {
            handler.handleError(t);
        }
    }
}
