/*
 * Shows the same tree list as a full page, reached through the ARouter path
 * Constants.PageRouter.Mine_Tree. initData sets the header, disables the swipe container and wires
 * the adapter and its click handler. onResume then calls request, so the list is reloaded each
 * time the page comes back to the foreground. Each response replaces the contents of mList, and
 * tapping a row opens that item through PageUtils.jumpTree.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.module.mine.adapter.DiamondFeatureAdapter
import com.jess.arms.mvp.IPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.common_activity_recycler.*
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

@Route(path = Constants.PageRouter.Mine_Tree)
class TreeListActivity : MySupportActivity<IPresenter>() {

    /**
     * This list is shared with the adapter and indexed by the click listener, so it must match the
     * rows shown.
     */
    private val mList: MutableList<LuckInfo> by lazy { mutableListOf<LuckInfo>() }
    private val mAdapter: DiamondFeatureAdapter by lazy { DiamondFeatureAdapter(mList) }
    override fun initView(savedInstanceState: Bundle?): Int =
            R.layout.common_activity_recycler


    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = "元宝拼团"
        header_left.setOnClickListener { finish() }
        // Pull-to-refresh is turned off, so the list reloads only in onResume.
        swipeRefresh.isEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setOnItemClickListener { _, _, i -> PageUtils.jumpTree(activity, mList[i].id) }
    }


    /**
     * Loading here rather than in initData reloads the list on every return, for example after
     * coming back from the page opened by jumpTree.
     */
    override fun onResume() {
        super.onResume()
        request()
    }

    /**
     * Uses the same chain as TreeFragment but subscribes with ProgressSubscriber, built from
     * activity and errorHandler. There is no onError override here, so failures are handled by
     * that class.
     */
    private fun request() {
        repositoryManager.obtainRetrofitService(ProductService::class.java)
                .treeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<List<LuckInfo>>(activity, errorHandler) {
                    override fun onNext(info: List<LuckInfo>) {
                        // super.onNext runs first, so ProgressSubscriber's own handling of the
                        // value happens before the list is replaced.
                        super.onNext(info)
                        // Clearing first keeps repeated onResume calls from adding duplicate rows.
                        mList.clear()
                        mList.addAll(info)
                        mAdapter.notifyInserted(info.size)
                    }
                })
    }
}
