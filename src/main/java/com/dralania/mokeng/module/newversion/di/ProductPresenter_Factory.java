/*
 * Builds ProductPresenter instances for Dagger in two steps. get() first calls the two-argument
 * constructor with a model and a view. It then sets six more fields through
 * ProductPresenter_MembersInjector's static setters. The eight providers are stored at
 * construction and asked for a value only inside get(), each once per call. newProductPresenter
 * runs only the constructor step.
 */
package com.dralania.mokeng.module.newversion.di;

import com.jess.arms.integration.AppManager;
import com.jess.arms.integration.cache.Cache;
import com.dralania.mokeng.app.data.entity.Reply;
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo;
import com.dralania.mokeng.module.newversion.adapter.ProductRecommendAdapter;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

/**
 * Keeps no created instance, so every get() builds a new ProductPresenter. Any sharing must come
 * from how the caller scopes this factory.
 */
public final class ProductPresenter_Factory implements Factory<ProductPresenter> {
    private final Provider<ProductContract.Model> modelProvider;
    private final Provider<ProductContract.View> rootViewProvider;
    private final Provider<RxErrorHandler> mErrorHandlerProvider;
    private final Provider<AppManager> mAppManagerProvider;
    private final Provider<Cache<String, Object>> cacheProvider;
    private final Provider<List<ProtoInfo>> mListProvider;
    private final Provider<ProductRecommendAdapter> mAdapterProvider;
    private final Provider<List<Reply>> replyListProvider;

    public ProductPresenter_Factory(Provider<ProductContract.Model> modelProvider, Provider<ProductContract.View> rootViewProvider, Provider<RxErrorHandler> mErrorHandlerProvider, Provider<AppManager> mAppManagerProvider, Provider<Cache<String, Object>> cacheProvider, Provider<List<ProtoInfo>> mListProvider, Provider<ProductRecommendAdapter> mAdapterProvider, Provider<List<Reply>> replyListProvider) {
        this.modelProvider = modelProvider;
        this.rootViewProvider = rootViewProvider;
        this.mErrorHandlerProvider = mErrorHandlerProvider;
        this.mAppManagerProvider = mAppManagerProvider;
        this.cacheProvider = cacheProvider;
        this.mListProvider = mListProvider;
        this.mAdapterProvider = mAdapterProvider;
        this.replyListProvider = replyListProvider;
    }

    @Override
    public ProductPresenter get() {
        // The model and view providers are called first, as constructor arguments. The field
        // setters then run in the same order as ProductPresenter_MembersInjector.injectMembers.
        ProductPresenter instance = new ProductPresenter(modelProvider.get(), rootViewProvider.get());
        // Uses the static setters directly, so no MembersInjector object is allocated per call. If
        // any provider throws, the partly filled presenter is never returned.
        ProductPresenter_MembersInjector.injectMErrorHandler(instance, mErrorHandlerProvider.get());
        ProductPresenter_MembersInjector.injectMAppManager(instance, mAppManagerProvider.get());
        ProductPresenter_MembersInjector.injectCache(instance, cacheProvider.get());
        ProductPresenter_MembersInjector.injectMList(instance, mListProvider.get());
        ProductPresenter_MembersInjector.injectMAdapter(instance, mAdapterProvider.get());
        ProductPresenter_MembersInjector.injectReplyList(instance, replyListProvider.get());
        return instance;
    }

    public static ProductPresenter_Factory create(Provider<ProductContract.Model> modelProvider, Provider<ProductContract.View> rootViewProvider, Provider<RxErrorHandler> mErrorHandlerProvider, Provider<AppManager> mAppManagerProvider, Provider<Cache<String, Object>> cacheProvider, Provider<List<ProtoInfo>> mListProvider, Provider<ProductRecommendAdapter> mAdapterProvider, Provider<List<Reply>> replyListProvider) {
        return new ProductPresenter_Factory(modelProvider, rootViewProvider, mErrorHandlerProvider, mAppManagerProvider, cacheProvider, mListProvider, mAdapterProvider, replyListProvider);
    }

    /**
     * Skips field injection. This code leaves mErrorHandler, mAppManager, cache, mList, mAdapter
     * and replyList unassigned, so the caller must set them, for example through
     * ProductPresenter_MembersInjector's setters.
     */
    public static ProductPresenter newProductPresenter(ProductContract.Model model, ProductContract.View rootView) {
        return new ProductPresenter(model, rootView);
    }
}
