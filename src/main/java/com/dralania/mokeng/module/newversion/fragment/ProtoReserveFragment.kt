/*
 * Shows a prototype's reservations as expandable groups, each with its skus as child rows, and
 * keeps the host activity's image in step with what is selected. The list is loaded by getList,
 * which runs on every resume, on pull-to-refresh and on the "ReserveSuccess" event-bus tag. Each
 * load rebuilds the shared mList in place, then either expands the first group or restores the
 * group that was open before. Clicks on a sku may require login or show the black-card dialog, and
 * then update the image. The chat child opens a conversation with the reservation's user. The host
 * must be a ProductOperateActivity, because the code casts to it.
 */
package com.dralania.mokeng.module.newversion.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.bean.ProtoReserve
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.ConversationProduct
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.decoration.SpacingItemDecoration
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.newversion.ProductOperateActivity
import com.dralania.mokeng.module.newversion.adapter.ProtoReserveAdapter
import com.dralania.mokeng.widget.EmptyView
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.common_layout_recycler.view.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber

class ProtoReserveFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Read from the "KEY_ID" argument that newInstance writes.
     */
    lateinit var protoId: String
    /**
     * Only the first onResume passes true to getList, so the first group opens; later resumes
     * reopen whichever group was expanded.
     */
    private var mFirst = true
    /**
     * This is the adapter's backing list; onNext clears and refills this same instance, so the
     * adapter sees the new rows after notifyDataSetChanged.
     */
    private val mList: MutableList<MultiItemEntity> by lazy { mutableListOf<MultiItemEntity>() }
    private val mAdapter: ProtoReserveAdapter by lazy { ProtoReserveAdapter(mList) }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.common_layout_recycler, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // If the id argument is absent, initData returns before the list, empty view and refresh
        // listener are set up.
        protoId = arguments!!.getString("KEY_ID") ?: return
        requireView().recyclerView.layoutManager = LinearLayoutManager(activity)
        requireView().recyclerView.addItemDecoration(SpacingItemDecoration(8.dp2px()))
        mAdapter.bindToRecyclerView(requireView().recyclerView)
        mAdapter.emptyView = EmptyView(mContext).apply {
            setImage(R.mipmap.ic_default_order_form)
            setMsg(resources.getString(R.string.no_data))
        }
        mAdapter.onItemClickListener = this
        mAdapter.onItemChildClickListener = this
        requireView().swipeRefresh.setEnableLoadMore(false)
        // Calls getList with its default true, so a manual refresh reopens the first group and
        // resets the host image.
        requireView().swipeRefresh.setOnRefreshListener { getList() }
    }

    override fun onResume() {
        super.onResume()
        getList(mFirst)
        mFirst = false
    }

    companion object {
        /**
         * Puts the id under the key that initData reads back.
         */
        fun newInstance(protoId: String): ProtoReserveFragment {
            val fragment = ProtoReserveFragment()
            val bundle = bundleOf("KEY_ID" to protoId)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * 获取预定列表
     */
    @Subscriber(tag = "ReserveSuccess")
    fun getList(expandFirst: Boolean = true) {
        // Fetches the reservations for protoId on the io scheduler and prepares the child skus,
        // then delivers the result on the main thread, bound to this fragment's lifecycle.
        repositoryManager.obtainRetrofitService(ProductService::class.java).protoTypeReserve(protoId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .map { reserves ->
                    reserves.forEach { reserve ->
                        if (!reserve.skuList.isNullOrEmpty()) {
                            // Copies the parent's name, id and state, plus protoId, onto each sku,
                            // so a sku click can be handled from the sku alone.
                            reserve.skuList.forEach { sku ->
                                sku.productName = reserve.name
                                sku.productId = reserve.id
                                sku.state = reserve.state
                                sku.protoId = protoId
                            }
                            // Only the final sku of each group gets last = true; with three skus,
                            // index 2 is flagged.
                            reserve.skuList[reserve.skuList.size - 1].last = true
                            // Setting subItems gives the group children to expand; a group with no
                            // skus gets none.
                            reserve.subItems = reserve.skuList
                        }
                    }
                    reserves
                }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<ProtoReserve>>(errorHandler) {

                    override fun onNext(reserves: List<ProtoReserve>) {
                        // Before the list is replaced, finds which group was expanded. It counts
                        // group items only, so for [G0, G1, sku, sku, G2] with G1 open,
                        // expandIndex becomes 1.
                        var expandIndex = -1
                        var proto = 0
                        mList.forEach {
                            if (it is ProtoReserve) {
                                if (it.isExpanded) expandIndex = proto
                                proto++
                            }
                        }
                        mList.clear()
                        // The new list holds only group items, so that ordinal is also the adapter
                        // position passed to expand.
                        mList.addAll(reserves)
                        mAdapter.notifyDataSetChanged()
                        if (expandFirst) {
                            mAdapter.expand(0)
                        } else {
                            if (expandIndex != -1) mAdapter.expand(expandIndex)
                        }
                        // Stops the refresh indicator as a success.
                        requireView().swipeRefresh?.hideLoading(true)
                        // 如果是第一次返回,并且有数据,则显示第一个商品的图片
                        if (!expandFirst || reserves.isEmpty() || reserves[0].skuList.isEmpty()) return
                        (activity as ProductOperateActivity).updateImage(reserves[0].skuList[0], 0)
                    }

                    // Stops the refresh indicator as a failure before the default error handling
                    // runs.
                    override fun onError(t: Throwable) {
                        requireView().swipeRefresh?.hideLoading(false)
                        super.onError(t)
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A missing item shows a data-error toast and ends the click.
        if (adapter.getItem(position) == null) {
            showToast(R.string.date_error)
            return
        }
        val item = adapter.getItem(position)
        if (item is ProtoReserve) {
            val proto = adapter.getItem(position) as ProtoReserve

        } else if (item is Sku) {
            val sku = adapter.getItem(position) as Sku
            // The cached user is checked only for a sku with state 5 and reserveState -1. With no
            // cached user, login starts and the method returns without updating the image.
            if (sku.state == 5 && sku.reserveState == -1) {
                val user = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                        ?: run {
                            LoginNavigationCallbackImpl.login()
                            return
                        }
                // For a sku with isSuperVip 1 and a user whose superVip is not 1, the dialog is
                // shown, but the image below is still updated. Confirming goes to the vip center
                // route through the login callback.
                if (sku.isSuperVip == 1 && user.superVip != 1) {
                    // 默认点击黑卡会员商品, 未开通黑卡的用户弹窗
                    activity?.let {
                        MessageDialog.Builder(it)
                                .setTitle(R.string.moc_black_card_limit)
                                .setMessage(R.string.moc_black_card_limit_tips)
                                .setListener(object : MessageDialog.OnListener {
                                    override fun onConfirm(dialog: BaseDialog?) {
                                        ARouter.getInstance().build("/PAGE/vip/center").navigation(it, LoginNavigationCallbackImpl())
                                    }
                                })
                                .show()
                    }
                }
            }
            (activity as ProductOperateActivity).updateImage(sku, 0)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter.getItem(position) == null) {
            showToast(R.string.date_error)
            return
        }
        // Only the chat child is handled, and its item is cast to a group.
        if (view.id == R.id.proto_reserve_item_chat) {
            val item = adapter.getItem(position) as ProtoReserve
            val user = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                    ?: run {
                        LoginNavigationCallbackImpl.login()
                        return
                    }
            // A reservation owned by the cached user opens no chat.
            if (user.id == item.userId) return
            // Passes the reservation's id, name, price and cover as the product shown in the
            // conversation.
            PageUtils.jumpChat(activity, item.userId, item.userName, ConversationProduct(item.id, item.name, item.presentPrice, item.coverPic, 0))
        }
    }
}
