/*
 * Receives a fetched lucky-item detail and shows it in a MoLiBuyDialog hosted by the fragment that
 * owns the buy button.
 */
package com.dralania.mokeng.module.lucky

import android.app.Activity

import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.utils.ProgressSubscriber

import me.jessyan.rxerrorhandler.core.RxErrorHandler

class BuyDetailSubscriber(
    private val listener: BuyClickListener,
    activity: Activity?,
    handler: RxErrorHandler
) :
    ProgressSubscriber<LuckDetail>(activity, handler) {
    override fun onNext(detail: LuckDetail) {
        // The ProgressSubscriber handling runs before the dialog is shown.
        super.onNext(detail)
        // Uses the fragment's child fragment manager and tags the dialog with its class's simple
        // name.
        MoLiBuyDialog.newInstance(detail).show(listener.fragment.childFragmentManager, MoLiBuyDialog::class.simpleName)
    }
}
