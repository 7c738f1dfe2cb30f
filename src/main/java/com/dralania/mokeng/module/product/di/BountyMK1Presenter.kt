/*
 * Drives a bounty detail screen: init stores the target id and loads its LuckDetail through the
 * model. Each load refreshes the SKU list, the adapter and the view, and later reloads reuse the
 * stored id. The last loaded detail is kept so the image page can open with it. Every request is
 * bound to the view's lifecycle and, unless onError is overridden, reports failures through the
 * injected RxErrorHandler.
 */
package com.dralania.mokeng.module.product.di

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.ShareInfo
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.module.home.ShareDialog
import com.dralania.mokeng.module.product.adapter.BountySku1Adapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import javax.inject.Inject
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@ActivityScope
class BountyMK1Presenter @Inject constructor(model: BountyMK1Contract.Model, rootView: BountyMK1Contract.View) :
    BasePresenter<BountyMK1Contract.Model, BountyMK1Contract.View>(model, rootView), OnRefreshListener {

    /**
     * Last detail received from either loader; stays null until the first load succeeds, and
     * showBigImage passes it on as is.
     */
    private var mLuckDetail: LuckDetail? = null

    /**
     * Set only by init; while it is null, luckDetail and onceMore send no request and onRefresh
     * only hides loading.
     */
    private var targetId: String? = null
    /**
     * Must run before any reload; fragment is passed unchanged to updateDetail on this first load.
     */
    fun init(pId: String, fragment: Boolean = false) {
        targetId = pId
        luckDetail(fragment)
    }

    private fun luckDetail(fragment: Boolean) {
        targetId?.let {
            mModel.luckDetail(it)
                .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ErrorHandleSubscriber<LuckDetail>(mErrorHandler) {
                    override fun onNext(luckDetail: LuckDetail) {
                        mLuckDetail = luckDetail
                        // Clearing before adding makes each successful load replace the SKU list
                        // rather than append, so a response with 3 SKUs leaves exactly 3 entries.
                        leftList.clear()
                        leftList.addAll(luckDetail.skuList)
                        skuAdapter.notifyInserted(luckDetail.skuList.size)
                        mRootView.updateDetail(luckDetail, fragment)
                    }

                    override fun onError(t: Throwable) {
                        when (t) {
                            is ServiceException -> {
                                // A 401 service error shows the server message and closes the
                                // screen; it calls onComplete instead of super.onError, so the
                                // shared error handler never sees this case.
                                if (t.code == "401") {
                                    mRootView.showMessage(t.msg)
                                    super.onComplete()
                                    mRootView.killMyself()
                                } else {
                                    super.onError(t)
                                }
                            }
                            else -> {
                                super.onError(t)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Reloads the detail without touching the SKU list or adapter and always passes fragment =
     * true to updateDetail.
     */
    fun onceMore() {
        targetId?.let {
            mModel.luckDetail(it)
                .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ErrorHandleSubscriber<LuckDetail>(mErrorHandler) {
                    override fun onNext(luckDetail: LuckDetail) {
                        mLuckDetail = luckDetail
                        mRootView.updateDetail(luckDetail, true)
                        mRootView.gogo()
                    }

                    // Errors are not passed to the error handler; gogo runs on failure as well as
                    // success, so the view continues either way.
                    override fun onError(t: Throwable) {
                        mRootView.gogo()
                    }
                })
        }
    }

    fun addWant(targetId: String) {
        mModel.addWant(targetId, 0)
            .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
            .subscribe(object : ErrorHandleSubscriber<Int>(mErrorHandler) {
                override fun onNext(t: Int) {
                    mRootView.wantResult(t)
                }
            })
    }

    fun showBigImage(position: Int) {
        // If no load has finished yet, the page receives a null object.
        ARouter.getInstance().build("/PAGE/product/bounty/sku")
            .withInt("KEY_POSITION", position)
            .withInt("KEY_TYPE", 0)
            .withSerializable("KEY_OBJECT", mLuckDetail)
            .navigation()
    }

    fun share(detail: LuckDetail) {
        // A null detail.id throws before any request; the progress subscriber is tied to whichever
        // activity is on top at call time.
        mModel.shareWord(detail.id!!, 26)
            .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
            .subscribe(object : ProgressSubscriber<String>(mAppManager.topActivity, mErrorHandler) {
                override fun onNext(string: String) {
                    super.onNext(string)
                    val userInfo = DataHelper.getDeviceData(
                        mAppManager.topActivity,
                        "SP_UserInfo"
                    ) as UserInfo?
                    val url = "https://share.example/skip.html?goodsId=${detail.id}&type=9"
                    // Title and description follow the same rule: the product name when shareRule
                    // is null or empty, otherwise shareText.
                    val title =
                        if (detail.shareRule.isNullOrEmpty()) detail.name!! else detail.shareText
                    val content =
                        if (detail.shareRule.isNullOrEmpty()) detail.name!! else detail.shareText
                    // Only the first SKU's picture is shared; an empty skuList or a null picture
                    // throws here.
                    val pictures = arrayListOf<String?>(detail.skuList[0].skuPicture!!)
                    val path =
                        "/pages/details/mocReward/index?pId=${detail.id}&incode=${userInfo?.inviteCode ?: ""}"
                    // The share word is shown only for a non-empty returned string, and the delete
                    // option only for users whose admin value is above 0.
                    ShareDialog.newInstance(
                        ShareInfo(
                            shareId = detail.id,
                            transaction = "Other",
                            productType = 9,
                            url = url,
                            title = title,
                            description = content,
                            imageUrl = pictures,
                            path = path,
                            price = "${detail.presentPrice}",
                            shareWord = string,
                            showWord = string.isNotEmpty(),
                            showChat = true,
                            showDelete = (userInfo?.admin ?: 0) > 0
                        )
                    )
                        .show(mRootView.getSupportFragmentManage(), "Share")
                }
            })
    }


    override fun onRefresh(refreshLayout: RefreshLayout) {
        // With no target id there is nothing to reload, so loading is just hidden with complete =
        // false.
        if (targetId == null) {
            mRootView.hideLoading(false)
        } else {
            targetId?.let { luckDetail(false) }
        }
    }

    @Inject
    lateinit var mErrorHandler: RxErrorHandler

    @Inject
    lateinit var mAppManager: AppManager

    @Inject
    lateinit var skuAdapter: BountySku1Adapter

    /**
     * Injected list that luckDetail refills with each response's SKUs before notifying skuAdapter.
     */
    @Inject
    lateinit var leftList: MutableList<LuckType>
}
