/*
 * Renders the money, remark, reminder-phone and action-button part of an order detail screen from
 * an OrderDetail, and handles the taps in that part. A host passes the order to setData, which
 * caches its type and state in fields and calls updateUI. updateUI picks one of three layout
 * groups by orderType and hands orderType 10 to updateBook, which switches on orderState. onClick
 * reads the same cached fields to choose a route, popup, toast or remind-phone update request, and
 * showOverTime can later lock the editable fields. Every renderer reaches views through findView,
 * so the fragment's view must already exist.
 */
package com.dralania.mokeng.module.buy.part

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.OnClick

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.data.entity.newversion.DepositInfo
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.buy.OrderAfterSaleDialog
import com.dralania.mokeng.widget.smartpopup.SmartPopupWindow

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.Locale

/**
 * Holds no presenter logic: the generic IPresenter argument is only there to satisfy the base
 * class, and all data arrives through setData.
 */
class ODPartOrderFragment : MySupportFragment<IPresenter>() {
    /**
     * Stays null until setData receives an OrderDetail. The renderers dereference it with !!, so
     * they are reached only through setData. Some onClick branches return early while it is null.
     */
    private var orderDetail: OrderDetail? = null
    /**
     * Copied from orderDetail in setData. updateUI chooses the visible layout group by this value,
     * and onClick uses it to decide what the action button does.
     */
    private var orderType: Int = 0
    /**
     * Copied from orderDetail in setData. It drives the per-state branches in updateUI, updateBook
     * and onClick.
     */
    private var orderState: Int = 0

    /**
     * Looks up a child of the fragment's root view, and the call site's type argument selects the
     * view type. view!! throws if this runs before the view is created or after it is destroyed,
     * and that includes the public showOverTime.
     */
    private fun <T : View> findView(id: Int): T = view!!.findViewById(id)

