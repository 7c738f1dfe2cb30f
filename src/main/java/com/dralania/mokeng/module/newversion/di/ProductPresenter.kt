/*
 * Presenter for a product detail screen: it loads one item's details, pages through a
 * recommendation list, and reacts to taps on reply, transfer and recommendation rows.
 * protoTypeInfo is the entry point. The first time it succeeds with an empty recommendation list,
 * it starts page one of the recommendation paging, and onLoadMore asks for later pages. protoId
 * and subjectId hold the last request so replyAdd can reload the details. The click handlers read
 * rows both from the adapter and from replyList by position. Each network call goes through the
 * model, is bound to the view's lifecycle and reports errors through mErrorHandler.
 */
package com.dralania.mokeng.module.newversion.di

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.danikula.videocache.HttpProxyCacheServer
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.integration.cache.Cache
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils.bindToLifecycle
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.OrderTransferDetail
import com.dralania.mokeng.app.data.entity.Reply
import com.dralania.mokeng.app.data.entity.bean.ProtoInfoBean
import com.dralania.mokeng.app.data.entity.bean.ProtoOrder
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.data.entity.newversion.SecondHand
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.data.entity.newversion.Trans
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.app.video.JZMediaExo
import com.dralania.mokeng.app.video.ProxyCache
import com.dralania.mokeng.module.newversion.adapter.ProductRecommendAdapter
import com.dralania.video.JzvdStd
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import javax.inject.Inject
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * One instance per activity scope; Dagger injects the constructor arguments and the lateinit
 * fields before any method here runs.
 */
