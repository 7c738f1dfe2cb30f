/*
 * Handles a tap on the buy button by fetching details for the item currently selected in the
 * fragment. BuyDetailSubscriber receives the result and shows the purchase dialog.
 */
package com.dralania.mokeng.module.lucky

import android.view.View

import com.dralania.mokeng.app.data.api.service.ProductService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BuyClickListener(internal val fragment: MoLiHomeFragment1) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // With no items loaded there is no selected item whose id could be sent.
        if (fragment.mCenterAdapter.data.isEmpty()) return
        // The request runs on the io scheduler; LuckDetailMapper and the subscriber run on the
        // main thread.
        fragment.repositoryManager.obtainRetrofitService(ProductService::class.java)
            .luckDetail(fragment.mCenterAdapter.getItem(fragment.selectedPosition).id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(LuckDetailMapper)
            .subscribe(BuyDetailSubscriber(this, fragment.activity, fragment.errorHandler))
    }
}
