/* Stand-in for ProgressManager (me.jessyan.progressmanager): reports how much of a listened URL's response body has been read. */
package me.jessyan.progressmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import me.jessyan.progressmanager.body.ProgressInfo;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public final class ProgressManager {

    private static final ProgressManager INSTANCE = new ProgressManager();

    private final Map<String, List<ProgressListener>> responseListeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only response bodies are wrapped. The library also reports the upload progress of request
     * bodies through request listeners, which this stub does not have.
     */
    private final Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String url = request.url().toString();
            List<ProgressListener> listeners = responseListeners.get(url);
            if (listeners == null) {
                return chain.proceed(request);
            }
            long id = System.currentTimeMillis();
            Response response;
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                notifyError(listeners, id, e);
                throw e;
            }
            if (response.body() == null) {
                return response;
            }
            return response.newBuilder().body(new ProgressResponseBody(response.body(), listeners, id)).build();
        }
    };

    private ProgressManager() {
    }

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    /** Adds the progress interceptor to {@code builder}. */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(interceptor);
    }

    /** {@code listener} hears of every response to exactly {@code url}. */
    public void addResponseListener(String url, ProgressListener listener) {
        if (url == null || listener == null) {
            return;
        }
        List<ProgressListener> listeners = responseListeners.get(url);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            responseListeners.put(url, listeners);
        }
        listeners.add(listener);
    }

    private void notifyProgress(final List<ProgressListener> listeners, final ProgressInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener listener : listeners) {
                    listener.onProgress(info);
                }
            }
        });
    }

    private void notifyError(final List<ProgressListener> listeners, final long id, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener listener : listeners) {
                    listener.onError(id, e);
                }
            }
        });
    }

    /** The body of a listened response: each read moving the percentage on, the end and any failure are reported. */
    private final class ProgressResponseBody extends ResponseBody {
        private final ResponseBody delegate;
        private final List<ProgressListener> listeners;
        private final long id;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody delegate, List<ProgressListener> listeners, long id) {
            this.delegate = delegate;
            this.listeners = listeners;
            this.id = id;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(delegate.source()) {
                    private long read;
                    private int lastPercent = -1;
                    private boolean finished;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long count;
                        try {
                            count = super.read(sink, byteCount);
                        } catch (IOException e) {
                            notifyError(listeners, id, e);
                            throw e;
                        }
                        if (finished) {
                            return count;
                        }
                        if (count == -1) {
                            finished = true;
                            notifyProgress(listeners, new ProgressInfo(read, contentLength(), true));
                            return count;
                        }
                        read += count;
                        if (contentLength() > 0 && read >= contentLength()) {
                            finished = true;
                            notifyProgress(listeners, new ProgressInfo(read, contentLength(), true));
                            return count;
                        }
                        ProgressInfo info = new ProgressInfo(read, contentLength(), false);
                        // This stub reports each time the whole percentage changes. The library
                        // instead reports at a fixed refresh interval, which by default is about
                        // every 150 ms.
                        if (info.getPercent() != lastPercent) {
                            lastPercent = info.getPercent();
                            notifyProgress(listeners, info);
                        }
                        return count;
                    }
                });
            }
            return source;
        }
    }
}
