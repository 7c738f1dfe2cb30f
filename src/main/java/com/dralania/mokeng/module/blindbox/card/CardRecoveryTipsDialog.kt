/*
 * Shows a confirmation dialog for either converting a card into diamonds or consigning it. It
 * displays the card count and price from a CardRecoverTips and sends the stored json to the order
 * service when the user confirms. newInstance packs the data into arguments. onCreate reads them
 * back and obtains the error handler and repository manager from the app component. onCreateView
 * fills the labels and wires the buttons. On success it shows a toast and finishes the host
 * activity. Missing tips or empty json make the dialog dismiss itself.
 */
package com.dralania.mokeng.module.blindbox.card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.newversion.CardRecoverTips

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class CardRecoveryTipsDialog : DialogFragment() {

    companion object {
        /**
         * The keys written here must match the keys onCreate reads back. recoverDiamond picks the
         * diamond wording and request flag when true, and the consignment ones when false.
         */
        fun newInstance(tips: CardRecoverTips, json: String, recoverDiamond: Boolean) =
            CardRecoveryTipsDialog().apply {
                arguments = bundleOf(
                    "KEY_OBJECT" to tips,
                    "KEY_OTHER" to json,
                    "KEY_BOOLEAN" to recoverDiamond
                )
            }
    }

    private var tips: CardRecoverTips? = null
    private var json: String? = null
    private var recoverDiamond = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AlertDialogStyle)
        // The arguments!! calls throw if the fragment was built without arguments, so create it
        // through newInstance.
        tips = arguments!!.getSerializable("KEY_OBJECT") as CardRecoverTips?
        json = arguments!!.getString("KEY_OTHER")
        recoverDiamond = arguments!!.getBoolean("KEY_BOOLEAN")
        // When this branch dismisses, errorHandler and repositoryManager are never assigned and
        // stay null.
        if (tips == null || json.isNullOrEmpty())
            dismiss()
        else {
            errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
            repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.blindbox_dialog_recovery_tips, container, false)
        // Without tips the inflated layout is returned unfilled and no click listeners are
        // attached.
        if (tips == null) return root
        root.findViewById<TextView>(R.id.blindbox_recovery_tips1).text =
            if (recoverDiamond) "个，转化可得" else "个，寄售可得"
        root.findViewById<TextView>(R.id.blindbox_recovery_tips2).text =
            if (recoverDiamond) "一经兑换不可找回" else "一经寄售不可找回"
        root.findViewById<TextView>(R.id.blindbox_recovery_sure).text =
            if (recoverDiamond) "确认兑换" else "确认寄售"
        root.findViewById<TextView>(R.id.blindbox_recovery_count).text = tips!!.num
        root.findViewById<TextView>(R.id.blindbox_recovery_price).text =
            "${tips!!.money.removeZero()}${if (recoverDiamond) "钻石" else "元"}"
        root.findViewById<View>(R.id.blindbox_recovery_sure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // cardRecover receives the json string and 1 for diamond conversion or 0 for
                // consignment. The call runs on the io scheduler and its result arrives on the
                // main thread. Errors go to errorHandler through ErrorHandleSubscriber, so onNext
                // handles only the success case.
                repositoryManager!!.obtainRetrofitService(OrderService::class.java)
                    .cardRecover(json!!, if (recoverDiamond) 1 else 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ErrorHandleSubscriber<Any>(errorHandler) {
                        override fun onNext(t: Any) {
                            showToast(
                                this@CardRecoveryTipsDialog,
                                if (recoverDiamond) "兑换成功" else "寄售成功"
                            )
                            // Finishing the host activity also removes the dialog. A separate
                            // dismiss is not needed on success.
                            activity?.finish()
                        }
                    })
            }
        })
        root.findViewById<View>(R.id.blindbox_recovery_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                dismiss()
            }
        })

        return root
    }

    /**
     * These are set only in onCreate's success branch and are used by the confirm click listener.
     */
    private var errorHandler: RxErrorHandler? = null
    private var repositoryManager: IRepositoryManager? = null
}
