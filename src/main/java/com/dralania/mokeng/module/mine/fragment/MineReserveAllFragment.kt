/*
 * Shows a paginated list of reserve entries in a pull-to-refresh RecyclerView and opens an entry
 * when it is tapped. initData binds the adapter, registers the refresh and load-more listener, and
 * starts the first load. Refresh and load-more both go through the Page1 object, which asks
 * CommonService.reserveList for one page. The results are written into mList, the list the adapter
 * shows, on the main thread. The fragment itself handles item clicks, choosing where to go by
 * whether the entry has a protoId.
 */
package com.dralania.mokeng.module.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.ReserveInfo
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.mine.adapter.MineReserveAdapter
import com.dralania.mokeng.widget.EmptyView
import com.jess.arms.mvp.IPresenter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.common_layout_recycler.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class MineReserveAllFragment public constructor() : MySupportFragment<IPresenter>() ,BaseQuickAdapter.OnItemClickListener, OnRefreshLoadMoreListener {
    companion object {
        fun newInstance(): MineReserveAllFragment {
            return MineReserveAllFragment()
        }
    }

    /**
     * The adapter is built around this same list instance, so the page callbacks only change mList
     * and then notify the adapter.
     */
    private val mList: MutableList<ReserveInfo> by lazy { mutableListOf<ReserveInfo>() }
    private val mAdapter  by lazy { MineReserveAdapter(mList) }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.common_layout_recycler, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        recyclerView.layoutManager=LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        // context!! throws if the fragment is not attached when initData runs.
        mAdapter.setEmptyView(EmptyView(context!!).apply {
            setImage(R.mipmap.ic_default_order_form)
            setMsg(getString(R.string.here_is_empty))
        })
        mAdapter.onItemClickListener=this
        swipeRefresh.setOnRefreshLoadMoreListener(this)
        // The first load is a first-page load, so it starts from an empty list.
        page.loadPage(true)
    }

    private val page:IPage by lazy { object :Page1(){
        override fun load(pageNumber: Int, perPage: Int) {
            val params = HashMap<String, Any>()
            params["pageNumber"] = pageNumber
            params["pageSize"] = perPage
            // The type is fixed at 2 for every page this fragment requests.
            params["type"]=2
            repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .reserveList(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle<List<ReserveInfo>>(this@MineReserveAllFragment))
                    .subscribe(object : ErrorHandleSubscriber<List<ReserveInfo>>(errorHandler) {
                        // A first-page result clears the old rows before appending, so a refresh
                        // replaces them. For example, 10 shown rows plus a 10-row refresh gives 10
                        // rows, not 20.
                        override fun onNext(list: List<ReserveInfo>) {
                            if (isFirstPage) mList.clear()
                            mList.addAll(list)
                            mAdapter.notifyInserted(list.size)
                            // The flag is true only when the batch is shorter than the page size,
                            // for example 7 rows against 20.
                            swipeRefresh?.hideLoading(list.size < pageSize)
                            // An empty batch reports to the pager that the load found nothing.
                            page.finishLoad(list.isNotEmpty())
                        }

                        override fun onError(t: Throwable) {
                            // On failure the pager is told the load found nothing and the refresh
                            // layout gets false, before the error handler runs.
                            page.finishLoad(false)
                            swipeRefresh?.hideLoading(false)
                            super.onError(t)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            // This runs after onNext has already called finishLoad with a flag, so
                            // the pager receives a second call here with no argument.
                            page.finishLoad()
                        }
                    })

        }
    }}

    /**
     * Load-more continues from the pager's next page, while refresh below restarts at the first
     * page.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Rows that are null or not a ReserveInfo show a date error toast instead of navigating.
        if(adapter.getItem(position)!=null&&adapter.getItem(position)is ReserveInfo){
            var info=adapter.getItem(position)as ReserveInfo
            // Entries without a protoId go through the product check by id; all others route by
            // protoId.
            if(info.protoId.isNullOrEmpty()){
                PageUtils.productJumpCheck(activity,info.id)
            }else{
                PageUtils.jumpRouter(activity,0,info.protoId)
            }
        }else{
            showToast(R.string.date_error)
        }
    }
}
