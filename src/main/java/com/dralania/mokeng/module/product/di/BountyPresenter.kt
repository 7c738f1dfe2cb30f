/*
 * Drives a lucky-draw detail screen. init stores the target id, fetches the detail that fills the
 * left list of SKU types, and starts paged loading of draw records into the right list. Both lists
 * are injected mutable lists that the presenter clears or extends and then notifies the matching
 * injected adapter about, so each adapter shows whatever its list holds. Pull-to-refresh repeats
 * the detail fetch and reloads from the first page, and load-more asks for the next page; until
 * init has set an id, both only stop the loading indicator. Separate calls register a want, try a
 * draw and open a share dialog, each passing its result to the view or to a dialog.
 */
package com.dralania.mokeng.module.product.di

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.app.data.entity.LuckCongratulation
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckRecord
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.ShareInfo
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.home.ShareDialog
import com.dralania.mokeng.module.product.adapter.BountyLeftAdapter
import com.dralania.mokeng.module.product.adapter.BountyRightAdapter
import com.dralania.mokeng.widget.photobrowser.SkuBrowserActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import javax.inject.Inject
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * 有关抽奖相关 Presenter
 */
@ActivityScope
class BountyPresenter @Inject
/**
 * Also serves as the item-click listener, whose clicks open a picture preview built from leftList,
 * and as the refresh and load-more listener, whose calls depend on init having run.
 */
