/*
 * Injects a ReplyListActivity's presenter: the Provider given to the constructor or to create is
 * kept, and each injectMembers call takes one presenter from it and passes it with the activity to
 * BaseActivity_MembersInjector.injectMPresenter.
 */
package com.dralania.mokeng.module.reply;

import com.dralania.mokeng.app.base.BaseActivity_MembersInjector;
import com.dralania.mokeng.module.reply.di.ReplyListPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReplyListActivity_MembersInjector implements MembersInjector<ReplyListActivity> {
  /**
   * Final, so one injector always draws from the same provider.
   */
  private final Provider<ReplyListPresenter> mPresenterProvider;

  public ReplyListActivity_MembersInjector(Provider<ReplyListPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<ReplyListActivity> create(
      Provider<ReplyListPresenter> mPresenterProvider) {
    return new ReplyListActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(ReplyListActivity instance) {
    BaseActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
