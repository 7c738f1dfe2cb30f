/*
 * Shows cabinet cards from OrderService in a list the user can pull to refresh. initData sets up
 * the RecyclerView, the empty view, item-click navigation and the refresh listener, then starts
 * the first load. request fills mList, the list the adapter shows. On success it replaces the
 * list's contents; on success or error it stops the refresh spinner.
 */
package com.dralania.mokeng.module.blindbox.card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.newversion.CabinetCard
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.blindbox.adapter.CabinetCardAdapter
import com.dralania.mokeng.widget.EmptyView
import com.jess.arms.mvp.IPresenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class CabinetCardFragment : MySupportFragment<IPresenter>() {
    /**
     * This same list object is passed to the adapter, so refilling it changes what is shown. The
     * click handler also reads it by position.
     */
    private val mList: MutableList<CabinetCard> by lazy { mutableListOf<CabinetCard>() }
    private val mAdapter: CabinetCardAdapter by lazy { CabinetCardAdapter(mList) }
    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.common_layout_recycler, container, false)
    }


    override fun initData(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            val emptyView = EmptyView(mContext).apply {
                setImage(R.mipmap.ic_default_commodity)
                setMsg(getString(R.string.cabinet_empty))
            }
            // The adapter shows this view when mList is empty.
            mAdapter.emptyView = emptyView
        }
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        // The clicked position indexes mList directly, and that card's id is sent to the card list
        // page under KEY_ID.
        mAdapter.setOnItemClickListener { _, _, position ->
            ARouter.getInstance().build("/PAGE/blindBox/card/list")
                    .withString("KEY_ID", mList[position].id)
                    .navigation(activity, LoginNavigationCallbackImpl())
        }
        // Only pull-to-refresh is enabled, because one request returns the whole list.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener { request() }
        request()
    }

    companion object {
        fun newInstance(): CabinetCardFragment {
            return CabinetCardFragment()
        }
    }

    /**
     * The call runs on the io thread and delivers on the main thread. It unwraps result and ties
     * the subscription to this fragment's lifecycle.
     */
    private fun request() {
        repositoryManager.obtainRetrofitService(OrderService::class.java)
                .cabinetCardList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<CabinetCard>>(errorHandler) {
                    override fun onNext(t: List<CabinetCard>) {
                        // The list is cleared before adding, so a refresh replaces it: three cards
                        // refreshed with five returned leaves five, not eight.
                        mList.clear()
                        mList.addAll(t)
                        mAdapter.notifyInserted(t.size)
                        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishRefresh()
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        // super hands the error to errorHandler, and finishing the refresh here
                        // stops the spinner from staying visible after a failure.
                        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishRefresh()
                    }
                })
    }
}
