/*
 * Runs a paged list of replies, optionally filtered by a target id, and handles taps on list rows
 * and on their child views. getReplyList, onRefresh and onLoadMore all go through the lazily built
 * page object. Its load method builds the query map, calls mModel.replyList and fills the injected
 * mList. Deletion, praise toggling and ReplyEvent all change that same list in place, then notify
 * the adapter or the view. setType should be called before loading, because type is read on every
 * request and every navigation.
 */
package com.dralania.mokeng.module.reply.di

import android.content.Context
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.Reply
import com.dralania.mokeng.app.data.entity.ReplyTotal
import com.dralania.mokeng.app.event.ReplyEvent
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.app.video.JZMediaExo
import com.dralania.mokeng.app.video.ProxyCache
import com.dralania.video.JzvdStd
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber
import javax.inject.Inject

@ActivityScope
class ReplyListPresenter @Inject
constructor(model: ReplyListContract.Model, rootView: ReplyListContract.View) :
    BasePresenter<ReplyListContract.Model, ReplyListContract.View>(model, rootView), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, OnRefreshLoadMoreListener {
    @Inject
    lateinit var mErrorHandler: RxErrorHandler
    @Inject
    lateinit var mAppManager: AppManager
    @Inject
    lateinit var mList: MutableList<Reply>
    // List queries send 0 when this is 0 and 1 for any other value; detail navigation and praise
    // requests send it unchanged.
    private var type: Int = 0
    // A null or blank value means no targetId key is sent, so the list is unfiltered.
    private var mProductId: String? = null

    // The id is stored first so that the page's load callback reads it when building the
    // first-page request.
    fun getReplyList(productId: String) {
        mProductId = productId

        page.loadPage(true)
    }

    fun setType(t: Int) {
        this.type = t
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        // A null or non-Reply item shows date_error only if a top activity exists, and never
        // navigates.
        if (null == adapter.getItem(position) || adapter.getItem(position) !is Reply) {
            mAppManager.topActivity?.getString(R.string.date_error)?.let { mRootView.showMessage(it) }
            return
        }
        val reply = adapter.getItem(position) as Reply
        val build = ARouter.getInstance().build("/PAGE/product/reply/detail")
        build.withSerializable("KEY_OBJECT", reply).withInt("KEY_TYPE", type)
        build.navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (null == adapter.getItem(position) || adapter.getItem(position) !is Reply) {
            mAppManager.topActivity?.getString(R.string.date_error)?.let { mRootView.showMessage(it) }
            return
        }
        val reply = adapter.getItem(position) as Reply
        // Dispatches on the tapped child view's id; any other id is ignored.
        when (view.id) {
            R.id.reply_detail_item_avatar, R.id.reply_detail_item_name//头像和姓名点击事件
            -> PageUtils.roleJumpRouter(mAppManager.currentActivity, reply.userRole, reply.userId, reply.publishTargetId)

            R.id.product_detail_item_reply_count//评论按钮点击事件
            -> ARouter.getInstance().build("/PAGE/product/reply/detail")
                    .withSerializable("KEY_OBJECT", reply)
                    .withInt("KEY_TYPE", type)
                    .navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())

            R.id.reply_detail_item_delete//删除按钮点击事件
            -> mAppManager.currentActivity?.apply {
                // The dialog appears only when a current activity exists, and the delete request
                // is sent only on confirm.
                MessageDialog.Builder(this)
                        .setMessage(R.string.comment_delete_confirm)
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog) {
                                mModel.replyDelete(reply.id)
                                        .compose<Boolean>(RxLifecycleUtils.bindToLifecycle(mRootView))
                                        .subscribe(object : ErrorHandleSubscriber<Boolean>(mErrorHandler) {
                                            override fun onNext(aBoolean: Boolean) {
                                                // The Boolean value is ignored: any onNext counts as
                                                // success. Every entry with the deleted id is
                                                // removed, not just the tapped row.
                                                val iterator = mList.iterator()
                                                while (iterator.hasNext()) {
                                                    val next = iterator.next()
                                                    if (reply.id == next.id) {
                                                        iterator.remove()
                                                    }
                                                }
                                                adapter.notifyDataSetChanged()

                                            }
                                        })
                            }
                        })
                        .show()
            }

            R.id.reply_detail_item_praise_layout//点赞按钮点击事件
            -> {
                val map = HashMap<String, Any>()
                map["targetId"] = reply.id
                map["type"] = type
                mModel.addPraise(map)
                        .compose<Boolean>(RxLifecycleUtils.bindToLifecycle(mRootView))
                        .subscribe(object : ErrorHandleSubscriber<Boolean>(mErrorHandler) {
                            override fun onNext(aBoolean: Boolean) {

                                // Indexes mList by the clicked position, so adapter positions must
                                // still match list indices when the response arrives. For example,
                                // isPraise 0 and praiseNum 4 become playAnimation true, praiseNum
                                // 5 and isPraise 1. With isPraise 1 and praiseNum 0, the count
                                // stays at 0.
                                if (0 == mList[position].isPraise) {
                                    mList[position].playAnimation = true
                                    mList[position].praiseNum = mList[position].praiseNum + 1
                                } else {
                                    if (mList[position].praiseNum != 0) {
                                        mList[position].praiseNum = mList[position].praiseNum - 1
                                    }
                                }

                                // The flip comes after the count update, because the branch above
                                // must read the old state.
                                mList[position].isPraise = if (0 == mList[position].isPraise) 1 else 0
                                adapter.notifyDataSetChanged()
                            }
                        })
            }

            R.id.reply_detail_item_video//点击视频全屏播放
            -> {
                val context: Context? = mAppManager.currentActivity
                // Plays full screen through the proxy cache's URL for the video, with an empty
                // title.
                JzvdStd.startFullscreenDirectly(context,
                        JzvdStd::class.java,
                        ProxyCache.getInstance().proxy.getProxyUrl(reply.videoUrl),
                        "", JZMediaExo::class.java
                )
            }
        }
    }

    // Built on first use, after injection has run; type and mProductId are read on each load, not
    // when the object is created.
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val map = HashMap<String, Any>()

                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                // For example, type 2 is sent as 1.
                map["type"] = if (0 == type) 0 else 1
                if (null != mProductId && !mProductId!!.isBlank()) {
                    map["targetId"] = mProductId as String
                }

                mModel.replyList(map)
                        .compose<ReplyTotal>(RxLifecycleUtils.bindToLifecycle(mRootView))
                        .subscribe(object : ErrorHandleSubscriber<ReplyTotal>(mErrorHandler) {
                            override fun onNext(m: ReplyTotal) {
                                // The first page replaces the list contents, and later pages
                                // append to it.
                                if (isFirstPage()) mList.clear()
                                mList.addAll(m.records)
                                // True when the page came back short: with pageSize 10 and 7
                                // records this passes true, and with 10 records it passes false.
                                mRootView.hideLoading(m.records.size < pageSize)
                                page.finishLoad(m.records.isNotEmpty())
                            }

                            override fun onError(t: Throwable) {
                                // Ends the load as failed and passes false to hideLoading before
                                // the default error handling runs.
                                page.finishLoad(false)
                                mRootView.hideLoading(false)
                                super.onError(t)
                            }

                            override fun onComplete() {
                                super.onComplete()
                                // Called again with no argument after onNext has already finished
                                // the load with a result flag.
                                page.finishLoad()
                            }

                        })
            }

        }
    }

    // Fetches the next page, keeping the rows already loaded.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    // Reloads from the first page, which clears mList when the response arrives.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    @Subscriber
    fun replyEvent(event: ReplyEvent) {
        // A null or blank id reloads from the first page. Any other id removes the matching items
        // locally with no request, then calls hideLoading(false) instead of notifying the adapter.
        if (null == event.id || event.id.isBlank()) {
            page.loadPage(true)
        }else{
            val iterator = mList.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (event.id == item.id) {
                    iterator.remove()
                }
            }
            mRootView.hideLoading(false)
        }

    }
}
