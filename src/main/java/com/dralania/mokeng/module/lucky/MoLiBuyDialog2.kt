/*
 * Bottom sheet that buys a transfer item. newInstance packs the Trans and the count into
 * arguments, and onCreate reads them and takes the shared services. onViewCreated fills in the
 * title, count and total, then loads the current balance. The buy button asks for confirmation
 * before createOrder submits the total. Success dismisses the sheet, while a balance error offers
 * the recharge page instead.
 */
package com.dralania.mokeng.module.lucky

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
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.Trans
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.alibaba.android.arouter.launcher.ARouter
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import me.jessyan.rxerrorhandler.core.RxErrorHandler

/**
 * 描述 : 转让商品购买底部弹窗，全部使用余额支付
 */
class MoLiBuyDialog2 : BottomSheetDialogFragment() {
  /**
   * Set in onCreate only when a Trans was passed. request and createOrder dereference it with !!.
   */
  private var repositoryManager: IRepositoryManager? = null
  private var errorHandler: RxErrorHandler? = null
  /**
   * Assigned in onCreate from the "KEY_ATTACH" argument, then read by onViewCreated and
   * totalMoney.
   */
  lateinit var trans: Trans
  private var buyCounts: Int = 1

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
      FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without a Trans the dialog dismisses itself and the services are left unset.
    val data = arguments?.getSerializable("KEY_ATTACH") as? Trans
    // Bundle.getInt returns 0 for a missing key, so the 1 applies only when there are no arguments
    // at all. newInstance always sets this key.
    buyCounts = arguments?.getInt("KEY_OTHER") ?: 1
    if (data == null) dismiss()
    else {
      trans = data
      errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
      repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
      inflater.inflate(R.layout.moli_dialog_buy2, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<TextView>(R.id.moli_buy_title).text = trans.name
    requireView().findViewById<TextView>(R.id.moli_buy_count).text = buyCounts.toString()
    // The price goes through toString before BigDecimal so a Double such as 0.1 keeps its short
    // decimal form, not its binary expansion. For example, a presentPrice of 12.5 and 3 items give
    // 37.5.
    requireView().findViewById<TextView>(R.id.moli_buy_price).text = "¥" + totalMoney().toString().removeZero()
    requireView().findViewById<TextView>(R.id.moli_buy_buy).setOnClickListener {
      // The whole amount is paid from the balance, so the user confirms it first.
      MessageDialog.Builder(activity)
          .setMessage(R.string.full_balance_pay_confirm)
          .setConfirm(R.string.confirm_and_pay)
          .setListener(object : MessageDialog.OnListener {
            // Only onConfirm is overridden, so confirming is the one path that starts the order.
            override fun onConfirm(dialog: BaseDialog?) {
              createOrder()
            }
          }).show()
    }
    // The balance loads as soon as the view is set up, independent of the buy button.
    request()
  }

  /**
   * 应付金额：单价 × 数量
   */
  private fun totalMoney(): BigDecimal =
      BigDecimal(trans.presentPrice.toString()).multiply(BigDecimal(buyCounts))

  /**
   * 查询余额
   */
  private fun request() {
    repositoryManager!!.obtainRetrofitService(UserService::class.java).getMoney()
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .map { it.result }
        .subscribe(object : ProgressSubscriber<UserInfo>(activity, errorHandler) {
          override fun onNext(t: UserInfo) {
            super.onNext(t)
            // view?. turns the update into a no-op if the result arrives after the sheet's view is
            // destroyed.
            view?.findViewById<TextView>(R.id.proto_order_money_total)?.text =
                "¥" + t.money.toString().removeZero()
          }
        })
  }

  /**
   * 创建转让订单
   */
  private fun createOrder() {
    // Sends the same BigDecimal total as a Double, so the amount sent matches the price shown.
    repositoryManager!!.obtainRetrofitService(ProductService::class.java)
        .luckMKTrans(trans.id, totalMoney().toDouble())
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .map { it.result }
        .subscribe(object : ProgressSubscriber<OrderReturn>(activity, errorHandler) {
          override fun onNext(t: OrderReturn) {
            super.onNext(t)
            showToast(this@MoLiBuyDialog2, R.string.buy_success)
            // The sheet closes only on success; every error path leaves it open.
            dismiss()
          }

          override fun onError(e: Throwable) {
            // Error code "406" means the balance is too low. It offers the recharge page, then
            // ends the subscriber as completed so the default error handling does not also run.
            if (e is ServiceException && e.code == ServiceException.BALANCE_EXCEPTION) {
              // Qualified with this@MoLiBuyDialog2 to reach the fragment's activity from inside
              // the nested anonymous objects.
              MessageDialog.Builder(this@MoLiBuyDialog2.activity)
                  .setMessage(R.string.insufficient_balance)
                  .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                      // Confirming routes to the recharge page through ARouter. The purchase is
                      // not retried afterwards.
                      ARouter.getInstance()
                          .build("/PAGE/base/recharge")
                          .navigation(this@MoLiBuyDialog2.activity, LoginNavigationCallbackImpl())
                    }
                  }).show()
              super.onComplete()
            } else {
              super.onError(e)
            }
          }
        })
  }

  companion object {
    /**
     * These keys must match the ones read in onCreate.
     */
    fun newInstance(trans: Trans, count: Int): MoLiBuyDialog2 =
        MoLiBuyDialog2().also {
          it.arguments = bundleOf("KEY_ATTACH" to trans, "KEY_OTHER" to count)
        }
  }
}
