/*
 * Loads transfer records into a shared list and lets the user tap one record to select it. On
 * submit, it copies the selected record into an OrderDetail and routes to the transfer page.
 * getList fills the list and refreshes the adapter, onItemClick sets the isSelect flags, and
 * submit reads those flags and then closes the view.
 */
package com.dralania.mokeng.module.home.di

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.data.entity.TransferInfo
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.home.adapter.TransferPickAdapter
import javax.inject.Inject
import me.jessyan.rxerrorhandler.core.RxErrorHandler

@ActivityScope
class TransferPickPresenter @Inject
constructor(model: TransferPickContract.Model, rootView: TransferPickContract.View) :
        BasePresenter<TransferPickContract.Model, TransferPickContract.View>(model, rootView), BaseQuickAdapter.OnItemClickListener {

    @Inject
    lateinit var mAdapter: TransferPickAdapter

    @Inject
    lateinit var mList: MutableList<TransferInfo>

    @Inject
    lateinit var mAppManager: AppManager

    @Inject
    lateinit var mErrorHandler: RxErrorHandler

    // A null protoId uses the argument-free model call, and any other value uses the protoId
    // overload. Both branches bind to the view's lifecycle and report progress and errors through
    // ProgressSubscriber.
    fun getList(protoId: String?){
        if (protoId == null){
            mModel.transferList()
                .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ProgressSubscriber<List<TransferInfo>>(mAppManager.currentActivity, mErrorHandler) {
                    override fun onNext(transferInfoList: List<TransferInfo>) {
                        super.onNext(transferInfoList)
                        // Clearing before addAll replaces the rows instead of appending them, so
                        // repeated loads never duplicate entries. The list instance itself is kept
                        // because the module gave that same instance to the adapter.
                        mList.clear()
                        mList.addAll(transferInfoList)
                        mAdapter.notifyDataSetChanged()
                    }
                })
        }else{
            mModel.transferList(protoId)
                .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ProgressSubscriber<List<TransferInfo>>(mAppManager.currentActivity, mErrorHandler) {
                    override fun onNext(transferInfoList: List<TransferInfo>) {
                        super.onNext(transferInfoList)
                        mList.clear()
                        mList.addAll(transferInfoList)
                        mAdapter.notifyDataSetChanged()
                    }
                })
        }

    }

    // Acts only on the first selected item and returns after navigating. If nothing is selected,
    // the method does nothing and the view stays open.
    fun submit() {
        for (i in 0 until mList.size) {
            if (mList[i].isSelect) {
                // Copies the selected item's fields one by one into a new OrderDetail, which the
                // route receives as its KEY_OBJECT extra.
                val order = OrderDetail().apply {
                    coverPic = mList[i].coverPic
                    orderMoney = mList[i].orderMoney
                    buyCounts = mList[i].buyCounts
                    pName = mList[i].pName
                    orderCode = mList[i].orderCode
                    reserveMoney = mList[i].reserveMoney
                    supplementMoney = mList[i].supplementMoney
                    skuProperties = mList[i].skuProperties
                    id = mList[i].id
                    transRate = mList[i].transRate
                }
                ARouter.getInstance().build("/PAGE/product/new/transfer")
                        .withObject("KEY_OBJECT", order)
                        .navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
                mRootView.killMyself()
                return
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        // Ignores positions past the end of the list; for example, position 3 on a three-item list
        // returns with no changes.
        if (position >= mList.size) {
            return
        }
        // Sets isSelect to true only at position, so at most one item is selected. With three
        // items and position 1, the flags become false, true, false.
        for (i in 0 until mList.size) {
            mList[i].isSelect = i == position
        }
        mAdapter.notifyDataSetChanged()
    }

}
