/*
 * Builds a ReplyListPresenter for Dagger. get() pulls a model and a view from their providers to
 * call the constructor. It then pulls an error handler, an app manager and a reply list and
 * assigns them through the static setters of ReplyListPresenter_MembersInjector. Each get()
 * returns a new presenter and asks every provider again, so any sharing of the injected objects
 * comes only from the providers' own scoping.
 */
package com.dralania.mokeng.module.reply.di;

import com.jess.arms.integration.AppManager;
import com.dralania.mokeng.app.data.entity.Reply;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public final class ReplyListPresenter_Factory implements Factory<ReplyListPresenter> {
  private final Provider<ReplyListContract.Model> modelProvider;

  private final Provider<ReplyListContract.View> rootViewProvider;

  private final Provider<RxErrorHandler> mErrorHandlerProvider;

  private final Provider<AppManager> mAppManagerProvider;

  private final Provider<List<Reply>> mListProvider;

  public ReplyListPresenter_Factory(Provider<ReplyListContract.Model> modelProvider,
      Provider<ReplyListContract.View> rootViewProvider,
      Provider<RxErrorHandler> mErrorHandlerProvider, Provider<AppManager> mAppManagerProvider,
      Provider<List<Reply>> mListProvider) {
    this.modelProvider = modelProvider;
    this.rootViewProvider = rootViewProvider;
    this.mErrorHandlerProvider = mErrorHandlerProvider;
    this.mAppManagerProvider = mAppManagerProvider;
    this.mListProvider = mListProvider;
  }

  @Override
  public ReplyListPresenter get() {
    // Construction has to precede the three setter calls, since each of them writes into this
    // instance.
    ReplyListPresenter instance = new ReplyListPresenter(modelProvider.get(), rootViewProvider.get());
    ReplyListPresenter_MembersInjector.injectMErrorHandler(instance, mErrorHandlerProvider.get());
    ReplyListPresenter_MembersInjector.injectMAppManager(instance, mAppManagerProvider.get());
    ReplyListPresenter_MembersInjector.injectMList(instance, mListProvider.get());
    return instance;
  }

  /**
   * Only stores the providers; none of them is called until get().
   */
  public static ReplyListPresenter_Factory create(Provider<ReplyListContract.Model> modelProvider,
      Provider<ReplyListContract.View> rootViewProvider,
      Provider<RxErrorHandler> mErrorHandlerProvider, Provider<AppManager> mAppManagerProvider,
      Provider<List<Reply>> mListProvider) {
    return new ReplyListPresenter_Factory(modelProvider, rootViewProvider, mErrorHandlerProvider, mAppManagerProvider, mListProvider);
  }

  /**
   * Leaves the three injected fields unassigned, so the caller must fill them before the presenter
   * relies on them.
   */
  public static ReplyListPresenter newReplyListPresenter(ReplyListContract.Model model,
      ReplyListContract.View rootView) {
    return new ReplyListPresenter(model, rootView);
  }
}
