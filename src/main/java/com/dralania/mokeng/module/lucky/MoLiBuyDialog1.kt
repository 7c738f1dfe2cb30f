/*
 * Bottom-sheet purchase dialog for a LuckDetail and a buy count, both passed in through the
 * arguments Bundle by newInstance. When the view is created it fills in the title and count, then
 * fetches the coupon discount and the user's balance in parallel; once both have arrived it shows
 * them. The buy button works out how much is still payable after the coupon and the balance, asks
 * for confirmation first if the balance covers everything, and then places the order. A successful
 * order routes to the reward result page and closes the dialog; an insufficient-balance error
 * offers a route to recharge.
 */
package com.dralania.mokeng.module.lucky

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.BlindBoxCongratulation
import com.dralania.mokeng.app.data.entity.CouponAmount
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.alibaba.android.arouter.launcher.ARouter
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import me.jessyan.rxerrorhandler.core.RxErrorHandler

/**
 * 描述 : 魔力购买底部弹窗
 */
class MoLiBuyDialog1 : BottomSheetDialogFragment() {
  /**
   * Set in onCreate from the app component and then used with !! in request and createOrder, so
   * both run only after onCreate has found valid arguments.
   */
  private var repositoryManager: IRepositoryManager? = null
  private var mCouponAmount: CouponAmount? = null
  private var mUserInfo: UserInfo? = null
  private var errorHandler: RxErrorHandler? = null
  lateinit var detail: LuckDetail
  private var buyCounts: Int = 1
  // 使用余额抵扣的金额
  private var intPutUseMoney: Double = 0.0

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
      FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Bundle.getInt returns 0 for a missing key, so the fallback of 1 applies only when there is
    // no arguments Bundle at all.
    val data = arguments?.getSerializable("KEY_ATTACH") as? LuckDetail
    buyCounts = arguments?.getInt("KEY_OTHER") ?: 1
    if (data == null) dismiss()
    else {
      detail = data
      errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
      repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
      inflater.inflate(R.layout.moli_dialog_buy1, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<TextView>(R.id.moli_buy_title).text = detail.name
    requireView().findViewById<TextView>(R.id.moli_buy_count).text = buyCounts.toString()
    requireView().findViewById<TextView>(R.id.moli_buy_buy).setOnClickListener {
      // 扣除优惠券和余额后应付为 0 时，需再次确认全部使用余额支付
      val total = BigDecimal((detail.presentPrice * buyCounts).toString()).subtract(
          BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString())
      )
      // A missing balance counts as 0. With the total of 25, a balance of 40 gives 25, while a
      // balance of 10 gives 10.
      intPutUseMoney = BigDecimal(mUserInfo?.money?.toString() ?: "0").min(total).toDouble()
      val result = total.subtract(BigDecimal(intPutUseMoney.toString()))
      // compareTo is used instead of equals so that values such as 0.00 and 0 still count as zero.
      // A balance of 40 leaves 0 to pay and brings up the confirmation; a balance of 10 leaves 15
      // and orders at once.
      if (result.compareTo(BigDecimal.ZERO) == 0) {
        MessageDialog.Builder(activity)
            .setMessage(R.string.full_balance_pay_confirm)
            .setConfirm(R.string.confirm_and_pay)
            .setListener(object : MessageDialog.OnListener {
              override fun onConfirm(dialog: BaseDialog?) {
                createOrder()
              }
            }).show()
      } else {
        createOrder()
      }
    }
    request()
  }

