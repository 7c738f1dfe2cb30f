/*
 * Shows a paged, pull-to-refresh list of Subject items fetched from ProductService, and opens a
 * detail screen when a row is tapped. The refresh and load-more callbacks both go to one Page1
 * object. Its load override builds the request, runs it on the io scheduler, and writes the
 * results into the shared mList behind the adapter. initData wires the layout, the adapter and the
 * listeners before it asks for the first page.
 */
package com.dralania.mokeng.module.newversion

import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.Subject
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.newversion.adapter.SubjectListAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.common_activity_recycler.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/subject/list")
class SubjectListActivity : MySupportActivity<IPresenter>(), OnRefreshLoadMoreListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * The adapter holds this one list instance, and load changes it in place before calling
     * notifyDataSetChanged, so it must never be reassigned.
     */
    private val mList by lazy { mutableListOf<Subject>() }
    private val mAdapter: SubjectListAdapter by lazy { SubjectListAdapter(mList) }
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, count: Int) {
                val map = mutableMapOf<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = count
                // Every request sends a fixed type of 2, while pageNumber and pageSize come from
                // whatever the Page1 base passes to load.
                map["type"] = 2
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                        .subjectList(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle<List<Subject>>(this@SubjectListActivity))
                        .subscribe(object : ErrorHandleSubscriber<List<Subject>>(errorHandler) {
                            override fun onNext(t: List<Subject>) {
                                // A first-page load replaces the rows instead of adding to them:
                                // with 20 rows shown, a refresh that returns 20 still leaves 20,
                                // while a later page appends, making 40.
                                if (isFirstPage) mList.clear()
                                mList.addAll(t)
                                mAdapter.notifyDataSetChanged()
                                // compared against the page's own pageSize field
                                swipeRefresh?.hideLoading(t.size < pageSize)
                                // An empty page passes false here.
                                page.finishLoad(t.isNotEmpty())
                            }

                            // A failed request finishes the page with false and stops the loading
                            // state, then passes the error on to errorHandler through the base
                            // subscriber.
                            override fun onError(t: Throwable) {
                                page.finishLoad(false)
                                swipeRefresh?.hideLoading(false)
                                super.onError(t)
                            }

                            override fun onComplete() {
                                super.onComplete()
                                page.finishLoad()
                            }
                        })
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.common_activity_recycler
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_left.setOnClickListener { finish() }
        header_title.text = getString(R.string.subject)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.onItemClickListener = this
        swipeRefresh.setOnRefreshLoadMoreListener(this)
        page.loadPage(true)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Checking the item's type guards the cast below; a missing item or one of another type
        // falls through to the toast.
        if (adapter.getItem(position) != null && adapter.getItem(position) is Subject) {
            ARouter.getInstance().build("/PAGE/subject/home")
                    .withObject("KEY_OBJECT", adapter.getItem(position) as Subject)
                    .withOptionsCompat(ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                            Pair<View, String>(view.findViewById(R.id.subject_history_item_image), "subjectImage")))
                    .navigation(activity)
            // Returning here keeps the error toast from showing after navigation starts.
            return
        }
        showToast(R.string.date_error)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Pull-to-refresh restarts from the first page with true, the same call initData makes.
        page.loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Load-more passes false, so onNext appends the next page instead of clearing the list.
        page.loadPage(false)
    }
}
