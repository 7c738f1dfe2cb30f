/*
 * Shows a pull-to-refresh list of gift orders of one type, loaded from the product service and
 * drawn by GiftListAdapter. newInstance stores the type in the arguments, and initData reads it
 * before the adapter is first touched, because the lazy adapter receives the value once when it is
 * built. Tapping a row opens a dialog listing that gift's child orders. Tapping a child view
 * either shares the gift over WeChat or cancels it, and a successful cancel reloads the list. All
 * loading goes through request(), which refills mList in place and stops the refresh spinner.
 */
package com.dralania.mokeng.module.buy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.data.entity.newversion.GiftInfo
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.module.blindbox.MoLiDeliverProductDialog1
import com.dralania.mokeng.module.buy.adapter.GiftListAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.buy_fragment_all.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class GiftListFragment : MySupportFragment<IPresenter>() {

    companion object {
        fun newInstance(type: Int) = GiftListFragment()
            .apply {
                // Stored under "KEY_TYPE"; initData falls back to 1 when the arguments or the key
                // are absent.
                arguments = bundleOf("KEY_TYPE" to type)
            }
    }

    /**
     * Stays 1 until initData assigns it, and it must be set before mAdapter is first accessed.
     */
    private var type: Int = 1

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.buy_fragment_all, container, false)
    }

    /**
     * The adapter renders this list, both click handlers index into it by position, and request()
     * refills this same instance so the adapter keeps pointing at current data.
     */
    internal val mList: MutableList<GiftInfo> by lazy {
        ArrayList<GiftInfo>()
    }
    private val mAdapter: GiftListAdapter by lazy {
        GiftListAdapter(mList, type)
    }

    override fun initData(savedInstanceState: Bundle?) {
        type = arguments?.getInt("KEY_TYPE", 1) ?: 1

        recyclerView.layoutManager = LinearLayoutManager(activity)
        // This is the first access to mAdapter, so the adapter is created here with the type
        // assigned just above.
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setEmptyView(EmptyView(mContext))
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                MoLiDeliverProductDialog1.newInstance(mList[position].childOrderList)
                    .show(childFragmentManager, MoLiDeliverProductDialog1::class.simpleName)
            }

        }
        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // State 0 shares the gift link over WeChat, states 1 and 2 cancel the gift
                when (mList[position].state) {
                    0 -> activity?.let {
                        val shareUrl = "https://gifts.example/h5/giftGive/?id=${mList[position].id}"
                        // Requires childOrderList to be non-empty with a BlindBox as its first
                        // entry; that entry's cover picture becomes the share thumbnail.
                        val picture = (mList[position].childOrderList[0] as OrderDetail.BlindBox).coverPic
                        WeiXinHelper.shareToWeiXin(it, "您的好友送你份礼物请及时收取", "", shareUrl, 0, picture, "Other")
                    }
                    // On success the list is fetched again through request(), so the cancelled
                    // gift shows its new state; failures go to errorHandler through
                    // ProgressSubscriber.
                    1, 2 -> repositoryManager
                        .obtainRetrofitService(ProductService::class.java)
                        .giftCancel(mList[position].id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxLifecycleUtils.bindToLifecycle(this@GiftListFragment as Lifecycleable))
                        .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                            override fun onNext(t: Any) {
                                super.onNext(t)
                                request()
                            }
                        })
                }
            }
        })

        // Only pull-to-refresh is enabled, since one giftList call returns the whole list.
        swipeRefresh.setEnableLoadMore(false)
        swipeRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                request()
            }
        })
        request()
    }

    internal fun request() {
        repositoryManager
            .obtainRetrofitService(ProductService::class.java)
            .giftList(type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this as Lifecycleable))
            .subscribe(object : ErrorHandleSubscriber<List<GiftInfo>>(errorHandler) {
                override fun onNext(gifts: List<GiftInfo>) {
                    // Clearing and refilling keeps the list instance the adapter holds; an empty
                    // result leaves it empty, so the EmptyView is shown.
                    mList.clear()
                    mList.addAll(gifts)
                    mAdapter.notifyDataSetChanged()
                    swipeRefresh?.finishRefresh()
                }

                // Stops the spinner before the error is handed to errorHandler; ?. is used because
                // the synthetic view can be null once the fragment's view is gone.
                override fun onError(t: Throwable) {
                    swipeRefresh?.finishRefresh()
                    super.onError(t)
                }

                // Ends the refresh on completion as well, so no terminal path leaves the spinner
                // running.
                override fun onComplete() {
                    super.onComplete()
                    swipeRefresh?.finishRefresh()
                }
            })
    }
}
