/*
 * Builds a ReplyDetailPresenter for Dagger in two stages. get() first pulls a model and a view to
 * call the presenter's constructor. It then pulls an error handler, an app manager and a reply
 * list and writes them into the new instance through the static setters of
 * ReplyDetailPresenter_MembersInjector. Every get() asks all five providers again and returns a
 * new presenter, so whether presenters share those objects depends only on how the providers are
 * scoped.
 */
package com.dralania.mokeng.module.reply.di;

import com.jess.arms.integration.AppManager;
import com.dralania.mokeng.app.data.entity.Reply;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public final class ReplyDetailPresenter_Factory implements Factory<ReplyDetailPresenter> {
  private final Provider<ReplyDetailContract.Model> modelProvider;

  private final Provider<ReplyDetailContract.View> rootViewProvider;

  private final Provider<RxErrorHandler> mErrorHandlerProvider;

  private final Provider<AppManager> mAppManagerProvider;

  private final Provider<List<Reply>> mListProvider;

  public ReplyDetailPresenter_Factory(Provider<ReplyDetailContract.Model> modelProvider,
      Provider<ReplyDetailContract.View> rootViewProvider,
      Provider<RxErrorHandler> mErrorHandlerProvider, Provider<AppManager> mAppManagerProvider,
      Provider<List<Reply>> mListProvider) {
    this.modelProvider = modelProvider;
    this.rootViewProvider = rootViewProvider;
    this.mErrorHandlerProvider = mErrorHandlerProvider;
    this.mAppManagerProvider = mAppManagerProvider;
    this.mListProvider = mListProvider;
  }

  @Override
  public ReplyDetailPresenter get() {
    // Constructor arguments must come first, because the three field injections below need an
    // existing instance to write into.
    ReplyDetailPresenter instance = new ReplyDetailPresenter(modelProvider.get(), rootViewProvider.get());
    ReplyDetailPresenter_MembersInjector.injectMErrorHandler(instance, mErrorHandlerProvider.get());
    ReplyDetailPresenter_MembersInjector.injectMAppManager(instance, mAppManagerProvider.get());
    ReplyDetailPresenter_MembersInjector.injectMList(instance, mListProvider.get());
    return instance;
  }

  /**
   * Static entry point that stores the five providers without calling any of them, so nothing is
   * resolved until get() runs.
   */
  public static ReplyDetailPresenter_Factory create(
      Provider<ReplyDetailContract.Model> modelProvider,
      Provider<ReplyDetailContract.View> rootViewProvider,
      Provider<RxErrorHandler> mErrorHandlerProvider, Provider<AppManager> mAppManagerProvider,
      Provider<List<Reply>> mListProvider) {
    return new ReplyDetailPresenter_Factory(modelProvider, rootViewProvider, mErrorHandlerProvider, mAppManagerProvider, mListProvider);
  }

  /**
   * Only calls the constructor, so mErrorHandler, mAppManager and mList are not assigned here and
   * stay unset until something injects them, for example the members injector.
   */
  public static ReplyDetailPresenter newReplyDetailPresenter(ReplyDetailContract.Model model,
      ReplyDetailContract.View rootView) {
    return new ReplyDetailPresenter(model, rootView);
  }
}
