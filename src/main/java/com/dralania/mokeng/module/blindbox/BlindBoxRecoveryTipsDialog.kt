/*
 * Shows a confirmation dialog for a list of blind-box cabinets and then submits them in one
 * request. onCreate reads the list and a mode flag from the arguments, sums each item's recovery
 * value into totalPrice and builds the id string in sb. onCreateView fills the labels from those
 * values and wires the two buttons. On confirm, the ids and the mode go to
 * OrderService.orderBoxRecover on an IO thread. On success, a BlindBoxEvent is posted under
 * "TAG_BlindBox", a toast is shown and the dialog closes.
 */
package com.dralania.mokeng.module.blindbox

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
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.utils.ProgressSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import me.jessyan.rxerrorhandler.core.RxErrorHandler

import org.simple.eventbus.EventBus

class BlindBoxRecoveryTipsDialog : DialogFragment() {
    var repositoryManager: IRepositoryManager? = null
    var errorHandler: RxErrorHandler? = null
    private var mList: ArrayList<BlindBoxCabinet>? = null
    /**
     * Starts at zero and only grows in onCreate: with type 1 it sums recoverDiamond, otherwise
     * recoverMoney.
     */
    private var totalPrice = BigDecimal.ZERO
    /**
     * Mode flag: 1 selects the exchange wording and the recoverDiamond values, and any other value
     * selects the consignment wording and the recoverMoney values.
     */
    var type: Int = 0
    // Cabinet ids, each followed by a comma
    val sb = StringBuilder()

    companion object {
        // Both values travel in the arguments bundle, so they survive re-creation of the fragment;
        // onCreate reads the list back as an ArrayList.
        fun newInstance(list: List<BlindBoxCabinet>, type: Int = 0): BlindBoxRecoveryTipsDialog {
            return BlindBoxRecoveryTipsDialog().apply {
                arguments = bundleOf("KEY_LIST" to list, "KEY_TYPE" to type)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AlertDialogStyle)
        type = arguments!!.getInt("KEY_TYPE")
        // A null list and an empty list both dismiss and return before the totals, the ids and the
        // dependencies are set.
        val list = arguments!!.getSerializable("KEY_LIST") as ArrayList<BlindBoxCabinet>?
        mList = list ?: run {
            this.dismiss()
            return
        }
        if (mList!!.size == 0) {
            this.dismiss()
            return
        }
        mList!!.forEach {
            // Each value is turned into text before it becomes a BigDecimal, so the sum is built
            // from the printed decimals; for doubles, 0.1 plus 0.2 then gives exactly 0.3.
            totalPrice = totalPrice.add(
                    if (type == 1)
                        BigDecimal(it.recoverDiamond.toString())
                    else
                        BigDecimal(it.recoverMoney.toString())
            )
            sb.append(it.id).append(",")
        }
        // These are only reached after the early returns, so both stay null when the dialog
        // dismisses itself.
        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.blindbox_dialog_recovery_tips, container, false)
        val tips1 = view.findViewById<TextView>(R.id.blindbox_recovery_tips1)
        tips1.text = if (type == 1) "个，转化可得" else "个，寄售可得"
        val tips2 = view.findViewById<TextView>(R.id.blindbox_recovery_tips2)
        tips2.text = if (type == 1) "一经兑换不可找回" else "一经寄售不可找回"
        val sure = view.findViewById<TextView>(R.id.blindbox_recovery_sure)
        sure.text = if (type == 1) "确认兑换" else "确认寄售"
        val count = view.findViewById<TextView>(R.id.blindbox_recovery_count)
        count.text = mList!!.size.toString()
        val price = view.findViewById<TextView>(R.id.blindbox_recovery_price)
        // The total is formatted by removeZero and then gets a unit suffix chosen by type.
        price.text = "${removeZero(totalPrice.toString())}${if (type == 1) "元宝" else "钻石"}"
        view.findViewById<View>(R.id.blindbox_recovery_sure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The substring drops the trailing comma, so ids 5 and 9 become "5,9"; sb cannot
                // be empty here because onCreate dismisses on an empty list.
                repositoryManager!!.obtainRetrofitService(OrderService::class.java)
                        .orderBoxRecover( sb.substring(0, sb.length - 1), type)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                object : ProgressSubscriber<Any>(activity, errorHandler) {
                                    override fun onNext(t: Any) {
                                        super.onNext(t)
                                        // Only the success path posts the event, shows the toast
                                        // and dismisses; errors are left to ProgressSubscriber
                                        // with errorHandler.
                                        EventBus.getDefault().post(BlindBoxEvent(), "TAG_BlindBox")
                                        this@BlindBoxRecoveryTipsDialog.showToast(if (type == 1) "兑换成功" else "寄售成功")
                                        this@BlindBoxRecoveryTipsDialog.dismiss()
                                    }
                                }
                        )
            }
        })
        view.findViewById<View>(R.id.blindbox_recovery_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Cancel only closes the dialog and sends no request.
                this@BlindBoxRecoveryTipsDialog.dismiss()
            }
        })
        return view
    }

}
