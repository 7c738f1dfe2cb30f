/* Stand-in for MVPArms (com.jess.arms): the app-wide objects, as a plain interface that the app's Dagger components depend on. */
package com.jess.arms.di.component;

import com.google.gson.Gson;
import com.jess.arms.integration.AppManager;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.integration.cache.Cache;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public interface AppComponent {
    AppManager appManager();

    IRepositoryManager repositoryManager();

    RxErrorHandler rxErrorHandler();

    Gson gson();

    /** Shared app-wide store (an IntelligentCache: keys from IntelligentCache.getKeyOfKeep are never evicted). */
    Cache<String, Object> extras();
}
