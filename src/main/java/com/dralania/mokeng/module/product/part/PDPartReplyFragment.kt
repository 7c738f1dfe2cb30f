/*
 * Shows the replies of one product in a list and lets the user act on each reply. setData takes a
 * ProductDetail and keeps it along with its product; updateUI then copies productDetail.reply into
 * replyList, which is the adapter's own data. initData must run first: it attaches the adapter,
 * the row click listeners, and an empty view whose button opens the page for writing a new reply.
 * Row clicks open reply detail, author pages, a delete dialog, a praise toggle or fullscreen
 * video; delete and praise call TopicService and change local state only in onNext. showImageEvent
 * handles Reply events from the event bus and opens a photo browser.
 */
package com.dralania.mokeng.module.product.part

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.TopicService
import com.dralania.mokeng.app.data.entity.Product
import com.dralania.mokeng.app.data.entity.ProductDetail
import com.dralania.mokeng.app.data.entity.Reply
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.video.JZMediaExo
import com.dralania.mokeng.app.video.ProxyCache
import com.dralania.mokeng.module.reply.adapter.ReplyAdapter
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import com.dralania.video.JzvdStd
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.simple.eventbus.Subscriber

class PDPartReplyFragment : MySupportFragment<IPresenter>(),
    BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * position indexes replyList, which is the same list the adapter shows, so the whole Reply at
     * the clicked row is passed to the detail page.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        ARouter.getInstance().build("/PAGE/product/reply/detail")
            .withSerializable("KEY_OBJECT", replyList[position])
            .navigation(activity, LoginNavigationCallbackImpl())
    }

    /**
     * Stays null until setData runs, so the empty-view and footer buttons do nothing before then
     * because of their product?.let.
     */
    private var product: Product? = null
    private var productDetail: ProductDetail? = null
    /**
     * This instance is given to ReplyAdapter, so clearing and refilling it in updateUI changes
     * what the list shows once notifyDataSetChanged is called.
     */
    private val replyList: MutableList<Reply> by lazy { mutableListOf<Reply>() }
    private val mAdapter by lazy { ReplyAdapter(replyList) }
    /**
     * Nothing sets this back to false, so once the footer has been added it stays even if the
     * replies later drop to zero.
     */
    private var footerAdded = false

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.product_detail_part_reply, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Uses view!!, so this relies on initView having already created the layout.
        view!!.findViewById<RecyclerView>(R.id.product_detail_reply_recycler).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = mAdapter
        }
        mAdapter.onItemClickListener = this
        mAdapter.onItemChildClickListener = this
        //空布局
        ArmsUtils.inflate(activity, R.layout.product_detail_item_reply_empty).run {
            findViewById<View>(R.id.product_detail_reply_btn).setOnClickListener {
                // The proto id is sent only for type 3 or 0, or for type 1 when userRole is not 0,
                // and only if protoId is not blank; for example, type 1 with userRole 0 sends a
                // null KEY_URL.
                product?.let { p ->
                    val isProtoEnable =
                        (p.type == 3 || p.type == 0 || (p.type == 1 && p.userRole != 0)) && !p.protoId.isNullOrBlank()
                    ARouter.getInstance().build("/PAGE/product/reply/new1")
                        .withString("KEY_ID", p.id)
                        .withString("KEY_URL", if (isProtoEnable) p.protoId else null)
                        .withInt("KEY_TYPE", 0)
                        .navigation(activity, LoginNavigationCallbackImpl())
                }
            }
            // The adapter shows this view while replyList is empty.
            mAdapter.emptyView = this
        }
    }

    //此方法是让外部调用使fragment做一些操作的,比如说外部的activity想让fragment对象执行一些方法
    override fun setData(data: Any?) {
        // Any other data is ignored, and the earlier product and replies stay as they were.
        if (data !is ProductDetail) return
        productDetail = data
        product = data.product
        updateUI()
    }

    private fun updateUI() {
        replyList.run {
            clear()
            // productDetail!! means updateUI needs setData to have run first. addAll copies
            // references, so replyList holds the same Reply objects as productDetail.reply.
            addAll(productDetail!!.reply)
        }
        mAdapter.notifyDataSetChanged()
        // The footer is built only when there is at least one reply, and added once.
        if (replyList.size > 0 && !footerAdded) {
            footerAdded = true
            //添加全部尾布局
            ArmsUtils.inflate(activity, R.layout.product_detail_item_reply_footer).run {
                findViewById<View>(R.id.product_detail_reply_all).setOnClickListener {
                    // Uses the same isProtoEnable rule as the empty-view button, but it also
                    // passes the product name, and navigation is called without the login
                    // callback.
                    product?.let { p ->
                        val isProtoEnable =
                            (p.type == 3 || p.type == 0 || (p.type == 1 && p.userRole != 0)) && !p.protoId.isNullOrBlank()
                        ARouter.getInstance().build("/PAGE/product/reply")
                            .withString("KEY_NAME", p.name)
                            .withString("KEY_ID", p.id)
                            .withString("KEY_URL", if (isProtoEnable) p.protoId else null)
                            .withInt("KEY_TYPE", 0)
                            .navigation()
                    }
                }
                mAdapter.addFooterView(this)
            }
        }
    }

    /**
     * Runs only while activity is not null, and opens the browser at dynamicInfo.position within
     * the reply's pictures.
     */
    @Subscriber
    fun showImageEvent(dynamicInfo: Reply) {
        activity?.apply {
            val list = ArrayList<LocalMedia>()
            for (url in dynamicInfo.picUrls) {
                val media = LocalMedia()
                media.path = url
                // The match ignores case, so a URL ending in "GIF" is also marked as image/gif.
                if (url.endsWith("gif", true)) media.mimeType = "image/gif"
                list.add(media)
            }
            PhotoBrowserActivity.start(this, list, dynamicInfo.position)
        }
    }

    /**
     * position indexes replyList in every branch except the video one, which reads the same item
     * through adapter.getItem.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.product_detail_item_reply_count ->
                ARouter.getInstance().build("/PAGE/product/reply/detail")
                    .withSerializable("KEY_OBJECT", replyList[position])
                    .navigation(activity, LoginNavigationCallbackImpl())
            R.id.reply_detail_item_avatar, R.id.reply_detail_item_name -> {
                replyList[position].run {
                    PageUtils.roleJumpRouter(
                        activity,
                        userRole,
                        userId,
                        publishTargetId
                    )
                }
            }
            R.id.reply_detail_item_delete -> activity?.let {
                MessageDialog.Builder(it)
                    .setMessage(R.string.comment_delete_confirm)
                    .setListener(object : MessageDialog.OnListener {
                        // map { true } turns any successful response into true, so onNext only
                        // marks that the delete succeeded.
                        override fun onConfirm(dialog: BaseDialog?) {
                            repositoryManager.obtainRetrofitService(TopicService::class.java)
                                .replyDelete(replyList[position].id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { true }
                                .compose(RxLifecycleUtils.bindToLifecycle(this@PDPartReplyFragment))
                                .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                                    override fun onNext(aBoolean: Boolean) {
                                        super.onNext(aBoolean)
                                        // Removes every entry in productDetail.reply that has the
                                        // deleted reply's id. replyList is not changed until
                                        // updateUI rebuilds it afterward, so replyList[position]
                                        // still refers to the deleted reply during the loop.
                                        val iterator = productDetail!!.reply.iterator()
                                        while (iterator.hasNext()) {
                                            if (replyList[position].id == iterator.next().id) {
                                                iterator.remove()
                                            }
                                        }
                                        updateUI()
                                    }
                                })
                        }
                    }).show()
            }
            // Sends the reply's id as targetId with type 0 to dynamicPraise, and the same call is
            // used both to praise and to undo a praise.
            R.id.reply_detail_item_praise_layout -> {
                val map = HashMap<String, Any>()
                map["targetId"] = replyList[position].id
                map["type"] = 0
                repositoryManager.obtainRetrofitService(TopicService::class.java)
                    .dynamicPraise(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { true }
                    .compose(RxLifecycleUtils.bindToLifecycle(this))
                    .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                        override fun onNext(bool: Boolean) {
                            super.onNext(bool)
                            // Example: isPraise 0 and praiseNum 4 become praiseNum 5,
                            // playAnimation true and isPraise 1; isPraise 1 and praiseNum 0 leave
                            // the count at 0 and set isPraise to 0.
                            if (replyList[position].isPraise == 0) {
                                replyList[position].playAnimation = true
                                replyList[position].praiseNum += 1
                            } else {
                                if (replyList[position].praiseNum != 0) replyList[position].praiseNum -= 1
                            }
                            // Any nonzero isPraise counts as praised and flips to 0.
                            replyList[position].isPraise = if (replyList[position].isPraise != 0) 0 else 1
                            mAdapter.notifyDataSetChanged()
                        }
                    })
            }
            // The video URL is passed through the ProxyCache proxy before fullscreen playback
            // starts, with an empty title.
            R.id.reply_detail_item_video -> {
                ProxyCache.getInstance().proxy.run {
                    JzvdStd.startFullscreenDirectly(
                        activity, JzvdStd::class.java, this.getProxyUrl(
                            (adapter.getItem(position) as Reply).videoUrl
                        ), "", JZMediaExo::class.java
                    )
                }
            }
        }
    }
}