constructor(model: BountyContract.Model, rootView: BountyContract.View) : BasePresenter<BountyContract.Model, BountyContract.View>(model, rootView), BaseQuickAdapter.OnItemClickListener, OnRefreshLoadMoreListener {

    @Inject
    lateinit var mErrorHandler: RxErrorHandler
    @Inject
    lateinit var mAppManager: AppManager
    @Inject
    lateinit var leftAdapter: BountyLeftAdapter
    @Inject
    lateinit var rightAdapter: BountyRightAdapter
    @Inject
    lateinit var leftList: MutableList<LuckType>
    @Inject
    lateinit var rightList: MutableList<LuckRecord>
    // Set only by init and null until then; onRefresh and onLoadMore check it, and the pager adds
    // it to each request only when it is not blank.
    private var targetId: String? = null

    /*抽奖记录分页加载*/
    private val page: IPage by lazy {
        // Built lazily on first use, so pageSize is already 10 when init makes the first loadPage
        // call; the pageNumber and size passed to load come from Page1.
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {

                // Request parameters for one page; targetId is left out when null or blank, so the
                // request is then sent without it.
                val map = HashMap<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size// 该接口 使用 pageSize 控制条数
                targetId?.let { if (it.isNotBlank()) map["targetId"] = it }
                mModel.luckRecord(map)
                        .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                        .subscribe(object : ErrorHandleSubscriber<List<LuckRecord>>(mErrorHandler) {
                            override fun onNext(records: List<LuckRecord>) {
                                // On the first page the old records are dropped, so a refresh
                                // replaces the list; any later page is appended.
                                if (isFirstPage())
                                    rightList.clear()
                                rightList.addAll(records)
                                rightAdapter.notifyDataSetChanged()
                                // A page shorter than pageSize passes true here: 7 records with
                                // pageSize 10 pass true, while a full page of 10 passes false.
                                mRootView.hideLoading(records.size < pageSize)
                                // An empty page passes false, so the pager is told that nothing
                                // new came back.
                                page.finishLoad(records.isNotEmpty())
                            }

                            // finishLoad(false) runs before the default handling, so the pager
                            // hears of the failure before the error handler reports it.
                            override fun onError(t: Throwable) {
                                // 加载数据失败
                                page.finishLoad(false)
                                super.onError(t)
                            }

                            override fun onComplete() {
                                super.onComplete()
                                // 加载数据完成
                                page.finishLoad()
                            }
                        })
            }
        }.apply {
            pageSize = 10// 该接口 使用 pageSize 控制条数
        }
    }

    // Must run before refresh or load-more will do anything; the detail request and the first
    // records request are both started here, and neither waits for the other.
    fun init(pId: String) {
        targetId = pId
        luckDetail()
        page.loadPage(true)
    }

    /**
     * 请求详情
     */
    private fun luckDetail() {
        // Nothing is requested while targetId is null.
        targetId?.let {

            mModel.luckDetail(it)
                    .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                    .subscribe(object : ErrorHandleSubscriber<LuckDetail>(mErrorHandler) {
                        override fun onError(t: Throwable) {
                            // A ServiceException with code "401" shows its message and closes the
                            // view instead of going through the error handler; every other error
                            // takes the default path.
                            if (t is ServiceException) {
                                if (t.code == "401") {
                                    mRootView.showMessage(t.msg)
                                    super.onComplete()
                                    mRootView.killMyself()
                                    return
                                }
                            }
                            super.onError(t)
                        }

                        override fun onNext(detail: LuckDetail) {
                            // The left list is replaced with the detail's SKU list before the
                            // adapter and view are told, so onItemClick later indexes these same
                            // entries.
                            leftList.clear()
                            leftList.addAll((detail.skuList))
                            leftAdapter.notifyDataSetChanged()
                            mRootView.updateDetail(detail)
                        }
                    })
        }
    }

    /**
     * 添加想要
     */
    fun addWant(targetId: String) {
        // The second argument is fixed at 0, and the returned Int goes to the view unchanged.
        mModel.addWant(targetId, 0)
                .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ErrorHandleSubscriber<Int>(mErrorHandler) {
                    override fun onNext(result: Int) {
                        mRootView.wantResult(result)
                    }
                })
    }

    /**
     * 點擊試試手气
     */
    fun tryOnceTime(targetId: String) {
        // The progress subscriber is bound to whatever activity is on top when this subscription
        // is made.
        mModel.luckTry(targetId)
                .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ProgressSubscriber<List<LuckCongratulation>>(mAppManager.topActivity, mErrorHandler) {
                    override fun onNext(result: List<LuckCongratulation>) {
                        super.onNext(result)
                        // 少于 10 条用弹窗1，否则用弹窗2
                        if (result.size < 10) {
                            ARouter.getInstance().build("/PAGE/product/bounty/dialog1").withObject("KEY_LIST", result).navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
                        } else {
                            ARouter.getInstance().build("/PAGE/product/bounty/dialog2").withObject("KEY_LIST", result).navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
                        }
                    }
                })
    }

    /**
     * 設置 摇奖分享信息
     */
    fun share(detail: LuckDetail) {
        // detail.id must be non-null; otherwise the !! throws before any request is sent.
        val targetId = detail.id!!

        mModel.shareWord(targetId, 21)
                .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ProgressSubscriber<String>(mAppManager.topActivity, mErrorHandler) {
                    override fun onNext(string: String) {
                        super.onNext(string)
                        // Stored user info may be absent, in which case the invite code falls back
                        // to an empty string and the admin flag to false; the share word returned
                        // by the request fills one field and, when non-empty, turns the flag after
                        // it on, and the picture is taken from the first SKU.
                        val userInfo = DataHelper.getDeviceData(mAppManager.topActivity, "SP_UserInfo") as UserInfo?
                        val shareInfo = ShareInfo(
                                detail.id,
                                "https://app.example/skip.html?goodsId=" + detail.id + "&type=" + 6,
                                detail.name!!,
                                "Other",
                                detail.name,
                                ArrayList<String?>().apply { add(detail.skuList[0].skuPicture!!) },
                                "/pages/details/goodsDtail/luckReward?pId=" + detail.id + "&incode=" + (userInfo?.inviteCode ?: ""),
                                "${detail.presentPrice}",
                                string,
                                6,
                                string.isNotEmpty(),
                                true,
                                (userInfo?.admin ?: 0) > 0
                        )

                        // The dialog is shown on the view's fragment manager under the tag
                        // "Share".
                        ShareDialog.newInstance(shareInfo).show(mRootView.getSupportFragmentManage(), "Share")
                    }
                })
    }

    // The preview is built from every entry of leftList, not only the clicked one, and opens at
    // the clicked position, so position must index leftList; nothing happens when there is no
    // current activity.
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // 图片预览大图
        val currentActivity = mAppManager.currentActivity
        if (currentActivity != null) {
            val selectList = ArrayList<LocalMedia>()
            leftList.forEachIndexed { _, type ->
                val media = LocalMedia()
                media.path = type.skuPicture
                media.fileName = type.skuProperties
                // A picture path ending in "gif", in any letter case, gets the gif mime type;
                // skuPicture must be non-null, or the !! throws while the list is being built.
                if (type.skuPicture!!.endsWith("gif", true)) {
                    media.mimeType = "image/gif"
                }
                selectList.add(media)
            }
            SkuBrowserActivity.start(currentActivity, selectList, position)
        }
    }

    // Before init there is no target, so the loading indicator is stopped with false and no page
    // is requested.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (targetId == null) {
            mRootView.hideLoading(false)
            return
        }
        targetId?.let {
            page.loadPage(false)
        }
    }

    // A refresh reloads the detail as well as the first page of records, so both lists are
    // replaced.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (targetId == null) {
            mRootView.hideLoading(false)
            return
        }
        targetId?.let {
            luckDetail()
            page.loadPage(true)
        }
    }
}
