/*
 * Loads one order's details for the view and turns the tracking result's express company key into
 * a readable name. On ON_CREATE the presenter reads express.json through CommonUtils.getJson with
 * the current activity and parses each array element into an ExpressCompany with Gson.
 * getOrderDetail binds the request to the view's lifecycle, swaps the company key for its name,
 * and hands the result to the view. The swap uses the list built in onCreate, so it only takes
 * effect if that has run first. A 401 service error shows its message and closes the screen.
 */
package com.dralania.mokeng.module.sell.di

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.google.gson.Gson
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.app.data.entity.ExpressCompany
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException

import javax.inject.Inject

import me.jessyan.rxerrorhandler.core.RxErrorHandler

import org.json.JSONArray

@ActivityScope
class OrderDetailPresenter @Inject constructor(model: OrderDetailContract.Model, rootView: OrderDetailContract.View) :
    BasePresenter<OrderDetailContract.Model, OrderDetailContract.View>(model, rootView) {
    @Inject
    lateinit var mErrorHandler: RxErrorHandler

    @Inject
    lateinit var mAppManager: AppManager

    @Inject
    lateinit var gson: Gson
    private var expressCompanyList: MutableList<ExpressCompany>? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // The list is created before parsing starts. If the JSON is missing or bad, the list stays
        // empty or keeps the entries added before the failure; it does not stay null.
        expressCompanyList = ArrayList()
        try {
            val json = CommonUtils.getJson(mAppManager.currentActivity, "express.json")
            val data = JSONArray(json)
            for (i in 0 until data.length()) {
                val itemObj = data.optJSONObject(i)
                val e: ExpressCompany = gson.fromJson(itemObj.toString(), ExpressCompany::class.java)
                expressCompanyList!!.add(e)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getOrderDetail(id: String) {
        mModel.orderDetail(id)
            .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
            .map {
                // The order passes through unchanged when it has no tracking result or no company
                // list exists.
                if (it.expressResult == null || expressCompanyList == null) {
                    it
                } else {
                    // Replace the express company key with its display name
                    val expressResult = it.expressResult
                    // The first company whose key equals com wins. If none matches, com keeps the
                    // raw key.
                    for (express in expressCompanyList!!) {
                        if (express.key == expressResult.com) {
                            expressResult.com = express.name
                            break
                        }
                    }
                    it.expressResult = expressResult
                    it
                }
            }
            .subscribe(object : ProgressSubscriber<OrderDetail>(mAppManager.currentActivity, mErrorHandler) {
                override fun onNext(t: OrderDetail) {
                    // The parent's onNext runs first so the progress subscriber's own handling
                    // happens before the view is updated.
                    super.onNext(t)
                    mRootView.updateOrderDetail(t)
                }

                override fun onError(t: Throwable) {
                    // The code is compared as the string "401". In that case the subscriber goes
                    // through ProgressSubscriber's completion path instead of its error path, so
                    // the default error handling is skipped. The view then shows the message and
                    // closes itself.
                    if (t is ServiceException && t.code == "401") {
                        super.onComplete()
                        mRootView.showMessage(t.msg)
                        mRootView.killMyself()
                        return
                    }
                    super.onError(t)
                }
            })
    }

}
