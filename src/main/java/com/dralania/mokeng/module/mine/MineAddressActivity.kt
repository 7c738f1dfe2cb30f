/*
 * Shows the user's shipping addresses in a list whose item clicks, long clicks and child clicks
 * all go to the injected presenter, and lets the header open the new-address page or close this
 * one. When the route extra KEY_BOOLEAN set callBack, an address passed to resultInfo is returned
 * to the caller as a Serializable extra and posted as an AddressEvent under the tag "TAG_Address"
 * before the page closes; otherwise resultInfo does nothing.
 */
package com.dralania.mokeng.module.mine

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.OnClick
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.di.component.AppComponent
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.event.AddressEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.mine.adapter.MineAddressAdapter
import com.dralania.mokeng.module.mine.di.DaggerMineAddressComponent
import com.dralania.mokeng.module.mine.di.MineAddressContract
import com.dralania.mokeng.module.mine.di.MineAddressPresenter
import java.io.Serializable
import javax.inject.Inject
import kotlinx.android.synthetic.main.mine_activity_address.*
import org.simple.eventbus.EventBus

/**
 * 入参 callBack 是否回传选中的收货地址
 **/
@Route(path = "/PAGE/mine/address")
class MineAddressActivity : MySupportActivity<MineAddressPresenter>(), MineAddressContract.View {

    @JvmField
    @Autowired(name = "KEY_BOOLEAN")
    var callBack = false

    /**
     * Filled by the Dagger component built in setupActivityComponent; initData reads it, so
     * injection has to happen first.
     */
    @Inject
    lateinit var mAdapter: MineAddressAdapter

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.mine_activity_address

    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerMineAddressComponent.builder()
            .view(this)
            .appComponent(appComponent)
            .build()
            .inject(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = "收货地址"
        // 列表设置
        address_recycler.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(address_recycler)
        // All three kinds of list click go to the presenter, not to this activity.
        mAdapter.onItemClickListener = mPresenter
        mAdapter.onItemLongClickListener = mPresenter
        mAdapter.onItemChildClickListener = mPresenter
    }


    @OnClick(R.id.address_new, R.id.header_left)
    fun onClick(view: View) {
        when (view.id) {
            // No KEY_OBJECT extra is passed, so the new page opens in create mode.
            R.id.address_new -> ARouter.getInstance().build("/PAGE/mine/address/new").navigation(activity, LoginNavigationCallbackImpl())
            R.id.header_left -> finish()
            else -> {}
        }
    }

    override fun resultInfo(addressInfo: AddressInfo) {
        if (callBack) { // 回传地址
            // Reuses the intent that launched this page as the result data, keyed by KEY_OBJECT.
            intent.putExtra("KEY_OBJECT", addressInfo as Serializable)
            setResult(Activity.RESULT_OK, intent)
            EventBus.getDefault().post(AddressEvent(addressInfo), "TAG_Address")
            finish()
        }
    }

    override fun showMessage(message: String) = showToast(message)
}
