/*
 * Lets the user pick a saved shopping address and hands it back to whoever opened this screen.
 * setupActivityComponent builds the Dagger component, which injects the adapter and presenter.
 * initData then binds the list and passes item clicks to the presenter. When resultInfo is called,
 * the address is returned both as the activity result and as an EventBus event, and the screen
 * closes.
 */
package com.dralania.mokeng.module.mine

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.OnClick
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.di.component.AppComponent
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.event.AddressEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.mine.adapter.AddressPickAdapter
import com.dralania.mokeng.module.mine.di.AddressPickContract
import com.dralania.mokeng.module.mine.di.AddressPickPresenter
import com.dralania.mokeng.module.mine.di.DaggerAddressPickComponent
import javax.inject.Inject
import kotlinx.android.synthetic.main.mine_activity_address.*
import org.simple.eventbus.EventBus

@Route(path = "/PAGE/mine/address/pick")
class AddressPickActivity : MySupportActivity<AddressPickPresenter>(), AddressPickContract.View {

    /**
     * Filled by the component built in setupActivityComponent; reading it earlier throws because
     * it is lateinit.
     */
    @Inject
    lateinit var mAdapter: AddressPickAdapter

    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        // Injection happens after the base setup call; initData depends on mAdapter and mPresenter
        // being set here.
        DaggerAddressPickComponent.builder().view(this@AddressPickActivity).appComponent(appComponent).build().inject(this@AddressPickActivity)
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(R.string.choose_shopping_address)
        header_corner.text = getString(R.string.manage)
        address_recycler.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(address_recycler)
        // Item clicks go to the presenter instead of being handled in the activity.
        mAdapter.setOnItemClickListener(mPresenter)
    }

    @OnClick(R.id.address_new, R.id.header_corner, R.id.header_left)
    fun onClick(view: View) {
        when (view.id) {
            // Both the new-address and manage routes pass LoginNavigationCallbackImpl as the
            // navigation callback.
            R.id.address_new -> ARouter.getInstance()
                    .build("/PAGE/mine/address/new")
                    .navigation(activity, LoginNavigationCallbackImpl())
            R.id.header_corner -> ARouter.getInstance()
                    .build("/PAGE/mine/address")
                    .navigation(activity, LoginNavigationCallbackImpl())
            R.id.header_left -> finish()
        }
    }

    /**
     * Returns a layout resource id rather than an inflated view.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.mine_activity_address
    }


    override fun showMessage(message: String) {
        showToast(this@AddressPickActivity, message)
    }

    /**
     * Reuses the launching intent as result data under "KEY_OBJECT", so callers waiting for a
     * result get RESULT_OK. Subscribers tagged "TAG_Address" also receive an AddressEvent before
     * the activity finishes.
     */
    override fun resultInfo(addressInfo: AddressInfo) {
        intent.putExtra("KEY_OBJECT", addressInfo)
        setResult(Activity.RESULT_OK, intent)
        EventBus.getDefault().post(AddressEvent(addressInfo), "TAG_Address")
        finish()
    }
}
