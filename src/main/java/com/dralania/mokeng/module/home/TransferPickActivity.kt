/*
 * Screen that lists items in a RecyclerView and lets the user submit a choice. Dagger injects the
 * adapter and presenter in setupActivityComponent; initData then binds the adapter, routes item
 * clicks to the presenter and asks it to load the list for protoId, while the header buttons close
 * the screen or call submit.
 */
package com.dralania.mokeng.module.home

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.OnClick
import com.jess.arms.di.component.AppComponent
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.home.adapter.TransferPickAdapter
import com.dralania.mokeng.module.home.di.DaggerTransferPickComponent
import com.dralania.mokeng.module.home.di.TransferPickContract
import com.dralania.mokeng.module.home.di.TransferPickPresenter
import com.dralania.mokeng.widget.EmptyView
import kotlinx.android.synthetic.main.transfer_pick_activity.*
import javax.inject.Inject

class TransferPickActivity : MySupportActivity<TransferPickPresenter>(), TransferPickContract.View {
    /**
     * Filled by inject in setupActivityComponent; reading it before that throws because the
     * property is lateinit.
     */
    @Inject
    lateinit var mAdapter: TransferPickAdapter

    /**
     * Passed to getList as is, so it is null unless assigned before initData runs.
     */
    var protoId: String? = null

    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerTransferPickComponent
                .builder()
                .view(this)
                .appComponent(appComponent)
                .build()
                .inject(this)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.transfer_pick_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        transfer_pick_recycler.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(transfer_pick_recycler)
        mAdapter.onItemClickListener = mPresenter
        // Shown by the adapter when the loaded list has no items.
        mAdapter.emptyView = EmptyView(activity).apply {
            setImage(R.mipmap.ic_default_commodity)
            setMsg(getString(R.string.no_product))
        }
        //加载列表
        mPresenter?.getList(protoId)
    }

    @OnClick(R.id.header_corner, R.id.header_left)
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> killMyself()
            // Presenter calls are null-safe, so a click with no presenter does nothing.
            R.id.header_corner -> mPresenter?.submit()
        }
    }

    /**
     * 显示信息
     *
     * @param message
     */
    override fun showMessage(message: String) {
        showToast(this,message)
    }

    /**
     * 杀死自己
     */
    override fun killMyself() {
        finish()
    }

}
