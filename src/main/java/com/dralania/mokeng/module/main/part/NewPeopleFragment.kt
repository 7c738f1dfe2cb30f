/*
 * Shows a horizontal list of HotSell items loaded from ProductService.protoNewPeople, and tapping
 * an item routes to a product page with that item's id. newInstance puts the tab id and FloorInfo
 * into the arguments, and initData reads them back. initData then sets up the RecyclerView, binds
 * the adapter and makes the first request. Each request refills the shared list and notifies the
 * adapter, and refresh events run it again. Subscriptions are kept in mDisposables and cleared in
 * onDestroy.
 */
package com.dralania.mokeng.module.main.part

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.FloorInfo
import com.dralania.mokeng.app.data.entity.newversion.HotSell
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.RefreshTangramEvent
import com.dralania.mokeng.app.utils.decoration.HorizontalSpacingItemDecoration
import com.dralania.mokeng.module.newversion.adapter.HotSellAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber

class NewPeopleFragment : MySupportFragment<IPresenter>() {
    private var floorInfo: FloorInfo? = null
    private var tabId: String? = null
    /**
     * The same list instance is passed to HotSellAdapter, and request refills it in place with
     * clear and addAll instead of assigning a new list.
     */
    private val mList: MutableList<HotSell> by lazy {
        mutableListOf<HotSell>()
    }
    private val mHotSellAdapter: HotSellAdapter by lazy {
        HotSellAdapter(mList)
    }
    /**
     * Each request subscription is added here through doOnSubscribe so that onDestroy can dispose
     * it.
     */
    private val mDisposables = CompositeDisposable()

    override fun onDestroy() {
        // Disposing here means a response that arrives after destruction never reaches onNext.
        mDisposables.clear()
        super.onDestroy()
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tangram_newpeople_fragment, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The keys must match those written in newInstance, and either value may be null.
        tabId = arguments?.getString("KEY_ID")
        floorInfo = arguments?.getSerializable("KEY_OBJECT") as FloorInfo?
        requireView().findViewById<RecyclerView>(R.id.tangram_newpeople_recycler)
            .apply {
                layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            }
        requireView().findViewById<RecyclerView>(R.id.tangram_newpeople_recycler)
            .addItemDecoration(
                HorizontalSpacingItemDecoration(16.dp2px(), true)
            )
        mHotSellAdapter.bindToRecyclerView(requireView().findViewById(R.id.tangram_newpeople_recycler))
        // The cast assumes every adapter item is a HotSell, and that item's id is sent under
        // KEY_ID.
        mHotSellAdapter.setOnItemClickListener { adapter, view, position ->
            ARouter.getInstance().build("/PAGE/prssoduct").withString(
                "KEY_ID", (adapter.getItem(position) as HotSell).id
            ).navigation()
        }
        // The first load runs only after the adapter is bound, so onNext has a bound adapter to
        // notify.
        request()
    }

    companion object {
        fun newInstance(floorInfo: FloorInfo?, tabId: String?): NewPeopleFragment {
            val fragment = NewPeopleFragment()
            val bundle = bundleOf(
                Pair("KEY_ID", tabId),
                Pair("KEY_OBJECT", floorInfo)
            )
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun request() {
        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .protoNewPeople()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                it.result
            }
            .doOnSubscribe { mDisposables.add(it) }
            .subscribe(object : ErrorHandleSubscriber<List<HotSell>>(errorHandler) {
                override fun onNext(hotsellList: List<HotSell>) {
                    mList.clear()
                    mList.addAll(hotsellList)
                    mHotSellAdapter.notifyDataSetChanged()
                }
            })
    }

    // An empty tab id refreshes every tab; otherwise only the matching one
    @Subscriber(tag = "TAG_Refresh_Tangram")
    fun refreshEvent(event: RefreshTangramEvent) {
        // A null event tab id also counts as empty here, and each call starts a new request
        // without cancelling one that is still pending.
        if (TextUtils.isEmpty(event.tabId))
            request()
        else if (event.tabId == tabId) {
            request()
        }
    }
}
