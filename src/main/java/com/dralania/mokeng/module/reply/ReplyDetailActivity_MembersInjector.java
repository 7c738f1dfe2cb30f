/*
 * Supplies a ReplyDetailActivity with its presenter: create wraps a Provider, and injectMembers
 * fetches a presenter from it and passes the activity and presenter to
 * BaseActivity_MembersInjector.injectMPresenter.
 */
package com.dralania.mokeng.module.reply;

import com.dralania.mokeng.app.base.BaseActivity_MembersInjector;
import com.dralania.mokeng.module.reply.di.ReplyDetailPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReplyDetailActivity_MembersInjector implements MembersInjector<ReplyDetailActivity> {
  private final Provider<ReplyDetailPresenter> mPresenterProvider;

  public ReplyDetailActivity_MembersInjector(Provider<ReplyDetailPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<ReplyDetailActivity> create(
      Provider<ReplyDetailPresenter> mPresenterProvider) {
    return new ReplyDetailActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(ReplyDetailActivity instance) {
    // get() is called on every injectMembers call, so whether activities share a presenter depends
    // on the provider.
    BaseActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
