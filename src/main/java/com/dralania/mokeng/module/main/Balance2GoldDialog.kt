/*
 * A bottom-sheet confirmation step for the exchange. It shows the amount and the computed result
 * passed in through its arguments, and on submit posts the amount to `balance2Gold`. On success it
 * shows a toast and finishes the host activity. A ServiceException with code "406" instead shows a
 * message dialog whose confirm button finishes the activity. Instances must come from
 * `newInstance`, because `onCreate` reads the arguments, and `onCreate` also fills the lateinit
 * services that the submit handler later uses.
 */
package com.dralania.mokeng.module.main

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.widget.FontTextView

import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.core.RxErrorHandler

class Balance2GoldDialog : BottomSheetDialogFragment() {
    lateinit var repositoryManager: IRepositoryManager
    lateinit var errorHandler: RxErrorHandler
    private var money: String? = null
    private var gold: String? = null

    /**
     * Throws NullPointerException if the fragment has no context.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FixHeightBottomSheetDialog(context
                ?: throw NullPointerException(), R.style.CustomBottomSheetDialogTheme)
    }

    /**
     * The lateinit fields must be set here, before `onViewCreated` wires a click handler that uses
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        money = arguments?.getString("KEY_ATTACH")
        gold = arguments?.getString("KEY_OTHER")
        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.balance_to_gold_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.exchange_money).text = money
        requireView().findViewById<FontTextView>(R.id.exchange_gold).text = gold
        requireView().findViewById<FontTextView>(R.id.exchange_submit).setOnClickListener {
            // A missing or empty amount sends no request, so the `!!` below cannot fail.
            if (money.isNullOrEmpty()) return@setOnClickListener
            repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .balance2Gold(money!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                        // Finishing the host activity also closes the exchange screen that opened
                        // this dialog.
                        override fun onNext(t: Any) {
                            super.onNext(t)
                            showToast("兑换成功")
                            activity?.finish()
                        }

                        override fun onError(t: Throwable) {
                            // code 406: not enough diamonds for the exchange
                            if (t is ServiceException && t.code == "406") {
                                MessageDialog.Builder(activity).apply {
                                    setMessage("钻石不足，请充值后重试")
                                    setListener(object : MessageDialog.OnListener {
                                        override fun onConfirm(dialog: BaseDialog?) {
                                            activity?.finish()
                                        }
                                    })
                                }.show()
                                // This case ends through `onComplete` instead of being forwarded
                                // to the base `onError`.
                                super.onComplete()
                                return
                            }
                            // Every other failure, including a ServiceException with any other
                            // code, goes to the base error handling.
                            super.onError(t)
                        }

                    })
        }
    }

    companion object {
        /**
         * These keys must match the ones read in `onCreate`: "KEY_ATTACH" holds the amount and
         * "KEY_OTHER" holds the computed result.
         */
        fun newInstance(money: String, gold: String) = Balance2GoldDialog().apply {
            arguments = bundleOf("KEY_ATTACH" to money, "KEY_OTHER" to gold)
        }
    }
}
