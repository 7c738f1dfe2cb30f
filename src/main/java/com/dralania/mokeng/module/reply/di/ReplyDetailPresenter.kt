/*
 * Drives a reply-detail screen: it loads the child replies of one target page by page into the
 * injected mList, and it handles adding, deleting and praising replies and taps on list items.
 * init stores the target id and starts the first load. The refresh and load-more callbacks then
 * reload from the start or append. Each load result lands in mList, and the view is told whether
 * the page came back short. Deletes, additions and ReplyEvent bus events also change mList in
 * place and adjust the view's counters through deleteCount or countPlus.
 */
package com.dralania.mokeng.module.reply.di

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils.bindToLifecycle
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.Reply
import com.dralania.mokeng.app.data.entity.ReplyTotal
import com.dralania.mokeng.app.event.ReplyEvent
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.app.video.JZMediaExo
import com.dralania.mokeng.app.video.ProxyCache
import com.dralania.video.JzvdStd
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import javax.inject.Inject
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber

@ActivityScope
class ReplyDetailPresenter @Inject constructor(model: ReplyDetailContract.Model, rootView: ReplyDetailContract.View) :
    BasePresenter<ReplyDetailContract.Model, ReplyDetailContract.View>(model, rootView),
    BaseQuickAdapter.OnItemChildClickListener,
    OnRefreshLoadMoreListener {

    /**
     * Mutated in place by page loads, deletes, bus events and praise toggles, so every change here
     * is what the list shows once the view is notified.
     */
    @Inject
    lateinit var mList: MutableList<Reply>

    @Inject
    lateinit var mErrorHandler: RxErrorHandler

    @Inject
    lateinit var mAppManager: AppManager

    /**
     * One paging object is built on first use and reused for every load; pageSize is set to 1000
     * right after construction.
     */
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val params = HashMap<String, Any>().apply {
                    put("pageNumber", pageNumber)
                    put("pageSize", size)
                    // A null or blank target id leaves targetId out of the request entirely rather
                    // than sending an empty value.
                    mTargetId?.let {
                        if (it.isNotBlank()) {
                            put("targetId", it)
                        }
                    }
                }
                mModel.replyChildren(params)
                    .compose(bindToLifecycle(mRootView))
                    .subscribe(object : ErrorHandleSubscriber<ReplyTotal>(mErrorHandler) {
                        override fun onNext(t: ReplyTotal) {
                            // On the first page the old rows are cleared, so a refresh replaces
                            // the list instead of appending duplicates.
                            if (isFirstPage()) {
                                mList.clear()
                            }
                            mList.addAll(t.records)
                            // Passes true when the page comes back short; for example, 240 records
                            // against a pageSize of 1000 gives hideLoading(true).
                            mRootView.hideLoading(t.records.size < pageSize)
                            // Reports success to the pager only when the page contained at least
                            // one record.
                            page.finishLoad(t.records.size > 0)
                        }

                        // Resets the pager and the loading state before the error handler sees the
                        // failure.
                        override fun onError(t: Throwable) {
                            page.finishLoad(false)
                            mRootView.hideLoading(false)
                            super.onError(t)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            page.finishLoad()
                            mRootView.hideLoading(false)
                        }
                    })
            }
        }.apply { pageSize = 1000 }
    }

    /**
     * Read inside load on every request, so a later init call changes the target for all
     * subsequent pages.
     */
    private var mTargetId: String? = null
    /**
     * Call before relying on refresh or load more, otherwise requests go out without a targetId.
     */
    fun init(targetId: String?) {
        mTargetId = targetId
        page.loadPage(true)
    }

    /**
     * After the add succeeds the list is reloaded from the first page and the view's count is
     * raised by one; ProgressSubscriber's own onNext runs first.
     */
    fun replyAdd(map: Map<String, Any>) {
        mModel.replyAdd(map)
                .compose(bindToLifecycle(mRootView))
                .subscribe(object : ProgressSubscriber<Boolean>(mAppManager.topActivity, mErrorHandler) {
                    override fun onNext(success: Boolean) {
                        super.onNext(success)
                        page.loadPage(true)
                        mRootView.countPlus()
                    }
                })
    }

    /**
     * Removes every entry whose id matches, so deleteCount receives 0 if nothing matched or more
     * than 1 for duplicate ids. finish closes the screen after the list update.
     */
    fun replyDelete(id: String, finish: Boolean) {
        mModel.replyDelete(id)
                .compose(bindToLifecycle(mRootView))
                .subscribe(object : ErrorHandleSubscriber<Boolean>(mErrorHandler) {
                    override fun onNext(success: Boolean) {
                        val it = mList.iterator()
                        var count = 0
                        while (it.hasNext()) {
                            if (id == it.next().id) {
                                ++count
                                it.remove()
                            }
                        }
                        mRootView.deleteCount(count)
                        if (finish) {
                            mRootView.killMyself()
                        }
                    }
                })
    }

    /**
     * Sends a praise of type 0 for the given target and lets the view refresh its own counter.
     */
    fun addPraise(targetId: String) {

        val map: MutableMap<String, Any> = HashMap<String, Any>().apply {
            put("targetId", targetId)
            put("type", 0)
        }
        mModel.addPraise(map)
                .compose(bindToLifecycle(mRootView))
                .subscribe(object : ErrorHandleSubscriber<Boolean>(mErrorHandler) {
                    override fun onNext(t: Boolean) {
                        mRootView.updateCount()
                    }
                })
    }

    /**
     * The item at position may be null or not a Reply; both cases fall through to the error
     * message.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        adapter.getItem(position).apply {
            if (this != null && this is Reply) {
                when (view.id) {
                    // Avatar and name taps route to a profile according to the reply author's
                    // role.
                    R.id.reply_detail_item_avatar,
                    R.id.reply_detail_item_name ->
                        PageUtils.roleJumpRouter(mAppManager.currentActivity, userRole, userId, publishTargetId)
                    // Deletion is confirmed in a dialog first and passes finish as false, so the
                    // screen stays open.
                    R.id.reply_detail_item_delete -> {
                        mAppManager.currentActivity?.let { activity ->
                            MessageDialog.Builder(activity)
                                    .setMessage(R.string.comment_delete_confirm)
                                    .setListener(object : MessageDialog.OnListener{
                                        override fun onConfirm(dialog: BaseDialog) {
                                            replyDelete(id, false)
                                        }
                                    })
                                    .show()
                        }

                    }
                    // Praise toggles locally after the server accepts it, reusing the position
                    // captured at click time.
                    R.id.reply_detail_item_praise_layout ->
                        mModel.addPraise(LinkedHashMap<String, Any>().apply {
                            put("targetId", id)
                            put("type", 0)
                        })
                                .compose(bindToLifecycle(mRootView))
                                .subscribe(object : ErrorHandleSubscriber<Boolean>(mErrorHandler) {
                                    override fun onNext(t: Boolean) {
                                        // Example: with isPraise 0 and praiseNum 4, the count
                                        // becomes 5, the animation is flagged and isPraise becomes
                                        // 1; a second tap brings it back to 4 and 0.
                                        if (mList[position].isPraise == 0) {
                                            mList[position].playAnimation = true
                                            mList[position].praiseNum += 1
                                        } else {
                                            // The count is never decremented below zero.
                                            if (mList[position].praiseNum != 0) mList[position].praiseNum -= 1
                                        }
                                        mList[position].isPraise = if (mList[position].isPraise == 0) 1 else 0
                                        adapter.notifyDataSetChanged()
                                    }
                                })
                    // The video opens fullscreen through the proxy cache's URL for the reply's
                    // videoUrl.
                    R.id.reply_detail_item_video ->
                        JzvdStd.startFullscreenDirectly(
                                mAppManager.currentActivity,
                                JzvdStd::class.java,
                                ProxyCache.getInstance().proxy.getProxyUrl(videoUrl),
                                "",
                                JZMediaExo::class.java)
                }
            } else {
                // If there is no top activity, no message is shown.
                mAppManager.topActivity?.getString(R.string.date_error)?.let { mRootView.showMessage(it) }
            }
        }

    }

    /**
     * Appends the next page to mList.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    /**
     * Reloads from the first page, which clears mList first.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    /**
     * A blank event id is treated like a new reply, reloading the list and raising the count. Any
     * other id removes the matching rows the same way replyDelete does.
     */
    @Subscriber
    fun replyEvent(event: ReplyEvent) {
        if (event.id.isNullOrBlank()) {
            page.loadPage(true)
            mRootView.countPlus()
        }else{
            val it = mList.iterator()
            var count = 0
            while (it.hasNext()) {
                if (event.id == it.next().id) {
                    ++count
                    it.remove()
                }
            }
            mRootView.deleteCount(count)
        }

    }
}
