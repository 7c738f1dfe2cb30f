/*
 * Drives the address-list screen. Each time the page resumes, it reloads addresses from the model,
 * refills the shared list in place and refreshes the adapter. A tap passes the chosen address to
 * the view's resultInfo. The edit button opens the new-address page carrying that address. A long
 * press shows a popup whose action copies the address to the clipboard. Each of the three click
 * handlers first checks that the item at the position is an AddressInfo, and otherwise shows an
 * error string from the top activity.
 */
package com.dralania.mokeng.module.mine.di

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.Gravity
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.mine.adapter.MineAddressAdapter
import com.dralania.mokeng.widget.PopupTips

import javax.inject.Inject

import me.jessyan.rxerrorhandler.core.RxErrorHandler

@ActivityScope
class MineAddressPresenter @Inject
constructor(model: MineAddressContract.Model, rootView: MineAddressContract.View)
    : BasePresenter<MineAddressContract.Model, MineAddressContract.View>(model, rootView),
        BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemLongClickListener,
        BaseQuickAdapter.OnItemClickListener {

    @Inject
    lateinit var mErrorHandler: RxErrorHandler
    @Inject
    lateinit var mAppManager: AppManager
    @Inject
    lateinit var mAdapter: MineAddressAdapter
    // This is the same list passed to the adapter's constructor, so getAddressList changes it in
    // place rather than assigning a new list.
    @Inject
    lateinit var mList: MutableList<AddressInfo>


    // Reloads the address list each time the page resumes.
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onCreate() {
        // Because this runs on every resume rather than once, coming back from the edit page
        // opened in onItemChildClick triggers a fresh load.
        getAddressList()
    }

    private fun getAddressList() {
        mModel.addressList()
                .compose(RxLifecycleUtils.bindToLifecycle<MutableList<AddressInfo>>(mRootView))
                .subscribe(object : ProgressSubscriber<List<AddressInfo>>(mAppManager.topActivity, mErrorHandler) {
                    override fun onNext(addressInfos: List<AddressInfo>) {
                        super.onNext(addressInfos)
                        // Clearing and then adding keeps the instance the adapter was built with.
                        // An empty response leaves the list empty.
                        mList.clear()
                        mList.addAll(addressInfos)
                        mAdapter.notifyDataSetChanged()
                    }
                })
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The item is checked for null and type before the cast. Anything else falls through to
        // the error message.
        if (adapter.getItem(position) != null && adapter.getItem(position) is AddressInfo) {
            val info = adapter.getItem(position) as AddressInfo
            when (view.id) {
                // Only the edit button is handled, so other child views do nothing. The address
                // travels under KEY_OBJECT, and navigation is given a LoginNavigationCallbackImpl.
                R.id.address_item_edit -> ARouter.getInstance().build("/PAGE/mine/address/new")
                        .withSerializable("KEY_OBJECT", info)
                        .navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
            }
        } else {
            // With no top activity the string can't be read, so no message is shown at all.
            mAppManager.topActivity?.getString(R.string.date_error)?.let { mRootView.showMessage(it) }
        }
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        if (adapter.getItem(position) != null && adapter.getItem(position) is AddressInfo) {
            val addressInfo = adapter.getItem(position) as AddressInfo

            // The click listener captures addressInfo, so the copy uses the item that was pressed,
            // not whatever sits at the position later.
            val tips = PopupTips(view.context, View.OnClickListener {
                // Copies the address to the clipboard.
                mAppManager.topActivity?.let {
                    val cmb = it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Builds three labelled lines for receiver, mobile and full address. All
                    // spaces are removed from the address, and a null address becomes empty.
                    cmb.primaryClip = ClipData.newPlainText("addressWord", "收货人: ${addressInfo.reciver}\n手机号码: ${addressInfo.mobile}\n详细地址: ${(addressInfo.fullAddress ?: "").replace(" ", "")}")
                    mAppManager.topActivity?.getString(R.string.copy_success)?.let { mRootView.showMessage(it) }
                }
            })
            tips.popupGravity = Gravity.CENTER
            // Calling when use anchor-style, invoking linkTo() before showPopupWindow().
            tips.linkTo(view)
            tips.showPopupWindow(view)
            // Returning true consumes the long press, so the ordinary item click does not also
            // fire.
            return true
        } else {
            mAppManager.topActivity?.getString(R.string.date_error)?.let { mRootView.showMessage(it) }
        }
        // The error path also returns true, so the long press is consumed either way.
        return true
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        if (adapter.getItem(position) != null && adapter.getItem(position) is AddressInfo) {
            val info = adapter.getItem(position) as AddressInfo
            mRootView.resultInfo(info)
        } else {
            mAppManager.topActivity?.getString(R.string.date_error)?.let { mRootView.showMessage(it) }
        }
    }
}