@ActivityScope
class ProductPresenter
@Inject
constructor(model: ProductContract.Model, rootView: ProductContract.View) :
    BasePresenter<ProductContract.Model, ProductContract.View>(model, rootView),
    BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.OnItemClickListener,
    OnLoadMoreListener {
    @Inject
    lateinit var mErrorHandler: RxErrorHandler

    @Inject
    lateinit var mAppManager: AppManager

    @Inject
    lateinit var mAdapter: ProductRecommendAdapter

    // Recommendation rows; page clears this on a first-page load, appends each page to it and then
    // tells mAdapter how many rows were added.
    @Inject
    lateinit var mList: MutableList<ProtoInfo>

    @Inject
    lateinit var cache: Cache<String, Any>

    // Replies indexed by the same position the adapter reports, so the praise and reply-count
    // branches require this list to line up with the adapter's rows.
    @Inject
    lateinit var replyList: MutableList<Reply>

    // Last id and extra passed to protoTypeInfo, kept so replyAdd can request the same details
    // again.
    private var protoId: String? = null
    private var subjectId: String? = null

    // Lazily built paging helper; loadPage(true) starts over and loadPage(false) fetches the next
    // page, each ending in load with the page number and size.
    internal val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val map = hashMapOf<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                mModel.protoTypeRecommend(map)
                    .compose(bindToLifecycle(mRootView))
                    .subscribe(object : ErrorHandleSubscriber<List<ProtoInfo>>(mErrorHandler) {
                        override fun onNext(productInfos: List<ProtoInfo>) {
                            // A first-page load replaces the list instead of appending, so a
                            // restart does not duplicate rows.
                            if (isFirstPage) {
                                mList.clear()
                            }
                            mList.addAll(productInfos)
                            mAdapter.notifyInserted(productInfos.size)
                            // Short page means no more data: with pageSize 10 and 4 rows returned,
                            // hideLoading gets true; with 10 returned it gets false.
                            mRootView.hideLoading(productInfos.size < pageSize)
                            // An empty page reports the load as unsuccessful to the pager.
                            page.finishLoad(!productInfos.isEmpty())
                        }

                        // Failed loads end the pager's load and the loading state first, then fall
                        // through to the shared error handler.
                        override fun onError(t: Throwable) {
                            page.finishLoad(false)
                            mRootView.hideLoading(false)
                            super.onError(t)
                        }

                        // On success this runs after onNext, so the page is finished here as well.
                        override fun onComplete() {
                            super.onComplete()
                            page.finishLoad()
                        }
                    })
            }
        }
    }

    // Requests the item details and shows them. An empty or null sId is still stored but not sent.
    fun protoTypeInfo(id: String, sId: String? = null) {
        protoId = id
        subjectId = sId
        val map = mutableMapOf<String, Any>()
        map["id"] = id
        // "extra" is added only for a non-empty sId, so the request then carries just "id".
        if(!sId.isNullOrEmpty()){
            map["extra"] = sId
        }
        mModel.protoTypeInfo(map)
            .compose(bindToLifecycle(mRootView))
            .subscribe(object : ProgressSubscriber<ProtoInfoBean>(mAppManager.topActivity, mErrorHandler) {
                override fun onNext(t: ProtoInfoBean) {
                    super.onNext(t)
                    mRootView.updateDetail(t)
                    // Only an empty list triggers the first recommendation page, so reloads after
                    // a reply do not fetch recommendations again.
                    if (mList.isEmpty()) {
                        page.loadPage(true)
                    }

                }

                // A ServiceException with code "401" shows its message and closes the screen, then
                // calls onComplete instead of onError, so the shared error handler never sees it.
                // Other errors go to super.onError as usual.
                override fun onError(e: Throwable) {
                    if (e is ServiceException) {
                        if (e.code == "401") {
                            mRootView.showMessage(e.msg)
                            mRootView.killMyself()
                            super.onComplete()
                            return
                        }
                    }
                    super.onError(e)
                }
            })
    }

    // Sends the want request for pId and passes the returned integer straight to the view.
    fun addWant(pId: String) {
        mModel.addWant(pId)
            .compose(bindToLifecycle(mRootView))
            .subscribe(object : ProgressSubscriber<Int>(mAppManager.topActivity, mErrorHandler) {

                override fun onNext(integer: Int) {
                    super.onNext(integer)
                    mRootView.updateWant(integer)
                }
            })
    }

    // After a reply is posted, reloads the details with the stored id and extra; nothing is
    // reloaded if protoTypeInfo was never called.
    fun replyAdd(map: Map<String, Any>) {
        mModel.replyAdd(map)
            .compose(bindToLifecycle(mRootView))
            .subscribe(object : ProgressSubscriber<Boolean>(mAppManager.topActivity, mErrorHandler) {
                override fun onNext(bool: Boolean) {
                    super.onNext(bool)
                    protoId?.let {
                        protoTypeInfo(it, subjectId)
                    }
                }
            })
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A null row shows the date_error string, when there is a top activity, and stops before
        // any branch casts the item.
        if (adapter.getItem(position) == null) {
            //数据错误提示
            mAppManager.topActivity?.getString(R.string.date_error)?.let { mRootView.showMessage(it) }
            return
        }
        when (view.id) {
            R.id.reply_detail_item_name, R.id.reply_detail_item_avatar -> {
                val data = adapter.getItem(position) as Reply
                PageUtils.roleJumpRouter(mAppManager.topActivity, data.userRole, data.userId,  data.publishTargetId)

            }

            // Praise toggle: sends targetId with type 0, then updates the local reply only after
            // the server answers.
            R.id.reply_detail_item_praise_layout -> {
                val map = mutableMapOf<String, Any>()
                val replyId = (adapter.getItem(position) as Reply).id
                map["targetId"] = replyId
                map["type"] = 0
                mModel.dynamicPraise(map)
                    .compose(bindToLifecycle(mRootView))
                    .subscribe(object : ProgressSubscriber<Boolean>(mAppManager.topActivity, mErrorHandler) {
                        override fun onNext(bool: Boolean) {
                            super.onNext(bool)
                            // The count changes before the flag flips. isPraise 0 with praiseNum 5
                            // becomes 6, plays the animation and sets isPraise 1. isPraise 1 with
                            // praiseNum 3 becomes 2 and sets isPraise 0. isPraise 1 with praiseNum
                            // 0 leaves the count at 0 but still sets isPraise 0.
                            if (replyList[position].isPraise == 0) {
                                replyList[position].playAnimation = true
                                replyList[position].praiseNum++
                            } else if (replyList[position].praiseNum != 0) {
                                replyList[position].praiseNum--

                            }
                            replyList[position].isPraise = if (replyList[position].isPraise == 0) 1 else 0
                            adapter.notifyDataSetChanged()

                        }
                    })
            }
            // Passes the reply from replyList, not from the adapter, so it depends on the two
            // lists sharing positions.
            R.id.product_detail_item_reply_count -> {
                ARouter.getInstance().build("/PAGE/product/reply/detail")
                    .withInt("KEY_TYPE", 3)
                    .withSerializable("KEY_OBJECT", replyList[position])
                    .navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
            }
            R.id.product_trans_item_avatar -> {
                val data = adapter.getItem(position) as Trans
                PageUtils.roleJumpRouter(mAppManager.topActivity, data.userRole, data.userId, data.publishTargetId)
            }

            R.id.product_trans_item_button -> {
                val data = adapter.getItem(position) as Trans
                // With no available stock the tap does nothing.
                if (data.availableStock == 0) {
                    return
                }
                // When oneself is 1, the transfer details are fetched first and the transfer page
                // opens only once they arrive; otherwise the order page opens at once.
                if (data.oneself == 1) {
                    mModel.productTransferInfo(data.pId)
                        .compose(bindToLifecycle(mRootView))
                        .subscribe(object : ProgressSubscriber<OrderTransferDetail>(mAppManager.topActivity, mErrorHandler) {
                            override fun onNext(orderDetail: OrderTransferDetail) {
                                super.onNext(orderDetail)
                                ARouter.getInstance().build("/PAGE/product/new/transfer")
                                    .withObject("KEY_ATTACH", orderDetail)
                                    .navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
                            }
                        })

                } else {
                    //交易购买
                    val postCard = ARouter.getInstance().build("/PAGE/prssoduct/operate/order")
                    // Builds the order from the row's own fields, with the Sku stock fixed at 1
                    // and nowPrice used as reservePrice.
                    val trade = ProtoOrder(
                        data.pId, 2, Sku(
                            data.skuId,
                            data.skuProperties, data.skuPicture,
                            availableStock = 1,
                            price = data.price,
                            reservePrice = data.nowPrice,
                            supplementPrice = data.supplementPrice,
                            productName = data.pName,
                            reserveCard = data.reserveCard

                        ), 1
                    )
                    postCard.withSerializable("KEY_OBJECT", trade)
                        .navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
                }
            }

            // Plays the reply's video fullscreen through the proxy cache server's local URL, so
            // playback goes through the video cache.
            R.id.reply_detail_item_video -> {
                val activity = mAppManager.currentActivity
                val cacheServer: HttpProxyCacheServer = ProxyCache.getInstance().getProxy()
                JzvdStd.startFullscreenDirectly(activity, JzvdStd::class.java, cacheServer.getProxyUrl((adapter.getItem(position) as Reply).videoUrl), "", JZMediaExo::class.java)
            }
            // Deletion runs only after the dialog is confirmed, and only when a current activity
            // exists to host it.
            R.id.reply_detail_item_delete -> {
                val activity = mAppManager.currentActivity
                activity?.let {

                    val data = adapter.getItem(position) as Reply
                    MessageDialog.Builder(it)
                        .setMessage(R.string.comment_delete_confirm)
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog) {
                                mModel.replyDelete(data.id).compose(bindToLifecycle(mRootView))
                                    .subscribe(object : ProgressSubscriber<Boolean>(mAppManager.topActivity, mErrorHandler) {
                                        override fun onNext(aBoolean: Boolean) {
                                            super.onNext(aBoolean)
                                            // Removes the reply by object, not position, once the
                                            // server confirms the delete.
                                            replyList.remove(data)
                                        }
                                    })
                            }
                        })
                        .show()
                }
            }
            else -> {
            }
        }
    }

    // Dispatches on the row's runtime type: second-hand rows go through the product jump check,
    // recommendation rows open the product page with type 2, and reply rows do nothing. A null row
    // shows the same date_error message as in child clicks.
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter.getItem(position) == null) {
            //数据错误提示
            mAppManager.topActivity?.getString(R.string.date_error)?.let { mRootView.showMessage(it) }
            return
        }
        val item = adapter.getItem(position)
        when (item) {
            is SecondHand -> {
                PageUtils.productJumpCheck(mAppManager.topActivity, (adapter.getItem(position) as SecondHand).pId)
            }
            is ProtoInfo -> {
                ARouter.getInstance().build("/PAGE/prssoduct")
                    .withString("KEY_ID", (adapter.getItem(position) as ProtoInfo).id)
                    .withInt("KEY_TYPE", 2)
                    .navigation()
            }
            is Reply -> {

            }
        }
    }


    // Asks the pager for the next page; results arrive through the same load callbacks as the
    // first page.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }
}
