/*
 * Assigns three fields of an existing ReplyListPresenter. injectMembers calls each stored provider
 * once and hands the result to a static setter that writes the presenter's field directly.
 * ReplyListPresenter_Factory reuses these setters after constructing a presenter, so both paths
 * fill the same fields in the same order.
 */
package com.dralania.mokeng.module.reply.di;

import com.jess.arms.integration.AppManager;
import com.dralania.mokeng.app.data.entity.Reply;

import dagger.MembersInjector;

import java.util.List;

import javax.inject.Provider;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public final class ReplyListPresenter_MembersInjector implements MembersInjector<ReplyListPresenter> {
  private final Provider<RxErrorHandler> mErrorHandlerProvider;

  private final Provider<AppManager> mAppManagerProvider;

  private final Provider<List<Reply>> mListProvider;

  public ReplyListPresenter_MembersInjector(Provider<RxErrorHandler> mErrorHandlerProvider,
      Provider<AppManager> mAppManagerProvider, Provider<List<Reply>> mListProvider) {
    this.mErrorHandlerProvider = mErrorHandlerProvider;
    this.mAppManagerProvider = mAppManagerProvider;
    this.mListProvider = mListProvider;
  }

  public static MembersInjector<ReplyListPresenter> create(
      Provider<RxErrorHandler> mErrorHandlerProvider, Provider<AppManager> mAppManagerProvider,
      Provider<List<Reply>> mListProvider) {
    return new ReplyListPresenter_MembersInjector(mErrorHandlerProvider, mAppManagerProvider, mListProvider);
  }

  /**
   * A repeat call on the same instance replaces all three fields with fresh provider values.
   */
  @Override
  public void injectMembers(ReplyListPresenter instance) {
    injectMErrorHandler(instance, mErrorHandlerProvider.get());
    injectMAppManager(instance, mAppManagerProvider.get());
    injectMList(instance, mListProvider.get());
  }

  public static void injectMErrorHandler(ReplyListPresenter instance,
      RxErrorHandler mErrorHandler) {
    instance.mErrorHandler = mErrorHandler;
  }

  public static void injectMAppManager(ReplyListPresenter instance, AppManager mAppManager) {
    instance.mAppManager = mAppManager;
  }

  /**
   * The reference is stored as passed, so the presenter and any other holder of the list share one
   * object.
   */
  public static void injectMList(ReplyListPresenter instance, List<Reply> mList) {
    instance.mList = mList;
  }
}
