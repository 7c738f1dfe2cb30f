/*
 * Lists the SKUs of one ProtoInfo, lets the user select one whose canWant is nonzero, and opens
 * the buy-demand route for it. initData reads the arguments that newInstance stores, then wires
 * the bottom button and the item clicks. It then fetches the SKUs through ProductService on an io
 * thread and refills mList on the main thread. mList is the same list the adapter shows, so each
 * change to it is followed by notifyDataSetChanged.
 */
package com.dralania.mokeng.module.newversion.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandSku
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.event.newversion.SkuPicChangeEvent
import com.dralania.mokeng.app.utils.AnimUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.newversion.adapter.BuyDemandSkuAdapter
import com.dralania.mokeng.widget.EmptyView
import com.alibaba.android.arouter.launcher.ARouter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.common_layout_recycler_with_button.*
import org.simple.eventbus.EventBus

class BuyDemandSkuFragment : MySupportFragment<IPresenter>() {

    private val mList by lazy { mutableListOf<BuyDemandSku>() }
    /**
     * The adapter takes showType when it is first read. initData assigns showType before it first
     * touches mAdapter, so the adapter gets the argument value rather than 0.
     */
    private val mAdapter by lazy { BuyDemandSkuAdapter(mList, showType) }
    private var protoInfo: ProtoInfo? = null
    private var showType = 0

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.common_layout_recycler_with_button, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Without a ProtoInfo argument initData returns at once, so no views are wired and no
        // request is sent.
        val info = arguments?.getSerializable("KEY_OBJECT") as ProtoInfo? ?: return
        protoInfo = info
        showType = arguments?.getInt("KEY_TYPE") ?: 0
        bottom_text.text = getString(R.string.publish_buy_demand)
        bottom_text.setOnClickListener {
            // The item-click handler below keeps at most one entry selected, so this loop starts
            // at most one navigation.
            mList.forEach { it1 ->
                if (it1.selected) {
                    ARouter.getInstance()
                            .build("/PAGE/prssoduct/buydemand/ready")
                            .withString("KEY_ID", it1.id)
                            .withInt("KEY_TYPE", showType)
                            .navigation(activity, LoginNavigationCallbackImpl())
                    // Here it is the clicked button. The host activity finishes 500 ms after
                    // navigation starts.
                    it.postDelayed({ activity?.finish() }, 500)
                }
            }
        }
        // Refresh and load-more are off, so the single request below is the only load.
        swipeRefresh.setEnableLoadMore(false)
        swipeRefresh.setEnableRefresh(false)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.emptyView = EmptyView(activity!!)
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            if (mList[position].canWant == 0) return@OnItemClickListener
            var select = false
            // Works as a single-choice toggle. Tapping the already selected item clears every
            // selection, select stays false and the bottom layout hides. Tapping another item
            // selects only that one and posts its picture.
            mList.forEachIndexed { index, sku ->
                if (index != position) {
                    sku.selected = false
                } else {
                    sku.selected = !sku.selected
                    select = sku.selected
                    if (select) EventBus.getDefault().post(SkuPicChangeEvent(sku.skuPicture))
                }
            }
            mAdapter.notifyDataSetChanged()
            AnimUtils.showOrGone(bottom_layout, select)
        }
        // protoInfo cannot be null here because of the early return above.
        repositoryManager.obtainRetrofitService(ProductService::class.java)
                .buyDemandSku(protoInfo!!.id, showType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<List<BuyDemandSku>>(activity, errorHandler) {
                    override fun onNext(skuList: List<BuyDemandSku>) {
                        super.onNext(skuList)
                        mList.clear()
                        mList.addAll(skuList)
                        mAdapter.notifyDataSetChanged()
                    }
                })
    }

    companion object {
        fun newInstance(protoInfo: ProtoInfo, showType: Int): BuyDemandSkuFragment {
            val fragment = BuyDemandSkuFragment()
            // These keys must match the ones initData reads.
            fragment.arguments = bundleOf("KEY_OBJECT" to protoInfo, "KEY_TYPE" to showType)
            return fragment
        }
    }
}
