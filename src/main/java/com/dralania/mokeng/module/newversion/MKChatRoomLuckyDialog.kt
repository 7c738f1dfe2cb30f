/*
 * Runs a lucky-draw bottom sheet that shows a rule text and three ComboLayout buttons, all
 * reporting back to this fragment as their ComboListener. A click on one button resets the other
 * two, so only one button's combo runs at a time. When a combo ends, comboOver submits type ×
 * combo count through ProductService on the io scheduler and handles the result on the main
 * thread. The error handler and repository manager are taken from the app component in onCreate
 * and cleared in onDestroy, so submissions depend on that lifecycle window.
 */
package com.dralania.mokeng.module.newversion

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.widget.ComboLayout
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class MKChatRoomLuckyDialog : BottomSheetDialogFragment(), ComboLayout.ComboListener {

    companion object {
        /**
         * Passes the rule text under KEY_ATTACH, the key onCreate reads back.
         */
        fun newInstance(rule: String) =
            MKChatRoomLuckyDialog().apply {
                arguments = bundleOf("KEY_ATTACH" to rule)
            }
    }

    /**
     * Null when no argument was given, and the rule TextView then shows no text.
     */
    private var rule: String? = null
    private var errorHandler: RxErrorHandler? = null
    private var repositoryManager: IRepositoryManager? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached.
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rule = arguments?.getString("KEY_ATTACH")
        // Both are obtained once per fragment instance from the application component.
        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.mk_chatroom_lucky_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.lucky_rule).text = rule
        requireView().findViewById<ImageView>(R.id.lucky_btn_close).setOnClickListener {
            this@MKChatRoomLuckyDialog.dismiss()
        }
        requireView().findViewById<ComboLayout>(R.id.lucky_btn_one).also {
            it.setComboListener(this)
        }
        requireView().findViewById<ComboLayout>(R.id.lucky_btn_two).also {
            it.setComboListener(this)
        }
        requireView().findViewById<ComboLayout>(R.id.lucky_btn_three).also {
            it.setComboListener(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // comboOver dereferences repositoryManager with !!, so a combo that finishes after this
        // point throws.
        errorHandler = null
        repositoryManager = null
    }

    /**
     * Resets the two buttons other than the one matching the type. For example, type 10 resets
     * lucky_btn_one and lucky_btn_three, leaving lucky_btn_two's combo running. A type other than
     * 1, 10 or 100 resets nothing.
     */
    override fun click(type: Int) {
        when (type) {
            1 -> {
                requireView().findViewById<ComboLayout>(R.id.lucky_btn_two).reset()
                requireView().findViewById<ComboLayout>(R.id.lucky_btn_three).reset()
            }
            10 -> {
                requireView().findViewById<ComboLayout>(R.id.lucky_btn_one).reset()
                requireView().findViewById<ComboLayout>(R.id.lucky_btn_three).reset()
            }
            100 -> {
                requireView().findViewById<ComboLayout>(R.id.lucky_btn_one).reset()
                requireView().findViewById<ComboLayout>(R.id.lucky_btn_two).reset()
            }
        }
    }

    override fun comboOver(type: Int, comboCount: Int) {
        // The submitted amount is type multiplied by combo count, so type 10 ended after 3 combos
        // submits 30.
        repositoryManager!!.obtainRetrofitService(ProductService::class.java)
            .moLiLuckySubmit(type * comboCount)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ErrorHandleSubscriber<Any>(errorHandler) {
                override fun onError(t: Throwable) {
                    // 407: not enough diamonds, offer the recharge page instead of the generic error
                    if (t is ServiceException && t.code == "407") {
                        MessageDialog.Builder(activity)
                            .setMessage(R.string.insufficient_diamond)
                            .setListener(object : MessageDialog.OnListener {
                                // Only the confirm action is overridden, so cancelling just closes
                                // the message dialog.
                                override fun onConfirm(dialog: BaseDialog?) {
                                    ARouter.getInstance().build("/PAGE/mine/diamond/recharge")
                                        .navigation(activity, LoginNavigationCallbackImpl())
                                }
                            })
                            .show()
                        // Calls the parent's onComplete rather than its onError, so errorHandler
                        // never sees this failure once the prompt is shown.
                        super.onComplete()
                        return
                    }
                    // Any other failure, including a ServiceException with a different code, goes
                    // to the shared handler.
                    super.onError(t)
                }

                // The response body is ignored, and nothing in the sheet changes on success.
                override fun onNext(t: Any) {
                }
            })
    }


}