  private fun request() {
    // merge sends both results to one subscriber in whatever order they arrive, so onNext sorts
    // them by type.
    Observable.merge(
        repositoryManager!!.obtainRetrofitService(CommonService::class.java).couponAmount(
            mutableMapOf(
                "buyCounts" to this@MoLiBuyDialog1.buyCounts,
                "pId" to this@MoLiBuyDialog1.detail.id!!
            )
        ).map { it.result },
        repositoryManager!!.obtainRetrofitService(UserService::class.java).getMoney().map { it.result }
    ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
          override fun onNext(any: Any) {
            super.onNext(any)
            when (any) {
              is UserInfo -> mUserInfo = any
              is CouponAmount -> mCouponAmount = any
            }
            // Waits until both values are present and the view still exists, because
            // updateCouponMoney reads from requireView.
            if (mUserInfo != null && mCouponAmount != null && view != null) {
              updateCouponMoney()
            }
          }
        })
  }

  /**
   * 创建订单
   */
  private fun createOrder() {
    // Without a product id, nothing is sent.
    detail.id?.let {
      repositoryManager!!.obtainRetrofitService(OrderService::class.java).luckAddOrder(
          it,
          this@MoLiBuyDialog1.buyCounts
      )
          .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .map { result -> result.result }
          .subscribe(object : ProgressSubscriber<MutableList<BlindBoxCongratulation>>(activity, errorHandler) {
            override fun onNext(result: MutableList<BlindBoxCongratulation>) {
              super.onNext(result)
              // The server's list is wrapped in a MoLiRewardResult with type 0 and passed to the
              // result page under KEY_OBJECT.
              ARouter.getInstance()
                  .build("/PAGE/product/bounty/result")
                  .withObject(
                      "KEY_OBJECT",
                      MoLiRewardResult()
                          .also { it.list = result }
                          .also { it.type = 0 }
                  )
                  .navigation(activity, LoginNavigationCallbackImpl())
              dismiss()
            }

            override fun onError(e: Throwable) {
              // A ServiceException with code "406" is handled here by showing the
              // insufficient-balance dialog. Its confirm button routes to the recharge page.
              if (e is ServiceException && e.code == "406") {
                MessageDialog.Builder(this@MoLiBuyDialog1.activity)
                    .setMessage(R.string.insufficient_balance)
                    .setListener(object : MessageDialog.OnListener {
                      override fun onConfirm(dialog: BaseDialog?) {
                        ARouter.getInstance()
                            .build("/PAGE/base/recharge")
                            .navigation(this@MoLiBuyDialog1.activity, LoginNavigationCallbackImpl())
                      }

                    }).show()
                // Finishing through onComplete instead of onError means the subscriber's normal
                // error handling is skipped for this case.
                super.onComplete()
              } else {
                super.onError(e)
              }
            }
          })
    }
  }

  /**
   * 更新优惠金额和余额显示
   */
  fun updateCouponMoney() {
    // Called only from request after both mCouponAmount and mUserInfo are set, which the !! relies
    // on.
    mCouponAmount!!.run {
      // A null discount shows the no-coupon text in black and hides the coupon icon. Any other
      // value shows the discount as a red negative amount.
      if (discountAmount != null) {
        requireView().findViewById<TextView>(R.id.bounty_order_coupon).text =
            "-¥" + discountAmount
        requireView().findViewById<TextView>(R.id.bounty_order_coupon).setTextColor(
            resources.getColor(R.color.custom_red)
        )
        requireView().findViewById<ImageView>(R.id.bounty_order_coupon_image).visibility =
            View.VISIBLE
      } else {
        requireView().findViewById<TextView>(R.id.bounty_order_coupon).text =
            "无可用"
        requireView().findViewById<TextView>(R.id.bounty_order_coupon).setTextColor(
            resources.getColor(R.color.custom_black)
        )
        requireView().findViewById<ImageView>(R.id.bounty_order_coupon_image).visibility =
            View.GONE
      }
      // Shows the balance after passing it through removeZero.
      requireView().findViewById<TextView>(R.id.proto_order_money_total).text =
          "¥" + mUserInfo?.money?.toString()?.removeZero()
    }
  }

  companion object {
    /**
     * The detail is stored with bundleOf, so it has to be Serializable to be read back through
     * getSerializable in onCreate.
     */
    fun newInstance(detail: LuckDetail, count: Int): MoLiBuyDialog1 =
        MoLiBuyDialog1().also {
          it.arguments = bundleOf("KEY_ATTACH" to detail, "KEY_OTHER" to count)
        }
  }
}