    /**
     * Inflates without attaching, because the fragment framework adds the returned view to the
     * container itself. The container is passed only so that layout params resolve.
     */
    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.order_detail_part_order, container, false)
    }

    /**
     * Ignores null and any value that is not an OrderDetail, so a wrong payload leaves the current
     * screen as it is. Each valid call overwrites the cached order, type and state, then
     * re-renders everything. This lets a host push a refreshed order any number of times.
     */
    override fun setData(data: Any?) {
        if (data !is OrderDetail) return
        orderDetail = data
        orderType = orderDetail!!.orderType
        orderState = orderDetail!!.state
        updateUI()
    }

    /**
     * Renders the shared rows first, then shows exactly one of the spot, book or transfer groups.
     * Types 20, 40 and 50 get spot, 10 gets book and 30 gets transfer, and any other type hides
     * all three. It then fills the matching group. For orderType 10 that work goes to updateBook.
     */
    private fun updateUI() {
        // expressType 0 and 1 map to fixed strings. Any other value shows the fee, for example
        // expressMoney 12.5 gives "+¥12.50". The default locale may change the decimal separator.
        findView<TextView>(R.id.order_detail_order_express).text = when (orderDetail!!.expressType) {
            0 -> getString(R.string.free_postage)
            1 -> getString(R.string.cash_on_delivery)
            else -> String.format(Locale.getDefault(), "+¥%.2f", orderDetail!!.expressMoney)
        }

        // Hidden at the start of every render because setData may run again. Without this, an
        // action row shown for an earlier state would stay visible. Only the branches below that
        // want the row show it again.
        findView<LinearLayout>(R.id.order_detail_action_layout).visibility = View.GONE
        findView<LinearLayout>(R.id.order_detail_order_type_spot).visibility = if (orderType == 20 || orderType == 40 || orderType == 50) View.VISIBLE else View.GONE
        findView<LinearLayout>(R.id.order_detail_order_type_book).visibility = if (orderType == 10) View.VISIBLE else View.GONE
        findView<LinearLayout>(R.id.order_detail_order_type_transfer).visibility = if (orderType == 30) View.VISIBLE else View.GONE

        // The deposit row with its sell and renewal buttons appears only in state 142, whatever
        // the order type.
        findView<LinearLayout>(R.id.order_detail_deposit_layout).visibility = if (orderState == 142) View.VISIBLE else View.GONE
        // Selected when the listing is not in shelfState 0 or no time remains (surplusTime <= 0).
        // These are the same two conditions on which the deposit_sell handler in onClick jumps to
        // the listing or asks for renewal instead of starting a transfer.
        findView<TextView>(R.id.order_detail_deposit_sell).isSelected = (orderDetail!!.shelfState != 0 || orderDetail!!.surplusTime <= 0)

        // Types outside 10, 20, 30, 40 and 50 fall through with no money rows filled.
        when (orderType) {
            10 -> updateBook()
            20, 40, 50 -> {
                findView<RelativeLayout>(R.id.order_detail_order_express_layout).visibility = View.VISIBLE

                // The coupon text is always written, but its row shows only for a positive amount.
                // For example, couponMoney 5.0 gives "-¥5.00", and 0 hides the row. The balance
                // line below is formatted without the currency sign, so 3 becomes "-3.00".
                findView<RelativeLayout>(R.id.order_detail_spot_coupon_layout).visibility = if (orderDetail!!.couponMoney > 0) View.VISIBLE else View.GONE
                findView<TextView>(R.id.order_detail_spot_coupon).text = String.format(Locale.getDefault(), "-¥%.2f", orderDetail!!.couponMoney)
                findView<RelativeLayout>(R.id.order_detail_spot_balance_layout).visibility = if (orderDetail!!.balanceMoney > 0) View.VISIBLE else View.GONE
                findView<TextView>(R.id.order_detail_spot_balance).text = String.format(Locale.getDefault(), "-%.2f", orderDetail!!.balanceMoney)
                findView<TextView>(R.id.order_detail_spot_total_money).text = String.format(Locale.getDefault(), "%.2f", orderDetail!!.realOrderMoney)
                findView<TextView>(R.id.order_detail_spot_remark).text = orderDetail!!.remark
                // In state 101 the remark is editable. An empty remark shows a prompt, and a right
                // arrow plus a click listener open the edit page. setCompoundDrawables draws
                // nothing unless bounds are set, which is why the drawable gets its intrinsic size
                // first.
                if (orderState == 101) {
                    findView<TextView>(R.id.order_detail_spot_remark).text = if (TextUtils.isEmpty(orderDetail!!.remark)) getString(R.string.remark_to_seller) else orderDetail!!.remark
                    val drawable = mContext.resources.getDrawable(R.mipmap.ic_arrow_black)!!
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    findView<TextView>(R.id.order_detail_spot_remark).setCompoundDrawables(null, null, drawable, null)
                    findView<TextView>(R.id.order_detail_spot_remark).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // The result of the remark editor comes back to the host activity
                            // under RequestCode.Edit.
                            ARouter.getInstance().build("/PAGE/base/edit")
                                .withString("KEY_TYPE", "TYPE_MESSAGE")
                                .withString("KEY_NAME", if (TextUtils.isEmpty(orderDetail!!.remark)) "" else orderDetail!!.remark!!)
                                .navigation(activity, Constants.RequestCode.Edit)
                        }
                    })
                } else {
                    // Any other state shows a placeholder for an empty remark. It clears the arrow
                    // and the listener so that a 101 render from an earlier setData does not stay
                    // tappable.
                    findView<TextView>(R.id.order_detail_spot_remark).text = if (TextUtils.isEmpty(orderDetail!!.remark)) getString(R.string.empty) else orderDetail!!.remark
                    findView<TextView>(R.id.order_detail_spot_remark).setCompoundDrawables(null, null, null, null)
                    findView<TextView>(R.id.order_detail_spot_remark).setOnClickListener(null)
                }
                // Only orderType 20 in states 201 and 211 gets the refund button. The book-card
                // link is hidden here because it shares the action row and is otherwise set only
                // by updateBook. The first branch of the action-button handler in onClick matches
                // these same conditions.
                if (orderType == 20 && (orderState == 201 || orderState == 211)) {
                    findView<LinearLayout>(R.id.order_detail_action_layout).visibility = View.VISIBLE
                    findView<TextView>(R.id.order_detail_book_card).visibility = View.GONE
                    findView<TextView>(R.id.order_detail_action_button).text = getString(R.string.apply_refund)
                    findView<TextView>(R.id.order_detail_action_button).isEnabled = true
                }
            }
            // Transfer orders show no express row. The reminder phone can be edited only in state
            // 101. Otherwise the field loses focusability and its submit button is hidden.
            30 -> {
                findView<RelativeLayout>(R.id.order_detail_order_express_layout).visibility = View.GONE

                findView<TextView>(R.id.order_detail_transfer_coupon).text = String.format(Locale.getDefault(), "-¥%.2f", orderDetail!!.couponMoney)
                findView<RelativeLayout>(R.id.order_detail_transfer_coupon_layout).visibility = if (orderDetail!!.couponMoney > 0) View.VISIBLE else View.GONE
                findView<TextView>(R.id.order_detail_transfer_balance).text = String.format(Locale.getDefault(), "-%.2f", orderDetail!!.balanceMoney)
                findView<RelativeLayout>(R.id.order_detail_transfer_balance_layout).visibility = if (orderDetail!!.balanceMoney > 0) View.VISIBLE else View.GONE
                findView<TextView>(R.id.order_detail_transfer_money).text = String.format(Locale.getDefault(), "%.2f", orderDetail!!.realOrderMoney)
                findView<EditText>(R.id.order_detail_transfer_phone).setText(orderDetail!!.remindMobile)
                findView<EditText>(R.id.order_detail_transfer_phone).isFocusable = (orderState == 101)
                findView<TextView>(R.id.order_detail_transfer_phone_btn).visibility = if (orderState == 101) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Fills the book group for orderType 10. The express row is hidden first and then shown again
     * only in the 141/142/201, 211/301/311/312 and 903 branches. The four text rows are reused
     * across states with different labels and values, and any state not listed leaves them as the
     * layout or an earlier render set them.
     */
    private fun updateBook() {
        findView<RelativeLayout>(R.id.order_detail_order_express_layout).visibility = View.GONE

        findView<TextView>(R.id.order_detail_order_coupon).text = String.format(Locale.getDefault(), "-¥%.2f", orderDetail!!.couponMoney)
        findView<RelativeLayout>(R.id.order_detail_order_coupon_layout).visibility = if (orderDetail!!.couponMoney > 0) View.VISIBLE else View.GONE
        findView<TextView>(R.id.order_detail_order_balance).text = String.format(Locale.getDefault(), "-%.2f", orderDetail!!.balanceMoney)
        findView<RelativeLayout>(R.id.order_detail_order_balance_layout).visibility = if (orderDetail!!.balanceMoney > 0) View.VISIBLE else View.GONE
        // The transfer-reserve row needs a non-null, positive amount. Its text falls back to 0.00,
        // so a null amount still formats as "¥0.00", only behind a hidden row.
        findView<RelativeLayout>(R.id.order_detail_book_trans_layout).visibility = if (orderDetail!!.transReserveMoney != null && orderDetail!!.transReserveMoney!! > 0) View.VISIBLE else View.GONE
        findView<TextView>(R.id.order_detail_book_trans_value).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.transReserveMoney ?: 0.00)

        when (orderState) {
            // Shows all four rows read-only: deposit, supplement, the total actually paid and the
            // remark. Rows 3 and 4 are relabeled explicitly because other branches reuse them for
            // the balance and the reminder phone.
            141, 142, 201 -> {
                findView<RelativeLayout>(R.id.order_detail_book_text1_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text2_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text3_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text4_layout).visibility = View.VISIBLE

                findView<TextView>(R.id.order_detail_book_text1_value).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.reserveMoney)
                findView<TextView>(R.id.order_detail_book_text2_value).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.supplementMoney)
                findView<TextView>(R.id.order_detail_book_text3).text = getString(R.string.total_actually_paid)
                findView<TextView>(R.id.order_detail_book_text3_value).text = String.format(Locale.getDefault(), "%.2f", orderDetail!!.realOrderMoney)
                findView<TextView>(R.id.order_detail_book_text4).text = getString(R.string.remark)
                findView<EditText>(R.id.order_detail_book_text4_value).setText(orderDetail!!.remark)

                // Turning off focusability stops keyboard input, so the remark shown in row 4
                // cannot be edited in these states.
                findView<EditText>(R.id.order_detail_book_text4_value).isFocusable = false
                findView<TextView>(R.id.order_detail_book_text4_button).visibility = View.GONE

                findView<RelativeLayout>(R.id.order_detail_order_express_layout).visibility = View.VISIBLE
            }
            // Row 1 is hidden, and row 3 shows reserveMoney under whatever label it already has.
            // Row 4 holds the reminder phone, and its submit button is shown. Focusability is not
            // set in this branch.
            101 -> {
                findView<RelativeLayout>(R.id.order_detail_book_text1_layout).visibility = View.GONE
                findView<RelativeLayout>(R.id.order_detail_book_text2_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text3_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text4_layout).visibility = View.VISIBLE

                findView<TextView>(R.id.order_detail_book_text2_value).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.supplementMoney)
                findView<TextView>(R.id.order_detail_book_text3_value).text = String.format(Locale.getDefault(), "%.2f", orderDetail!!.reserveMoney)
                findView<EditText>(R.id.order_detail_book_text4_value).setText(orderDetail!!.remindMobile)
                // This button triggers the remind-phone update in onClick, which reads row 4's
                // current text.
                findView<TextView>(R.id.order_detail_book_text4_button).visibility = View.VISIBLE
            }
            // The action button offers a transfer and stays enabled. Row 3 becomes the balance
            // still to pay, showing supplementMoney after a full-width colon. The reminder phone
            // can be changed through the row 4 button.
            111 -> {
                findView<LinearLayout>(R.id.order_detail_action_layout).visibility = View.VISIBLE
                findView<TextView>(R.id.order_detail_action_button).text = getString(R.string.trans_order)
                findView<TextView>(R.id.order_detail_action_button).isEnabled = true

                findView<RelativeLayout>(R.id.order_detail_book_text1_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text2_layout).visibility = View.GONE
                findView<RelativeLayout>(R.id.order_detail_book_text3_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text4_layout).visibility = View.VISIBLE

                findView<TextView>(R.id.order_detail_book_text1_value).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.reserveMoney)
                findView<TextView>(R.id.order_detail_book_text3).text = "${getString(R.string.balance_to_be_paid)}："
                findView<TextView>(R.id.order_detail_book_text3_value).text = String.format(Locale.getDefault(), "%.2f", orderDetail!!.supplementMoney)
                findView<EditText>(R.id.order_detail_book_text4_value).setText(orderDetail!!.remindMobile)
                findView<TextView>(R.id.order_detail_book_text4_button).visibility = View.VISIBLE
            }
            // The rows match state 111. The action button is marked selected with a
            // cannot-transfer text, and tapping it opens the explanatory popup in onClick instead
            // of a transfer.
            112 -> {
                findView<LinearLayout>(R.id.order_detail_action_layout).visibility = View.VISIBLE
                findView<TextView>(R.id.order_detail_action_button).text = getString(R.string.can_not_transfer)
                findView<TextView>(R.id.order_detail_action_button).isSelected = true

                findView<RelativeLayout>(R.id.order_detail_book_text1_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text2_layout).visibility = View.GONE
                findView<RelativeLayout>(R.id.order_detail_book_text3_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text4_layout).visibility = View.VISIBLE

                findView<TextView>(R.id.order_detail_book_text1_value).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.reserveMoney)
                findView<TextView>(R.id.order_detail_book_text3).text = "${getString(R.string.balance_to_be_paid)}："
                findView<TextView>(R.id.order_detail_book_text3_value).text = String.format(Locale.getDefault(), "%.2f", orderDetail!!.supplementMoney)
                findView<EditText>(R.id.order_detail_book_text4_value).setText(orderDetail!!.remindMobile)
                findView<TextView>(R.id.order_detail_book_text4_button).visibility = View.VISIBLE
            }
            // Same action and rows as 111, except that the reminder phone is read-only and its
            // submit button is hidden.
            121 -> {
                findView<LinearLayout>(R.id.order_detail_action_layout).visibility = View.VISIBLE
                findView<TextView>(R.id.order_detail_action_button).text = getString(R.string.trans_order)
                findView<TextView>(R.id.order_detail_action_button).isEnabled = true

                findView<RelativeLayout>(R.id.order_detail_book_text1_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text2_layout).visibility = View.GONE
                findView<RelativeLayout>(R.id.order_detail_book_text3_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text4_layout).visibility = View.VISIBLE

                findView<TextView>(R.id.order_detail_book_text1_value).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.reserveMoney)
                findView<TextView>(R.id.order_detail_book_text3).text = "${getString(R.string.balance_to_be_paid)}："
                findView<TextView>(R.id.order_detail_book_text3_value).text = String.format(Locale.getDefault(), "%.2f", orderDetail!!.supplementMoney)
                findView<EditText>(R.id.order_detail_book_text4_value).setText(orderDetail!!.remindMobile)
                findView<EditText>(R.id.order_detail_book_text4_value).isFocusable = false
                findView<TextView>(R.id.order_detail_book_text4_button).visibility = View.GONE
            }
            // Same rows as 112, with the reminder phone made read-only and its submit button
            // hidden.
            122 -> {
                findView<LinearLayout>(R.id.order_detail_action_layout).visibility = View.VISIBLE
                findView<TextView>(R.id.order_detail_action_button).text = getString(R.string.can_not_transfer)
                findView<TextView>(R.id.order_detail_action_button).isSelected = true

                findView<RelativeLayout>(R.id.order_detail_book_text1_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text2_layout).visibility = View.GONE
                findView<RelativeLayout>(R.id.order_detail_book_text3_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text4_layout).visibility = View.VISIBLE

                findView<TextView>(R.id.order_detail_book_text1_value).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.reserveMoney)
                findView<TextView>(R.id.order_detail_book_text3).text = "${getString(R.string.balance_to_be_paid)}："
                findView<TextView>(R.id.order_detail_book_text3_value).text = String.format(Locale.getDefault(), "%.2f", orderDetail!!.supplementMoney)
                findView<EditText>(R.id.order_detail_book_text4_value).setText(orderDetail!!.remindMobile)
                findView<EditText>(R.id.order_detail_book_text4_value).isFocusable = false
                findView<TextView>(R.id.order_detail_book_text4_button).visibility = View.GONE
            }
            // Shows the transferring text on an enabled button. In onClick, state 123 routes to a
            // page keyed by the order's protoId and cover picture.
            123 -> {
                findView<LinearLayout>(R.id.order_detail_action_layout).visibility = View.VISIBLE
                findView<TextView>(R.id.order_detail_action_button).text = getString(R.string.order_transfering)
                findView<TextView>(R.id.order_detail_action_button).isEnabled = true

                findView<RelativeLayout>(R.id.order_detail_book_text1_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text2_layout).visibility = View.GONE
                findView<RelativeLayout>(R.id.order_detail_book_text3_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text4_layout).visibility = View.VISIBLE

                findView<TextView>(R.id.order_detail_book_text1_value).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.reserveMoney)
                findView<TextView>(R.id.order_detail_book_text3).text = "${getString(R.string.balance_to_be_paid)}："
                findView<TextView>(R.id.order_detail_book_text3_value).text = String.format(Locale.getDefault(), "%.2f", orderDetail!!.supplementMoney)
                findView<EditText>(R.id.order_detail_book_text4_value).setText(orderDetail!!.remindMobile)
                findView<EditText>(R.id.order_detail_book_text4_value).isFocusable = false
                findView<TextView>(R.id.order_detail_book_text4_button).visibility = View.GONE
            }
            // The action row follows afterSaleState. 10 shows the apply text. 11 and 20 show their
            // text greyed out but still tappable (onClick shows the reason or the progress), 21
            // with the button disabled. 0 hides the row. Any other value leaves the row hidden by
            // updateUI.
            211, 301, 311, 312 -> {
                when (orderDetail!!.afterSaleState) {
                    10 -> {
                        findView<LinearLayout>(R.id.order_detail_action_layout).visibility = View.VISIBLE
                        findView<TextView>(R.id.order_detail_action_button).text = getString(R.string.apply_for_after_sales)
                    }
                    11 -> {
                        findView<LinearLayout>(R.id.order_detail_action_layout).visibility = View.VISIBLE
                        findView<TextView>(R.id.order_detail_action_button).text = getString(R.string.apply_for_after_sales)
                        findView<TextView>(R.id.order_detail_action_button).isSelected = true
                    }
                    20 -> {
                        findView<LinearLayout>(R.id.order_detail_action_layout).visibility = View.VISIBLE
                        findView<TextView>(R.id.order_detail_action_button).text = getString(R.string.after_sales_processing)
                        findView<TextView>(R.id.order_detail_action_button).isSelected = true
                    }
                    21 -> {
                        findView<LinearLayout>(R.id.order_detail_action_layout).visibility = View.VISIBLE
                        findView<TextView>(R.id.order_detail_action_button).text = getString(R.string.after_sales_completion)
                        findView<TextView>(R.id.order_detail_action_button).isEnabled = false
                    }
                    0 -> {
                        findView<LinearLayout>(R.id.order_detail_action_layout).visibility = View.GONE
                    }
                }

                // After the action row is set, all four rows show the same read-only summary as
                // states 141, 142 and 201, together with the express row.
                findView<RelativeLayout>(R.id.order_detail_book_text1_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text2_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text3_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text4_layout).visibility = View.VISIBLE

                findView<TextView>(R.id.order_detail_book_text1_value).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.reserveMoney)
                findView<TextView>(R.id.order_detail_book_text2_value).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.supplementMoney)
                findView<TextView>(R.id.order_detail_book_text3).text = getString(R.string.total_actually_paid)
                findView<TextView>(R.id.order_detail_book_text3_value).text = String.format(Locale.getDefault(), "%.2f", orderDetail!!.realOrderMoney)
                findView<TextView>(R.id.order_detail_book_text4).text = getString(R.string.remark)
                findView<EditText>(R.id.order_detail_book_text4_value).setText(orderDetail!!.remark)

                findView<EditText>(R.id.order_detail_book_text4_value).isFocusable = false
                findView<TextView>(R.id.order_detail_book_text4_button).visibility = View.GONE

                findView<RelativeLayout>(R.id.order_detail_order_express_layout).visibility = View.VISIBLE
            }
            // Uses the state 101 row layout with a read-only phone: row 1 is hidden, row 2 shows
            // supplement and row 3 shows reserveMoney.
            901, 902 -> {
                findView<RelativeLayout>(R.id.order_detail_book_text1_layout).visibility = View.GONE
                findView<RelativeLayout>(R.id.order_detail_book_text2_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text3_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text4_layout).visibility = View.VISIBLE

                findView<TextView>(R.id.order_detail_book_text2_value).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.supplementMoney)
                findView<TextView>(R.id.order_detail_book_text3_value).text = String.format(Locale.getDefault(), "%.2f", orderDetail!!.reserveMoney)
                findView<EditText>(R.id.order_detail_book_text4_value).setText(orderDetail!!.remindMobile)

                findView<EditText>(R.id.order_detail_book_text4_value).isFocusable = false
                findView<TextView>(R.id.order_detail_book_text4_button).visibility = View.GONE
            }
            // Uses the row layout of states 121 through 123 (deposit, balance to pay, read-only
            // phone) and also shows the express row.
            903 -> {
                findView<RelativeLayout>(R.id.order_detail_book_text1_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text2_layout).visibility = View.GONE
                findView<RelativeLayout>(R.id.order_detail_book_text3_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text4_layout).visibility = View.VISIBLE

                findView<TextView>(R.id.order_detail_book_text1_value).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.reserveMoney)
                findView<TextView>(R.id.order_detail_book_text3).text = "${getString(R.string.balance_to_be_paid)}："
                findView<TextView>(R.id.order_detail_book_text3_value).text = String.format(Locale.getDefault(), "%.2f", orderDetail!!.supplementMoney)
                findView<EditText>(R.id.order_detail_book_text4_value).setText(orderDetail!!.remindMobile)

                findView<EditText>(R.id.order_detail_book_text4_value).isFocusable = false
                findView<TextView>(R.id.order_detail_book_text4_button).visibility = View.GONE

                findView<RelativeLayout>(R.id.order_detail_order_express_layout).visibility = View.VISIBLE
            }
            // Relabels row 1 as the deposit and hides row 3, so only the deposit, the supplement
            // and the read-only phone remain.
            905 -> {
                findView<RelativeLayout>(R.id.order_detail_book_text1_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text2_layout).visibility = View.VISIBLE
                findView<RelativeLayout>(R.id.order_detail_book_text3_layout).visibility = View.GONE
                findView<RelativeLayout>(R.id.order_detail_book_text4_layout).visibility = View.VISIBLE

                findView<TextView>(R.id.order_detail_book_text1).text = "${getString(R.string.deposit)}："

                findView<TextView>(R.id.order_detail_book_text1_value).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.reserveMoney)
                findView<TextView>(R.id.order_detail_book_text2_value).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.supplementMoney)
                findView<EditText>(R.id.order_detail_book_text4_value).setText(orderDetail!!.remindMobile)

                findView<EditText>(R.id.order_detail_book_text4_value).isFocusable = false
                findView<TextView>(R.id.order_detail_book_text4_button).visibility = View.GONE
            }
        }

        // Runs after the state switch for every orderType 10 render. The book-card link therefore
        // depends only on canReserveCard being 1, whatever the state.
        findView<TextView>(R.id.order_detail_book_card).visibility = if (orderDetail!!.canReserveCard == 1) View.VISIBLE else View.GONE
    }

    /**
     * Locks both reminder-phone fields and the remark link, and leaves every other view unchanged.
     * Calling setData afterwards re-renders and can undo this: state 101 sets the remark listener
     * and arrow again, and for orderType 30 it makes the phone field focusable again.
     */
    fun showOverTime() {
        findView<EditText>(R.id.order_detail_book_text4_value).isFocusable = false
        findView<EditText>(R.id.order_detail_transfer_phone).isFocusable = false

        findView<TextView>(R.id.order_detail_book_text4_button).visibility = View.GONE
        findView<TextView>(R.id.order_detail_transfer_phone_btn).visibility = View.GONE

        findView<TextView>(R.id.order_detail_spot_remark).setOnClickListener(null)
        findView<TextView>(R.id.order_detail_spot_remark).setCompoundDrawables(null, null, null, null)
    }

    /**
     * Empty, because nothing is loaded here. The fragment shows content only once a host calls
     * setData.
     */
    override fun initData(savedInstanceState: Bundle?) {
    }

    /**
     * ButterKnife binds all six ids to this one handler, which dispatches on the tapped view's id.
     */
    @OnClick(R.id.order_detail_book_card, R.id.order_detail_deposit_sell,R.id.order_detail_deposit_renewal, R.id.order_detail_action_button, R.id.order_detail_book_text4_button, R.id.order_detail_transfer_phone_btn)
    fun onClick(view: View) {
        when (view.id) {
            // Opens the reserve-card page with the cached order as a serializable extra. The login
            // callback handles navigation that needs a signed-in user.
            R.id.order_detail_book_card -> {
                ARouter.getInstance().build("/PAGE/product/book/card")
                    .withSerializable("KEY_OBJECT", orderDetail)
                    .navigation(activity, LoginNavigationCallbackImpl())
            }
            // 修改提醒手机号
            R.id.order_detail_book_text4_button -> {
                // Bails out before setData has run, because the branch dereferences the cached
                // order below.
                orderDetail ?: return
                // Trims every character up to and including a space from both ends, so " 123 "
                // becomes "123" before it is compared.
                val phone = findView<EditText>(R.id.order_detail_book_text4_value).text.toString().trim { it <= ' ' }
                if (orderDetail!!.remindMobile == phone) {
                    showToast(this, R.string.pls_edit_phone_number)
                    return
                }
                if (orderDetail!!.remindMobile != phone) {
                    if (TextUtils.isEmpty(phone)) {
                        showToast(this, R.string.fill_in_phone_number)
                        return
                    }
                    // The request body names this single order under orderIds and carries the new
                    // number under remindMobile.
                    val map = HashMap<String, Any>()
                    map.put("orderIds", orderDetail!!.id)
                    map.put("remindMobile", phone)
                    // The request runs on the io scheduler and its result is delivered on the main
                    // thread. map discards the response body, so the subscriber learns only that
                    // the call succeeded. The lifecycle binding ends the stream with the fragment,
                    // and errors go to ProgressSubscriber along with errorHandler.
                    repositoryManager.obtainRetrofitService(OrderService::class.java)
                        .orderUpdate(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { true }
                        .compose(RxLifecycleUtils.bindToLifecycle(this))
                        .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                            override fun onNext(aBoolean: Boolean) {
                                super.onNext(aBoolean)
                                // Writing the number back means a second tap with the same text
                                // hits the unchanged check and sends no request.
                                orderDetail!!.remindMobile = phone
                                showToast(this@ODPartOrderFragment, R.string.update_success)
                                findView<EditText>(R.id.order_detail_book_text4_value).clearFocus()
                            }
                        })
                }
            }
            // 转卖
            R.id.order_detail_deposit_sell -> {
                // Needs remaining time (surplusTime > 0) and otherwise asks the user to renew. A
                // listing not in shelfState 0 jumps to its product when transProId is set. In
                // shelfState 0, exprIsPay 1 opens the transfer page, and any other value opens the
                // express-fee payment page first.
                orderDetail?.let {
                    if (it.surplusTime > 0) {
                        if (it.shelfState != 0) {
                            it.transProId?.let { id ->
                                PageUtils.productJumpCheck(activity,id)
                            }
                        } else {
                            if (it.exprIsPay == 1)
                                ARouter.getInstance().build("/PAGE/product/new/transfer")
                                    .withObject(
                                        "KEY_OTHER", DepositInfo(
                                            orderId = it.id,
                                            orderCode = it.orderCode,
                                            name = it.pName ?: "",
                                            skuProperties = it.skuProperties,
                                            picture = it.coverPic,
                                            originPrice = it.orderMoney,
                                            transRate = it.transRate
                                        )
                                    ).navigation(activity, LoginNavigationCallbackImpl())
                            else ARouter.getInstance().build("/PAGE/order/pay/express/money")
                                .withSerializable("KEY_OBJECT", it).navigation(activity, LoginNavigationCallbackImpl())
                        }
                    } else {
                        showToast(this, R.string.renew_first)
                    }
                }
            }
            R.id.order_detail_deposit_renewal -> {
                // Opens the renewal page with the cached order, and does nothing before setData
                // has run.
                orderDetail?.let {
                    ARouter.getInstance().build("/PAGE/order/deposit/renewal")
                        .withSerializable("KEY_OBJECT", it).navigation(activity, LoginNavigationCallbackImpl())
                }
            }
            // 修改提醒手机号
            R.id.order_detail_transfer_phone_btn -> {
                // Same flow as the row 4 submit above, but it reads and clears focus on the
                // transfer group's phone field.
                orderDetail ?: return
                val phone = findView<EditText>(R.id.order_detail_transfer_phone).text.toString().trim { it <= ' ' }
                if (orderDetail!!.remindMobile == phone) {
                    showToast(this, R.string.pls_edit_phone_number)
                    return
                }
                if (orderDetail!!.remindMobile != phone) {
                    if (TextUtils.isEmpty(phone)) {
                        showToast(this, R.string.fill_in_phone_number)
                        return
                    }
                    val map = HashMap<String, Any>()
                    map.put("orderIds", orderDetail!!.id)
                    map.put("remindMobile", phone)
                    repositoryManager.obtainRetrofitService(OrderService::class.java)
                        .orderUpdate(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { true }
                        .compose(RxLifecycleUtils.bindToLifecycle(this))
                        .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                            override fun onNext(aBoolean: Boolean) {
                                super.onNext(aBoolean)
                                orderDetail!!.remindMobile = phone
                                showToast(this@ODPartOrderFragment, R.string.update_success)
                                findView<EditText>(R.id.order_detail_transfer_phone).clearFocus()
                            }
                        })
                }
            }
            // The checks run in order and each matching branch returns, so a tap triggers at most
            // one action. Each case mirrors a state in which updateUI or updateBook made this
            // button visible. Combinations with no match do nothing.
            R.id.order_detail_action_button -> {
                orderDetail ?: return
                if (orderType == 20 && (orderState == 201 || orderState == 211)) {
                    ARouter.getInstance().build("/PAGE/order/refund")
                        .withSerializable("KEY_OBJECT", orderDetail)
                        .navigation(activity, LoginNavigationCallbackImpl())
                    return
                }
                if (orderType == 10 && (orderState == 112 || orderState == 122)) {
                    // The tip popup is inflated fresh on each tap and closes on an outside touch.
                    // activity!! throws if the fragment is detached when the tap arrives.
                    val contentView = ArmsUtils.inflate(activity, R.layout.widget_layout_popup_tips)
                    contentView.findViewById<TextView>(R.id.tv_tag).setText(R.string.cannot_transfer_in_this_state)
                    activity!!.let {
                        SmartPopupWindow.Builder
                            .build(it, contentView)
                            .setOutsideTouchDismiss(true)
                            .createPopupWindow()
                            .showAtAnchorView(view, 2, 4)
                    }
                    return
                }
                if (orderType == 10 && (orderState == 111 || orderState == 121)) {
                    // An order whose reserve card has been delivered (reserveCard 1) cannot be
                    // transferred and gets a toast. Any other value opens the transfer page with
                    // the whole order.
                    if (orderDetail!!.reserveCard == 1) {
                        showToast(this, R.string.book_card_deliveryed_order_cannot_trans)
                    } else {
                        ARouter.getInstance().build("/PAGE/product/new/transfer")
                            .withObject("KEY_OBJECT", orderDetail)
                            .navigation(activity, LoginNavigationCallbackImpl())
                    }
                    return
                }
                // The action depends on the after-sale state. 10 opens the after-sale page, 11
                // shows the server's reason text, and 20 shows the progress dialog. Other values
                // do nothing. These are the same states for which updateBook shows the
                // after-sale row.
                if (orderType == 10 && (orderState == 211 || orderState == 301 || orderState == 311 || orderState == 312)) {
                    when (orderDetail!!.afterSaleState) {
                        10 -> ARouter.getInstance().build("/PAGE/order/after/sale")
                            .withSerializable("KEY_OBJECT", orderDetail)
                            .navigation(activity, LoginNavigationCallbackImpl())
                        11 -> showToast(this, orderDetail!!.unableAfterSaleText)
                        // fragmentManager!! requires the fragment to still be attached when the
                        // dialog is shown.
                        20 -> OrderAfterSaleDialog.newInstance(orderDetail!!.id).show(fragmentManager!!, "Order_AfterSale")
                    }
                    return
                }
                // The lookup uses protoId and coverPic from the order, and KEY_POSITION is fixed
                // at 2.
                if (orderType == 10 && orderState == 123) {
                    orderDetail?.let {
                        ARouter.getInstance().build("/PAGE/prssoduct/operate").withString("KEY_ID", it.protoId).withInt("KEY_POSITION", 2).withString("KEY_URL", it.coverPic).navigation(activity, LoginNavigationCallbackImpl())
                    }
                }

            }
        }
    }
}
