/*
 * Shows the tree list from ProductService.treeList in a RecyclerView inside a pull-to-refresh
 * container. initData sets up the list and calls request once. After that, a pull-to-refresh or an
 * EventBus post tagged "nibitree" calls request again. Each response replaces the contents of
 * mList on the main thread and then stops the refresh indicator, whether the request succeeds or
 * fails.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.module.mine.adapter.DiamondFeatureAdapter
import com.jess.arms.mvp.IPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.tree_fragment.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber

class TreeFragment : MySupportFragment<IPresenter>() {
    /**
     * This list is handed to the adapter, and the item click listener indexes into it by position,
     * so it must stay in step with the rows shown.
     */
    private val mList: MutableList<LuckInfo> by lazy { mutableListOf<LuckInfo>() }
    private val mAdapter: DiamondFeatureAdapter by lazy { DiamondFeatureAdapter(mList) }


    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.tree_fragment, container, false)

    override fun initData(savedInstanceState: Bundle?) {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        // Position i comes from the adapter, so it maps straight onto mList, and the clicked
        // item's id is passed to PageUtils.jumpTree.
        mAdapter.setOnItemClickListener { _, _, i -> PageUtils.jumpTree(activity, mList[i].id) }
        // treeList takes no page argument and returns the whole list at once, so only
        // pull-to-refresh is enabled.
        swipeRefresh.setEnableLoadMore(false)
        swipeRefresh.setOnRefreshListener {
            request()
        }
        request()
    }

    private fun request() {
        // The chain calls the service on the io scheduler, delivers on the main thread, unwraps
        // result, and is bound to this fragment's lifecycle through RxLifecycleUtils.
        repositoryManager.obtainRetrofitService(ProductService::class.java)
                .treeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<LuckInfo>>(errorHandler) {
                    override fun onNext(info: List<LuckInfo>) {
                        // Clearing before adding replaces the old rows instead of appending to
                        // them. An empty response leaves the list empty.
                        mList.clear()
                        mList.addAll(info)
                        mAdapter.notifyInserted(info.size)
                        // The ?. skips the call when the synthetic view lookup returns null, for
                        // example after the view has been destroyed.
                        swipeRefresh?.finishRefresh()
                    }

                    override fun onError(t: Throwable) {
                        // super.onError passes the error to errorHandler, and the indicator is
                        // then stopped so a failed request does not leave it running.
                        super.onError(t)
                        swipeRefresh?.finishRefresh()
                    }
                })
    }

    /**
     * Receives EventBus posts tagged "nibitree". The string payload is ignored and the list is
     * simply reloaded.
     */
    @Subscriber(tag = "nibitree")
    fun getBuyCongratulation(event: String) {
        request()
    }

    companion object {
        fun newInstance(): TreeFragment = TreeFragment()

    }
}
