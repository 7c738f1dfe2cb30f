/*
 * Shows the record list for one product: initData sets up the header, list and empty view, then
 * calls request once, which fetches the records and shows them. The adapter is built over mList,
 * so request fills that list and then notifies the adapter. productId must be set before initData
 * runs; otherwise nothing is fetched and only the empty view shows.
 */
package com.dralania.mokeng.module.product

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.module.product.adapter.BountyRightAdapter2
import com.dralania.mokeng.widget.FontTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/product/bounty/mokeng3/record")
class BountyMK3RecordActivity : MySupportActivity<IPresenter>() {

    @JvmField
    var productId: String? = null

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.common_activity_recycler

    /**
     * The adapter holds this same list, so any change to it must be followed by an adapter notify
     * call.
     */
    private val mList by lazy { mutableListOf<MultiItemEntity>() }
    private val mAdapter by lazy { BountyRightAdapter2(mList) }

    override fun initData(savedInstanceState: Bundle?) {

        findViewById<LinearLayout>(R.id.header_left).setOnClickListener {
            finish()
        }
        findViewById<FontTextView>(R.id.header_title).apply {
            text = "拼团记录"
        }
        findViewById<SmartRefreshLayout>(R.id.swipeRefresh).apply {
            // Pull-to-refresh is turned off because the data is loaded only once, from initData.
            setEnabled(false)
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
        }
        mAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        // Shown while mList is empty, including when productId is null or the request fails.
        mAdapter.emptyView = View.inflate(activity, R.layout.bounty_item_right_empty1, null)

        request()

    }

    private fun request() {
        // A null productId skips the request entirely.
        productId?.let {
            // The !! throws if repositoryManager is null.
            repositoryManager!!.obtainRetrofitService(ProductService::class.java)
                    .luckRecord1(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    // flatten: each record followed by its sub-entries
                    .map {
                        // For example, record A with sub-entries a1 and a2, then record B with
                        // none, gives [A, a1, a2, B].
                        mutableListOf<MultiItemEntity>().apply {
                            it.forEach {
                                add(it)
                                addAll(it.list)
                            }
                        }
                    }
                    .subscribe(object : ErrorHandleSubscriber<MutableList<MultiItemEntity>>(errorHandler) {
                        override fun onNext(t: MutableList<MultiItemEntity>) {
                            // The list is cleared before the add, so a repeated call replaces the
                            // rows instead of duplicating them.
                            mList.clear()
                            mList.addAll(t)
                            mAdapter.notifyInserted(t.size)
                        }

                    })
        }
    }
}
