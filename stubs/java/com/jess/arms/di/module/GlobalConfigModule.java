/* Stand-in for MVPArms (com.jess.arms): the options the ConfigModules set, and the OkHttp, Retrofit, Gson and error handler built from them. */
package com.jess.arms.di.module;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jess.arms.http.GlobalHttpHandler;
import com.jess.arms.http.imageloader.glide.GlideImageLoaderStrategy;
import com.jess.arms.http.log.RequestInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Keeps the options that the ConfigModules set and builds a new client, Retrofit, Gson or error
 * handler on every provide call. MVPArms makes each of these once as a Dagger singleton and also
 * adds a Gson converter to Retrofit itself; here Retrofit gets only the RxJava 2 adapter before
 * the app's RetrofitConfiguration runs.
 */
public final class GlobalConfigModule {

    private static final int TIME_OUT_SECONDS = 10;

    private final Builder options;

    private GlobalConfigModule(Builder options) {
        this.options = options;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** OkHttp with the GlobalHttpHandler and logging interceptor first, then the app's OkhttpConfiguration. */
    public OkHttpClient provideClient(Application application) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS);
        builder.addInterceptor(new RequestInterceptor(options.globalHttpHandler, options.printHttpLogLevel));
        if (options.okhttpConfiguration != null) {
            options.okhttpConfiguration.configOkhttp(application, builder);
        }
        return builder.build();
    }

    /** Retrofit on the base URL with RxJava 2 call adapters; the app's RetrofitConfiguration adds its converter. */
    public Retrofit provideRetrofit(Application application, OkHttpClient client) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(options.baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        if (options.retrofitConfiguration != null) {
            options.retrofitConfiguration.configRetrofit(application, builder);
        }
        return builder.build();
    }

    public Gson provideGson(Application application) {
        GsonBuilder builder = new GsonBuilder();
        if (options.gsonConfiguration != null) {
            options.gsonConfiguration.configGson(application, builder);
        }
        return builder.create();
    }

    public RxErrorHandler provideRxErrorHandler(Application application) {
        return new RxErrorHandler(application, options.responseErrorListener);
    }

    public static final class Builder {
        private String baseUrl;
        private ClientModule.RetrofitConfiguration retrofitConfiguration;
        private ClientModule.RxCacheConfiguration rxCacheConfiguration;
        private ClientModule.OkhttpConfiguration okhttpConfiguration;
        private AppModule.GsonConfiguration gsonConfiguration;
        private GlobalHttpHandler globalHttpHandler;
        private ResponseErrorListener responseErrorListener;
        private GlideImageLoaderStrategy imageLoaderStrategy;
        private File cacheFile;
        private RequestInterceptor.Level printHttpLogLevel = RequestInterceptor.Level.ALL;

        private Builder() {
        }

        public Builder baseurl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder retrofitConfiguration(ClientModule.RetrofitConfiguration configuration) {
            this.retrofitConfiguration = configuration;
            return this;
        }

        public Builder rxCacheConfiguration(ClientModule.RxCacheConfiguration configuration) {
            this.rxCacheConfiguration = configuration;
            return this;
        }

        public Builder okhttpConfiguration(ClientModule.OkhttpConfiguration configuration) {
            this.okhttpConfiguration = configuration;
            return this;
        }

        public Builder gsonConfiguration(AppModule.GsonConfiguration configuration) {
            this.gsonConfiguration = configuration;
            return this;
        }

        public Builder globalHttpHandler(GlobalHttpHandler handler) {
            this.globalHttpHandler = handler;
            return this;
        }

        public Builder responseErrorListener(ResponseErrorListener listener) {
            this.responseErrorListener = listener;
            return this;
        }

        /** Kept for completeness: images are loaded through GlideArms. */
        public Builder imageLoaderStrategy(GlideImageLoaderStrategy strategy) {
            this.imageLoaderStrategy = strategy;
            return this;
        }

        /** Kept for completeness: only RxCache, which the app does not use, would write there. */
        public Builder cacheFile(File cacheFile) {
            this.cacheFile = cacheFile;
            return this;
        }

        public Builder printHttpLogLevel(RequestInterceptor.Level level) {
            this.printHttpLogLevel = level;
            return this;
        }

        public GlobalConfigModule build() {
            return new GlobalConfigModule(this);
        }
    }
}
