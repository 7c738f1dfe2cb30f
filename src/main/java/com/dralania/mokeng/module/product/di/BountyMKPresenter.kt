/*
 * Drives the bounty detail screen. init stores the product id and requests its detail; on success
 * the shared type list is filled, the SKU adapter is told about the new entries, and the detail
 * goes to the view. Pull-to-refresh repeats that request. addWant, share and showBigImage act on
 * an id or on the cached detail. Requests are bound to the view lifecycle, and errors go through
 * the RxErrorHandler, except a 401 service error, which closes the page instead.
 */
package com.dralania.mokeng.module.product.di

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.module.product.adapter.BountySkuAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import javax.inject.Inject

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@ActivityScope
class BountyMKPresenter
@Inject
constructor(model: BountyMKContract.Model, rootView: BountyMKContract.View) : BasePresenter<BountyMKContract.Model, BountyMKContract.View>(model, rootView), OnRefreshListener {
    @Inject
    lateinit var mErrorHandler: RxErrorHandler
    @Inject
    lateinit var mAppManager: AppManager

    // Set only by init; null means no detail has been requested yet, which onRefresh checks.
    private var targetId: String? = null

    // Cleared and refilled on each successful load, so a refresh replaces the entries instead of
    // appending to them.
    @Inject
    lateinit var leftList: MutableList<LuckType>
    @Inject
    lateinit var skuAdapter: BountySkuAdapter

    // Holds the latest loaded detail; it stays null until the first request succeeds.
    private var mLuckDetail: LuckDetail? = null

    fun init(pId: String, fragment: Boolean = false) {
        targetId = pId
        luckDetail(fragment)
    }

    // The fragment flag is passed unchanged to updateDetail; refreshes always pass false.
    private fun luckDetail(fragment: Boolean) {
        targetId?.let {
            mModel.luckDetail(it)
                    .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                    .subscribe(object : ErrorHandleSubscriber<LuckDetail>(mErrorHandler) {
                        override fun onNext(detail: LuckDetail) {
                            mLuckDetail = detail
                            leftList.clear()
                            leftList.addAll(detail.skuList)
                            // Passes the new entry count after the list already holds the entries;
                            // for example, a detail with 3 SKUs passes 3.
                            skuAdapter.notifyInserted(detail.skuList.size)
                            mRootView.updateDetail(detail, fragment)
                        }

                        override fun onError(t: Throwable) {
                            // Code "401": show the server message and close the page
                            if (t is ServiceException) {
                                if (t.code == "401") {
                                    mRootView.showMessage(t.msg)
                                    // Returning here skips super.onError, so the error handler
                                    // does not also report this 401.
                                    onComplete()
                                    mRootView.killMyself()
                                    return
                                }
                            }
                            super.onError(t)
                        }
                    })
        }
    }

    // The want type is fixed at 0, and the view receives the integer result from the server.
    fun addWant(targetId: String) {
        mModel.addWant(targetId, 0)
                .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ErrorHandleSubscriber<Int>(mErrorHandler) {
                    override fun onNext(result: Int) {
                        mRootView.wantResult(result)
                    }
                })
    }

    fun share(detail: LuckDetail) {
        // If no stored user is found, the mini-program path gets an empty invite code.
        val deviceData = DataHelper.getDeviceData<UserInfo>(mAppManager.topActivity, "SP_UserInfo")
        val topActivity = mAppManager.topActivity
        // Nothing is shared when there is no foreground activity.
        if (topActivity != null) {
            WeiXinHelper.shareToMiniWX(topActivity,
                    "/pages/index/detail?pId=${detail.id}&type=9&incode=${deviceData?.inviteCode
                            ?: ""}",
                    detail.name ?: "",
                    "https://share.example/skip.html?goodsId=${detail.id}&type=9",
                    detail.coverPic,
                    "Other")
        }
    }

    // Opens the SKU gallery at the tapped position; before the first load, the detail attached to
    // it is null.
    fun showBigImage(position: Int) {
        ARouter.getInstance()
                .build("/PAGE/product/bounty/sku")
                .withInt("KEY_POSITION", position)
                .withInt("KEY_TYPE", 1)
                .withSerializable("KEY_OBJECT", mLuckDetail)
                .navigation()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // With no id yet, this stops the refresh indicator and skips the request.
        if (targetId == null) {
            mRootView.hideLoading(false)
            return
        }
        targetId?.let {
            luckDetail(false)
        }
    }

}
