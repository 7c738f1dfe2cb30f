/*
 * Bottom sheet where the user types a gift code and redeems it. Clicking the gift button checks
 * the text, sends it to ProductService.giftGet on an io thread, and on success opens the bounty
 * result page with the returned list and closes itself. onCreate takes the error handler and
 * repository manager from the app component; the click handler needs them, so onCreate must have
 * run before the button is used.
 */
package com.dralania.mokeng.module.lucky

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.hjq.shape.view.ShapeEditText
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.BlindBoxCongratulation
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.widget.FontTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.core.RxErrorHandler

class GiftDialog : BottomSheetDialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): GiftDialog {
            return GiftDialog()
        }
    }

    /**
     * Both stay null until onCreate fills them; the click handler asserts repositoryManager is
     * non-null.
     */
    var errorHandler: RxErrorHandler? = null
    var repositoryManager: IRepositoryManager? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment has no context, since context is forced non-null.
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gift_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FontTextView>(R.id.gift_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val text = requireView().findViewById<ShapeEditText>(R.id.gift_edit).text.toString()
                // Only an empty string is rejected; a code of spaces is sent to the server as
                // typed.
                if (text.isEmpty()) {
                    showToast(this@GiftDialog, "请填写礼品码")
                    return
                }

                repositoryManager!!.obtainRetrofitService(ProductService::class.java)
                        .giftGet(text)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { t -> t.result }
                        .subscribe(object : ProgressSubscriber<MutableList<BlindBoxCongratulation>>(activity as Activity, errorHandler) {
                            override fun onNext(t: MutableList<BlindBoxCongratulation>) {
                                super.onNext(t)
                                // The returned list is wrapped in a MoLiRewardResult with sharing
                                // off and passed under "KEY_OBJECT"; ARouter serializes withObject
                                // values through its SerializationService.
                                ARouter.getInstance().build("/PAGE/product/bounty/result").apply {
                                    withObject("KEY_OBJECT", MoLiRewardResult().apply {
                                        list = t
                                        showShare = false
                                    })
                                }.navigation(this@GiftDialog.activity as Context, LoginNavigationCallbackImpl())
                                // The dialog closes only from onNext, so after a failed request it
                                // stays open and the code can be edited.
                                this@GiftDialog.dismiss()
                            }
                        })
            }
        })

    }

}
