/*
 * Drives the bounty detail page. init stores the product id and loads its detail, whose sku and
 * pit lists are copied into the injected lists before the view is updated. Pull-to-refresh reloads
 * the same id, and separate actions fetch and open a reward result, register a want, share to a
 * WeChat mini program and open a large-image page. targetId and mLuckDetail are the shared state,
 * init must run before refresh can reload anything, and every request is bound to the view's
 * lifecycle.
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
import com.dralania.mokeng.app.data.entity.PitInfo
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.product.adapter.BountyPitAdapter
import com.dralania.mokeng.module.product.adapter.BountySkuAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import javax.inject.Inject
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@ActivityScope
class BountyMK3Presenter @Inject constructor(model: BountyMK3Contract.Model, rootView: BountyMK3Contract.View)
    : BasePresenter<BountyMK3Contract.Model, BountyMK3Contract.View>(model, rootView), OnRefreshListener {
    @Inject
    lateinit var mErrorHandler: RxErrorHandler
    @Inject
    lateinit var mAppManager: AppManager
    /**
     * This list is cleared and refilled in place on each load and never reassigned.
     */
    @Inject
    lateinit var leftList: MutableList<LuckType>
    @Inject
    lateinit var skuAdapter: BountySkuAdapter
    @Inject
    lateinit var pitList: MutableList<PitInfo>
    @Inject
    lateinit var pitAdapter: BountyPitAdapter

    /**
     * Only init sets this, and it stays null until then, which makes onRefresh end loading without
     * a request.
     */
    private var targetId: String? = null
    /**
     * This caches the last loaded detail for showBigImage, and it is null until the first detail
     * arrives.
     */
    private var mLuckDetail: LuckDetail? = null

    /**
     * The fragment flag is passed unchanged to the view's updateDetail, and refreshes always pass
     * false.
     */
    fun init(pId: String, fragment: Boolean = false) {
        targetId = pId
        luckDetail(fragment)
    }

    private fun luckDetail(fragment: Boolean) {
        // Nothing is requested while no id has been set.
        targetId?.let { id ->
            mModel.luckDetail(id).compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                    .subscribe(object : ErrorHandleSubscriber<LuckDetail>(mErrorHandler) {
                        override fun onNext(detail: LuckDetail) {
                            mLuckDetail = detail
                            leftList.clear()
                            leftList.addAll(detail.skuList)
                            // The call runs after clear and addAll with the new count, so a detail
                            // with 3 skus gives notifyInserted(3).
                            skuAdapter.notifyInserted(detail.skuList.size)

                            pitList.clear()
                            pitList.addAll(detail.pitList)
                            mRootView.updateDetail(detail, fragment)
                        }

                        override fun onError(t: Throwable) {
                            // A "401" service error shows its message and closes the page
                            if (t is ServiceException) {
                                // Returning after killMyself skips super.onError, so the injected
                                // error handler does not also report this case, and any other code
                                // or exception type falls through to it.
                                if (t.code == "401") {
                                    mRootView.showMessage(t.msg)
                                    super.onComplete()
                                    mRootView.killMyself()
                                    return
                                }
                            }
                            super.onError(t)
                        }
                    })
        }
    }


    fun luckResult(id: String) {
        mModel.luckResult(id).compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ErrorHandleSubscriber<MoLiRewardResult>(mErrorHandler) {
                    override fun onNext(result: MoLiRewardResult) {
                        // A result whose list is empty opens no page.
                        if (result.list.isEmpty()) return
                        // type is set to 2 on the result object before it is passed to the result
                        // page.
                        result.type = 2
                        ARouter.getInstance().build("/PAGE/product/bounty/result")
                                .withObject("KEY_OBJECT", result)
                                .navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
                    }

                    // The empty body means failures here reach neither the injected error handler
                    // nor the view.
                    override fun onError(t: Throwable) {
                    }
                })
    }

    fun addWant(targetId: String) {
        // The given id is sent with type 0, and it need not match the presenter's stored targetId.
        mModel.addWant(targetId, 0).compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ErrorHandleSubscriber<Int>(mErrorHandler) {
                    override fun onNext(result: Int) {
                        mRootView.wantResult(result)
                    }
                })
    }

    fun share(detail: LuckDetail) {
        // The as? cast yields null for a missing or differently typed stored value, and the invite
        // code then becomes empty.
        val info = DataHelper.getDeviceData(mAppManager.topActivity, "SP_UserInfo") as? UserInfo
        // The elvis return exits the method without sharing when there is no top activity.
        WeiXinHelper.shareToMiniWX(mAppManager.topActivity ?: return,
                "/pages/index/plantTrees?pId=${detail.product.id}&type=9&incode=${info?.inviteCode ?: ""}",
                detail.product.name,
                "https://share.example/skip.html?goodsId=${detail.product.id}&type=9",
                detail.product.coverPic, "Other")
    }

    fun showBigImage(position: Int) {
        // This passes the tapped position, type 1 and the cached detail, which is null if no
        // detail has loaded yet.
        ARouter.getInstance().build("/PAGE/product/bounty/sku")
                .withInt("KEY_POSITION", position)
                .withInt("KEY_TYPE", 1)
                .withSerializable("KEY_OBJECT", mLuckDetail)
                .navigation()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Without an id, hideLoading(false) ends the refresh instead of starting a request.
        targetId ?: kotlin.run {
            mRootView.hideLoading(false)
            return
        }
        luckDetail(false)
    }
}
