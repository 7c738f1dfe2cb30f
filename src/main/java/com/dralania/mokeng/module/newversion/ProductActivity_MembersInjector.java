/*
 * Fills the dependency fields of a ProductActivity through Dagger's MembersInjector contract. The
 * constructor or create captures ten javax.inject providers. injectMembers pulls one value from
 * each provider and hands it to a static setter. The presenter is routed through
 * BaseActivity_MembersInjector, and the other nine values go through the static inject methods
 * below, which write straight into non-private fields of ProductActivity. The static setters can
 * also be called on their own to set a single field. Nothing is checked for null, so whatever a
 * provider returns is stored as is.
 */
package com.dralania.mokeng.module.newversion;

import com.google.gson.Gson;
import com.dralania.mokeng.app.base.BaseActivity_MembersInjector;
import com.dralania.mokeng.app.data.entity.Reply;
import com.dralania.mokeng.app.data.entity.newversion.KeyValu;
import com.dralania.mokeng.app.data.entity.newversion.SecondHand;
import com.dralania.mokeng.app.data.entity.newversion.Trans;
import com.dralania.mokeng.module.auction.adapter.AuctionDetailKVAdapter;
import com.dralania.mokeng.module.newversion.adapter.ProductRecommendAdapter;
import com.dralania.mokeng.module.newversion.adapter.ProductSecondHandAdapter;
import com.dralania.mokeng.module.newversion.adapter.ProductTransAdapter;
import com.dralania.mokeng.module.newversion.di.ProductPresenter;

import dagger.MembersInjector;

import java.util.List;

import javax.inject.Provider;

/**
 * Holds no state except its providers, so one injector can fill many activity instances, and each
 * call replaces all ten fields again.
 */
public final class ProductActivity_MembersInjector implements MembersInjector<ProductActivity> {
    /**
     * Feeds BaseActivity_MembersInjector.injectMPresenter, so the field it fills is assigned by
     * that class rather than by a setter here.
     */
    private final Provider<ProductPresenter> mPresenterProvider;
    private final Provider<List<Reply>> replyListProvider;
    private final Provider<List<Trans>> transListProvider;
    private final Provider<ProductTransAdapter> transAdapterProvider;
    private final Provider<List<SecondHand>> secondHandListProvider;
    private final Provider<ProductSecondHandAdapter> secondHandAdapterProvider;
    private final Provider<ProductRecommendAdapter> recommendAdapterProvider;
    private final Provider<AuctionDetailKVAdapter> paramAdapterProvider;
    private final Provider<List<KeyValu>> paramListProvider;
    private final Provider<Gson> gsonProvider;

    /**
     * Only stores the providers and calls none of them, so no dependency is created until
     * injectMembers runs.
     */
    public ProductActivity_MembersInjector(Provider<ProductPresenter> mPresenterProvider, Provider<List<Reply>> replyListProvider, Provider<List<Trans>> transListProvider, Provider<ProductTransAdapter> transAdapterProvider, Provider<List<SecondHand>> secondHandListProvider, Provider<ProductSecondHandAdapter> secondHandAdapterProvider, Provider<ProductRecommendAdapter> recommendAdapterProvider, Provider<AuctionDetailKVAdapter> paramAdapterProvider, Provider<List<KeyValu>> paramListProvider, Provider<Gson> gsonProvider) {
        this.mPresenterProvider = mPresenterProvider;
        this.replyListProvider = replyListProvider;
        this.transListProvider = transListProvider;
        this.transAdapterProvider = transAdapterProvider;
        this.secondHandListProvider = secondHandListProvider;
        this.secondHandAdapterProvider = secondHandAdapterProvider;
        this.recommendAdapterProvider = recommendAdapterProvider;
        this.paramAdapterProvider = paramAdapterProvider;
        this.paramListProvider = paramListProvider;
        this.gsonProvider = gsonProvider;
    }

    /**
     * Same parameter order as the constructor; the result is typed as the interface, so callers
     * depend only on MembersInjector.
     */
    public static MembersInjector<ProductActivity> create(Provider<ProductPresenter> mPresenterProvider, Provider<List<Reply>> replyListProvider, Provider<List<Trans>> transListProvider, Provider<ProductTransAdapter> transAdapterProvider, Provider<List<SecondHand>> secondHandListProvider, Provider<ProductSecondHandAdapter> secondHandAdapterProvider, Provider<ProductRecommendAdapter> recommendAdapterProvider, Provider<AuctionDetailKVAdapter> paramAdapterProvider, Provider<List<KeyValu>> paramListProvider, Provider<Gson> gsonProvider) {
        return new ProductActivity_MembersInjector(mPresenterProvider, replyListProvider, transListProvider, transAdapterProvider, secondHandListProvider, secondHandAdapterProvider, recommendAdapterProvider, paramAdapterProvider, paramListProvider, gsonProvider);
    }

    @Override
    public void injectMembers(ProductActivity instance) {
        // The presenter is set first and the rest follow in field order. Each provider's get()
        // runs right before its value is stored.
        BaseActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
        ProductActivity_MembersInjector.injectReplyList(instance, replyListProvider.get());
        ProductActivity_MembersInjector.injectTransList(instance, transListProvider.get());
        // If transAdapterProvider.get() throws here, replyList and transList are already assigned,
        // while transAdapter and every field after it keep their previous values.
        ProductActivity_MembersInjector.injectTransAdapter(instance, transAdapterProvider.get());
        ProductActivity_MembersInjector.injectSecondHandList(instance, secondHandListProvider.get());
        ProductActivity_MembersInjector.injectSecondHandAdapter(instance, secondHandAdapterProvider.get());
        ProductActivity_MembersInjector.injectRecommendAdapter(instance, recommendAdapterProvider.get());
        ProductActivity_MembersInjector.injectParamAdapter(instance, paramAdapterProvider.get());
        ProductActivity_MembersInjector.injectParamList(instance, paramListProvider.get());
        ProductActivity_MembersInjector.injectGson(instance, gsonProvider.get());
    }

    /**
     * Stores the reference it is given without copying, so the activity and the provider's caller
     * share the same List object.
     */
    public static void injectReplyList(ProductActivity instance, List<Reply> replyList) {
        instance.replyList = replyList;
    }

    public static void injectTransList(ProductActivity instance, List<Trans> transList) {
        instance.transList = transList;
    }

    public static void injectTransAdapter(ProductActivity instance, ProductTransAdapter transAdapter) {
        instance.transAdapter = transAdapter;
    }

    public static void injectSecondHandList(ProductActivity instance, List<SecondHand> secondHandList) {
        instance.secondHandList = secondHandList;
    }

    public static void injectSecondHandAdapter(ProductActivity instance, ProductSecondHandAdapter secondHandAdapter) {
        instance.secondHandAdapter = secondHandAdapter;
    }

    public static void injectRecommendAdapter(ProductActivity instance, ProductRecommendAdapter recommendAdapter) {
        instance.recommendAdapter = recommendAdapter;
    }

    /**
     * The parameter type is AuctionDetailKVAdapter from the auction module, and it is stored in
     * the activity's paramAdapter field next to the KeyValu paramList.
     */
    public static void injectParamAdapter(ProductActivity instance, AuctionDetailKVAdapter paramAdapter) {
        instance.paramAdapter = paramAdapter;
    }

    public static void injectParamList(ProductActivity instance, List<KeyValu> paramList) {
        instance.paramList = paramList;
    }

    /**
     * Called last by injectMembers, so gson is the final field assigned in a full injection.
     */
    public static void injectGson(ProductActivity instance, Gson gson) {
        instance.gson = gson;
    }
}
