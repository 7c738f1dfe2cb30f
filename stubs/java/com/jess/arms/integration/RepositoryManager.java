/* Stand-in for MVPArms (com.jess.arms): builds Retrofit from the GlobalConfigModule on first use and caches its services. */
package com.jess.arms.integration;

import android.app.Application;

import com.jess.arms.di.module.GlobalConfigModule;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public class RepositoryManager implements IRepositoryManager {

    private final Application application;
    private final GlobalConfigModule config;
    private final Map<Class<?>, Object> services = new HashMap<>();
    private Retrofit retrofit;

    public RepositoryManager(Application application, GlobalConfigModule config) {
        this.application = application;
        this.config = config;
    }

    @Override
    public synchronized <T> T obtainRetrofitService(Class<T> service) {
        Object instance = services.get(service);
        if (instance == null) {
            if (retrofit == null) {
                // Built lazily: the app's RetrofitConfiguration reads the AppComponent, which exists only after onCreate.
                retrofit = config.provideRetrofit(application, config.provideClient(application));
            }
            instance = retrofit.create(service);
            services.put(service, instance);
        }
        return service.cast(instance);
    }
}
