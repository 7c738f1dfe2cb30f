/*
 * Connects the address-pick screen's data to its list: every resume requests addresses from the
 * model, refills the shared injected list in place and notifies the adapter. The request is bound
 * to the view's lifecycle. Errors are routed through ProgressSubscriber with the injected error
 * handler and the current top activity.
 */
package com.dralania.mokeng.module.mine.di

import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.module.mine.adapter.AddressPickAdapter

import javax.inject.Inject

import me.jessyan.rxerrorhandler.core.RxErrorHandler

/**
 * Loads the user's addresses on resume and hands the tapped one back to the view.
 */
@ActivityScope
class AddressPickPresenter @Inject
constructor(model: AddressPickContract.Model, rootView: AddressPickContract.View) : BasePresenter<AddressPickContract.Model, AddressPickContract.View>(model, rootView), BaseQuickAdapter.OnItemClickListener {

    @Inject
    lateinit var mList: MutableList<AddressInfo>

    @Inject
    lateinit var mErrorHandler: RxErrorHandler

    @Inject
    lateinit var mAdapter: AddressPickAdapter

    @Inject
    lateinit var mAppManager: AppManager

    // Despite its name, this runs on every ON_RESUME, so returning to the screen reloads the list.
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onCreate() {
        getAddressList()
    }

    private fun getAddressList() {
        mModel.addressList()
                .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ProgressSubscriber<List<AddressInfo>>(mAppManager.topActivity, mErrorHandler) {
                    override fun onNext(addressInfos: List<AddressInfo>) {
                        super.onNext(addressInfos)
                        // The list is cleared and refilled instead of reassigned because the
                        // adapter holds this same instance. A new list would leave the adapter
                        // showing stale rows.
                        mList.clear()
                        mList.addAll(addressInfos)
                        mAdapter.notifyDataSetChanged()
                    }
                })
    }

    // The as? cast skips positions whose item is null or not an AddressInfo, so the view is called
    // only with a real address.
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        (adapter.getItem(position) as? AddressInfo)?.let { mRootView.resultInfo(it) }
    }
}
