/*
 * Drives the auction screen by subscribing to the Model's observables and passing their results to
 * the View. Each request is bound to the view's lifecycle through RxLifecycleUtils. Each is
 * consumed by a ProgressSubscriber built from the current top activity and the injected
 * RxErrorHandler, so failures go to that handler rather than to code here. The @Inject fields are
 * filled after construction, so they cannot be used from the constructor.
 */
package com.dralania.mokeng.module.auction.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.integration.cache.Cache
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.AuctionDetail
import com.dralania.mokeng.app.utils.ProgressSubscriber
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import javax.inject.Inject

@ActivityScope
class AuctionPresenter @Inject
constructor(model: AuctionContract.Model, rootView: AuctionContract.View) :
    BasePresenter<AuctionContract.Model, AuctionContract.View>(model, rootView) {

    @Inject
    lateinit var mErrorHandler: RxErrorHandler
    @Inject
    lateinit var mAppManager: AppManager
    @Inject
    lateinit var cache: Cache<String, Any>

    fun auctionDetail(id: String) {
        mModel.auctionDetail(id)
            .compose<AuctionDetail>(RxLifecycleUtils.bindToLifecycle(mRootView))
            .subscribe(object : ProgressSubscriber<AuctionDetail>(mAppManager.topActivity, mErrorHandler) {
                override fun onNext(t: AuctionDetail) {
                    // super.onNext runs first, so ProgressSubscriber's own handling comes before
                    // the view update.
                    super.onNext(t)
                    mRootView.updateDetail(t)
                }
            })
    }

    fun auctionRemind(id: String) {
        // The type is always 0 here, and the server's Int result goes straight to updateRemind.
        mModel.auctionRemind(id, 0)
            .compose<Int>(RxLifecycleUtils.bindToLifecycle(mRootView))
            .subscribe(object : ProgressSubscriber<Int>(mAppManager.topActivity, mErrorHandler) {
                override fun onNext(t: Int) {
                    super.onNext(t)
                    mRootView.updateRemind(t)
                }
            })

    }

    fun auctionOffShelves(id: String) {
        mModel.auctionOffShelves(id)
            .compose<Boolean>(RxLifecycleUtils.bindToLifecycle(mRootView))
            .subscribe(object : ProgressSubscriber<Any>(mAppManager.topActivity, mErrorHandler) {
                override fun onNext(t: Any) {
                    super.onNext(t)
                    // If topActivity is null, the message is skipped, but killMyself still runs.
                    mAppManager.topActivity?.getString(R.string.off_shelf_success)?.let { mRootView.showMessage(it) }
                    mRootView.killMyself()
                }
            })
    }

}
