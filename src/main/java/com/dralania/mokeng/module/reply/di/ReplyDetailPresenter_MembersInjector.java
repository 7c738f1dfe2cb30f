/*
 * Fills three fields of a ReplyDetailPresenter that is already built. injectMembers asks each
 * stored provider once and passes the value to the matching static setter, which assigns the
 * presenter's field directly. ReplyDetailPresenter_Factory calls the same static setters right
 * after construction, so both paths assign the same three fields in the same order.
 */
package com.dralania.mokeng.module.reply.di;

import com.jess.arms.integration.AppManager;
import com.dralania.mokeng.app.data.entity.Reply;

import dagger.MembersInjector;

import java.util.List;

import javax.inject.Provider;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public final class ReplyDetailPresenter_MembersInjector implements MembersInjector<ReplyDetailPresenter> {
  private final Provider<RxErrorHandler> mErrorHandlerProvider;

  private final Provider<AppManager> mAppManagerProvider;

  private final Provider<List<Reply>> mListProvider;

  public ReplyDetailPresenter_MembersInjector(Provider<RxErrorHandler> mErrorHandlerProvider,
      Provider<AppManager> mAppManagerProvider, Provider<List<Reply>> mListProvider) {
    this.mErrorHandlerProvider = mErrorHandlerProvider;
    this.mAppManagerProvider = mAppManagerProvider;
    this.mListProvider = mListProvider;
  }

  public static MembersInjector<ReplyDetailPresenter> create(
      Provider<RxErrorHandler> mErrorHandlerProvider, Provider<AppManager> mAppManagerProvider,
      Provider<List<Reply>> mListProvider) {
    return new ReplyDetailPresenter_MembersInjector(mErrorHandlerProvider, mAppManagerProvider, mListProvider);
  }

  /**
   * Calling this again on the same presenter overwrites all three fields with whatever the
   * providers return this time.
   */
  @Override
  public void injectMembers(ReplyDetailPresenter instance) {
    injectMErrorHandler(instance, mErrorHandlerProvider.get());
    injectMAppManager(instance, mAppManagerProvider.get());
    injectMList(instance, mListProvider.get());
  }

  public static void injectMErrorHandler(ReplyDetailPresenter instance,
      RxErrorHandler mErrorHandler) {
    instance.mErrorHandler = mErrorHandler;
  }

  public static void injectMAppManager(ReplyDetailPresenter instance, AppManager mAppManager) {
    instance.mAppManager = mAppManager;
  }

  /**
   * Assigns the list reference as given, so the presenter shares one object with any other holder
   * of that list.
   */
  public static void injectMList(ReplyDetailPresenter instance, List<Reply> mList) {
    instance.mList = mList;
  }
}
