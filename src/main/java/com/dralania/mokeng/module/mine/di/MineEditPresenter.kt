/*
 * Loads and edits the signed-in user's profile for the mine-edit view. On ON_CREATE it reads the
 * kept UserInfo from the cache and fetches fresh data by its id. updateUserInfo sends changed
 * fields and stores the returned user through saveToken. editNameData fetches rename data before
 * routing to the nickname page. Every request goes through the model, is bound to the view's
 * lifecycle with RxLifecycleUtils, and is consumed by a ProgressSubscriber built on the current
 * top activity and the injected error handler.
 */
package com.dralania.mokeng.module.mine.di

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.integration.cache.Cache
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.EditNameData
import com.dralania.mokeng.app.saveToken
import com.dralania.mokeng.app.utils.ProgressSubscriber
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import javax.inject.Inject

@ActivityScope
class MineEditPresenter
@Inject
constructor(model: MineEditContract.Model, rootView: MineEditContract.View) :
    BasePresenter<MineEditContract.Model, MineEditContract.View>(model, rootView) {
    @Inject
    lateinit var mErrorHandler: RxErrorHandler
    @Inject
    lateinit var mAppManager: AppManager
    @Inject
    lateinit var cache: Cache<String, Any>

    // Runs when the observed lifecycle reaches ON_CREATE; if nothing is kept under that key,
    // nothing is loaded, and a kept value of another type makes the cast throw.
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        cache.get(IntelligentCache.getKeyOfKeep("UserInfo"))?.run {
            val userInfo = this as UserInfo
            getUserInfo(userInfo.id)
        }

    }

    private fun getUserInfo(userId: String) {
        mModel.getUserInfo(userId)
            .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
            .subscribe(object : ProgressSubscriber<UserInfo>(mAppManager.topActivity, mErrorHandler) {
                override fun onNext(t: UserInfo) {
                    super.onNext(t)
                    // The fetched user is pushed straight to the view, after super.onNext so the
                    // subscriber's own handling runs first.
                    mRootView.showUserInfo(t)
                }
            })
    }

    fun updateUserInfo(map: Map<String, Any>) {
        mModel.updateUserInfo(map)
            .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
            .subscribe(object : ProgressSubscriber<UserInfo>(mAppManager.topActivity, mErrorHandler) {
                override fun onNext(t: UserInfo) {
                    super.onNext(t)
                    // The token is saved before the view is refreshed; when there is no top
                    // activity, saving is skipped but the view is still updated.
                    mAppManager.topActivity?.run { saveToken(this, t) }
                    mRootView.showUserInfo(t)
                }

            })
    }

    fun editNameData(name: String) {
        // The cost of a rename is fetched first and handed to the nickname page, which asks to
        // confirm it. RequestCode.Edit_Nick lets the top activity pick out the nickname edit in
        // its activity result.
        mModel.editNameData()
            .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
            .subscribe(object : ProgressSubscriber<EditNameData>(mAppManager.topActivity, mErrorHandler) {
                override fun onNext(t: EditNameData) {
                    super.onNext(t)
                    ARouter.getInstance().build("/PAGE/mine/edit/nick").withString("KEY_NAME", name).withSerializable("KEY_OBJECT", t).navigation(mAppManager.topActivity, Constants.RequestCode.Edit_Nick)
                }
            })
    }


}
