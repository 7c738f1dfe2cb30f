/*
 * Injects six dependency fields into a ProductPresenter that has already been constructed.
 * injectMembers asks each stored provider for one value and passes it to the matching static
 * setter, which assigns the field directly. ProductPresenter_Factory uses the same setters right
 * after calling the constructor, so both paths fill the fields identically. Constructor arguments
 * are not handled here.
 */
package com.dralania.mokeng.module.newversion.di;

import com.jess.arms.integration.AppManager;
import com.jess.arms.integration.cache.Cache;
import com.dralania.mokeng.app.data.entity.Reply;
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo;
import com.dralania.mokeng.module.newversion.adapter.ProductRecommendAdapter;

import dagger.MembersInjector;

import java.util.List;

import javax.inject.Provider;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

/**
 * Holds only its providers, so one instance can fill many presenters. Running injectMembers again
 * on the same presenter overwrites all six fields with new provider results.
 */
public final class ProductPresenter_MembersInjector implements MembersInjector<ProductPresenter> {
    private final Provider<RxErrorHandler> mErrorHandlerProvider;
    private final Provider<AppManager> mAppManagerProvider;
    private final Provider<Cache<String, Object>> cacheProvider;
    private final Provider<List<ProtoInfo>> mListProvider;
    private final Provider<ProductRecommendAdapter> mAdapterProvider;
    private final Provider<List<Reply>> replyListProvider;

    /**
     * Stores the providers without calling them, so building the injector creates none of the
     * dependencies.
     */
    public ProductPresenter_MembersInjector(Provider<RxErrorHandler> mErrorHandlerProvider, Provider<AppManager> mAppManagerProvider, Provider<Cache<String, Object>> cacheProvider, Provider<List<ProtoInfo>> mListProvider, Provider<ProductRecommendAdapter> mAdapterProvider, Provider<List<Reply>> replyListProvider) {
        this.mErrorHandlerProvider = mErrorHandlerProvider;
        this.mAppManagerProvider = mAppManagerProvider;
        this.cacheProvider = cacheProvider;
        this.mListProvider = mListProvider;
        this.mAdapterProvider = mAdapterProvider;
        this.replyListProvider = replyListProvider;
    }

    public static MembersInjector<ProductPresenter> create(Provider<RxErrorHandler> mErrorHandlerProvider, Provider<AppManager> mAppManagerProvider, Provider<Cache<String, Object>> cacheProvider, Provider<List<ProtoInfo>> mListProvider, Provider<ProductRecommendAdapter> mAdapterProvider, Provider<List<Reply>> replyListProvider) {
        return new ProductPresenter_MembersInjector(mErrorHandlerProvider, mAppManagerProvider, cacheProvider, mListProvider, mAdapterProvider, replyListProvider);
    }

    @Override
    public void injectMembers(ProductPresenter instance) {
        // The order matches the factory's get(). A provider that throws stops the sequence, so
        // earlier fields stay assigned and later ones keep their previous values.
        ProductPresenter_MembersInjector.injectMErrorHandler(instance, mErrorHandlerProvider.get());
        ProductPresenter_MembersInjector.injectMAppManager(instance, mAppManagerProvider.get());
        ProductPresenter_MembersInjector.injectCache(instance, cacheProvider.get());
        ProductPresenter_MembersInjector.injectMList(instance, mListProvider.get());
        ProductPresenter_MembersInjector.injectMAdapter(instance, mAdapterProvider.get());
        ProductPresenter_MembersInjector.injectReplyList(instance, replyListProvider.get());
    }

    /**
     * A plain field write with no null check: passing null leaves mErrorHandler null.
     */
    public static void injectMErrorHandler(ProductPresenter instance, RxErrorHandler mErrorHandler) {
        instance.mErrorHandler = mErrorHandler;
    }

    public static void injectMAppManager(ProductPresenter instance, AppManager mAppManager) {
        instance.mAppManager = mAppManager;
    }

    public static void injectCache(ProductPresenter instance, Cache<String, Object> cache) {
        instance.cache = cache;
    }

    /**
     * The list and the adapter come from separate providers and are stored without being
     * connected. Any link between them must be made outside this class.
     */
    public static void injectMList(ProductPresenter instance, List<ProtoInfo> mList) {
        instance.mList = mList;
    }

    public static void injectMAdapter(ProductPresenter instance, ProductRecommendAdapter mAdapter) {
        instance.mAdapter = mAdapter;
    }

    /**
     * ProductActivity_MembersInjector also injects a replyList into the activity. Whether the
     * presenter and the activity receive the same List object depends on the provider bindings,
     * not on these setters.
     */
    public static void injectReplyList(ProductPresenter instance, List<Reply> replyList) {
        instance.replyList = replyList;
    }
}
