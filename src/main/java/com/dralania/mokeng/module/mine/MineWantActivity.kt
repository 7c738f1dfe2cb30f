/*
 * Lists the wanted items in a refreshable RecyclerView through the injected WantAdapter and
 * MineWantPresenter. The presenter handles item clicks, child clicks, refresh and load more, and
 * it starts the first page.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.di.component.AppComponent
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.mine.adapter.WantAdapter
import com.dralania.mokeng.module.mine.di.DaggerMineWantComponent
import com.dralania.mokeng.module.mine.di.MineWantContract
import com.dralania.mokeng.module.mine.di.MineWantPresenter
import javax.inject.Inject
import kotlinx.android.synthetic.main.common_activity_recycler.*

/**我想要（收藏）**/
@Route(path = Constants.PageRouter.Mine_Want)
class MineWantActivity : MySupportActivity<MineWantPresenter>(), MineWantContract.View {

    // Filled by inject in setupActivityComponent. initData binds it to recyclerView, so injection
    // must have run first.
    @Inject
    lateinit var mAdapter: WantAdapter

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.common_activity_recycler

    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerMineWantComponent.builder()
            .view(this)
            .appComponent(appComponent)
            .build()
            .inject(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = "收藏"
        header_left.setOnClickListener { finish() }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.onItemClickListener = mPresenter
        mAdapter.onItemChildClickListener = mPresenter
        swipeRefresh.setOnRefreshLoadMoreListener(mPresenter)
        // mPresenter is nullable here, so nothing loads without a presenter. Otherwise the first
        // load goes through the presenter's page object.
        mPresenter?.page?.loadPage(true)
    }

    override fun hideLoading(complete: Boolean) {
        swipeRefresh?.hideLoading(complete)
    }

    override fun showMessage(message: String) = showToast(message)
}
