/*
 * Shows a product's three-step reservation timeline, with steps for presell, shipment and
 * supplement, and styles the steps by product state. The host passes data in through setData,
 * which keeps the ProductDetail and its product and then calls updateUI. updateUI fills each
 * step's date and description from the product's reserveProcess list. It then sets text size,
 * colour and enabled state for each step from product.state. The layout must already be inflated
 * when setData is called, because updateUI writes straight to the synthetic view references. The
 * book button opens an explanation dialog and does not depend on the data.
 */
package com.dralania.mokeng.module.product.part

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.OnClick
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.entity.Product
import com.dralania.mokeng.app.data.entity.ProductDetail
import com.dralania.mokeng.app.data.entity.ReserveProcess
import com.dralania.mokeng.app.utils.TimeUtils
import com.dralania.mokeng.widget.BookExplainDialog
import kotlinx.android.synthetic.main.product_detail_part_process.*

class PDPartProcessFragment : MySupportFragment<IPresenter>() {

    // Holds the last ProductDetail accepted by setData and stays null until the first accepted
    // call; only product is read afterwards.
    private var productDetail: ProductDetail? = null
    // Taken from the detail's product in setData; updateUI dereferences it with !!, so updateUI
    // must only run after this is set, which setData guarantees.
    private var product: Product? = null

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false, so container only supplies layout params and the fragment
        // machinery attaches the returned view.
        return inflater.inflate(R.layout.product_detail_part_process, container, false)
    }

    // Left empty because the content arrives later through setData, not at creation.
    override fun initData(savedInstanceState: Bundle?) {

    }

    // Input that is not a ProductDetail, including null, is ignored and leaves the current UI as
    // it was; every accepted call replaces both fields and redraws everything.
    override fun setData(data: Any?) {
        if (data !is ProductDetail) return
        productDetail = data
        product = data.product
        updateUI()
    }

    private fun updateUI() {
        // Entries 0, 1 and 2 are read without a size check, so the list needs at least three
        // items, in presell, shipment, supplement order; a shorter list throws
        // IndexOutOfBoundsException.
        val reserveProcess: List<ReserveProcess> = product!!.reserveProcess

        // The date is parsed with the full date-time pattern, and on success it is re-rendered as
        // year, month and day only, dropping the time; when parsing gives null the raw string is
        // shown unchanged. The parse runs once for the check and again for the formatting.
        product_detail_new_proto_presell_left.text =
            if (TimeUtils.string2Date(reserveProcess[0].date, "yyyy-MM-dd HH:mm:ss") != null) {
                TimeUtils.date2String(
                    TimeUtils.string2Date(reserveProcess[0].date, "yyyy-MM-dd HH:mm:ss"),
                    "yyyy年MM月dd日"
                )
            } else {
                reserveProcess[0].date
            }
        // The describe text fills the right column of the step, beside its date.
        product_detail_new_proto_presell_right.text = reserveProcess[0].describe

        // Same parse-or-raw rule as the presell date, applied to the second entry.
        product_detail_new_proto_shipment_left.text =
            if (TimeUtils.string2Date(reserveProcess[1].date, "yyyy-MM-dd HH:mm:ss") != null) {
                TimeUtils.date2String(
                    TimeUtils.string2Date(reserveProcess[1].date, "yyyy-MM-dd HH:mm:ss"),
                    "yyyy年MM月dd日"
                )
            } else {
                reserveProcess[1].date
            }
        // The second entry's describe text fills the shipment row's right column.
        product_detail_new_proto_shipment_right.text = reserveProcess[1].describe

        // Same parse-or-raw rule, applied to the third entry.
        product_detail_new_proto_supplement_left.text =
            if (TimeUtils.string2Date(reserveProcess[2].date, "yyyy-MM-dd HH:mm:ss") != null) {
                TimeUtils.date2String(
                    TimeUtils.string2Date(reserveProcess[2].date, "yyyy-MM-dd HH:mm:ss"),
                    "yyyy年MM月dd日"
                )
            } else {
                reserveProcess[2].date
            }
        // The third entry's describe text fills the supplement row's right column.
        product_detail_new_proto_supplement_right.text = reserveProcess[2].describe


        // Highlight and enable the process steps reached for the current product state
        when (product!!.state) {
            // State 0 reaches no step, so all six labels get the plain 12dip black style and all
            // three rows are disabled.
            0 -> {

                // Every branch restyles all six labels and all three rows, so a later setData with
                // a lower state fully overwrites the highlighting from an earlier call.
                product_detail_new_proto_presell_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                product_detail_new_proto_presell_left.setTextColor(resources.getColor(R.color.custom_black))
                product_detail_new_proto_presell_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                product_detail_new_proto_presell_right.setTextColor(resources.getColor(R.color.custom_black))

                product_detail_new_proto_shipment_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                product_detail_new_proto_shipment_left.setTextColor(resources.getColor(R.color.custom_black))
                product_detail_new_proto_shipment_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                product_detail_new_proto_shipment_right.setTextColor(resources.getColor(R.color.custom_black))

                product_detail_new_proto_supplement_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                product_detail_new_proto_supplement_left.setTextColor(resources.getColor(R.color.custom_black))
                product_detail_new_proto_supplement_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                product_detail_new_proto_supplement_right.setTextColor(resources.getColor(R.color.custom_black))

                // The enabled flag is set on the step rows themselves, separately from the styling
                // of the label text inside them.
                product_detail_new_proto_presell.isEnabled = false
                product_detail_new_proto_shipment.isEnabled = false
                product_detail_new_proto_supplement.isEnabled = false

            }
            // States 1 and 2 are handled identically: only the presell step is highlighted at
            // 14dip blue and enabled.
            1, 2 -> {


                product_detail_new_proto_presell_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                product_detail_new_proto_presell_left.setTextColor(resources.getColor(R.color.custom_blue))
                product_detail_new_proto_presell_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                product_detail_new_proto_presell_right.setTextColor(resources.getColor(R.color.custom_blue))

                product_detail_new_proto_shipment_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                product_detail_new_proto_shipment_left.setTextColor(resources.getColor(R.color.custom_black))
                product_detail_new_proto_shipment_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                product_detail_new_proto_shipment_right.setTextColor(resources.getColor(R.color.custom_black))

                product_detail_new_proto_supplement_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                product_detail_new_proto_supplement_left.setTextColor(resources.getColor(R.color.custom_black))
                product_detail_new_proto_supplement_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                product_detail_new_proto_supplement_right.setTextColor(resources.getColor(R.color.custom_black))

                product_detail_new_proto_presell.isEnabled = true
                product_detail_new_proto_shipment.isEnabled = false
                product_detail_new_proto_supplement.isEnabled = false

            }
            // State 3 highlights and enables presell and shipment, and leaves supplement plain and
            // disabled.
            3 -> {


                product_detail_new_proto_presell_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                product_detail_new_proto_presell_left.setTextColor(resources.getColor(R.color.custom_blue))
                product_detail_new_proto_presell_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                product_detail_new_proto_presell_right.setTextColor(resources.getColor(R.color.custom_blue))

                product_detail_new_proto_shipment_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                product_detail_new_proto_shipment_left.setTextColor(resources.getColor(R.color.custom_blue))
                product_detail_new_proto_shipment_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                product_detail_new_proto_shipment_right.setTextColor(resources.getColor(R.color.custom_blue))

                product_detail_new_proto_supplement_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                product_detail_new_proto_supplement_left.setTextColor(resources.getColor(R.color.custom_black))
                product_detail_new_proto_supplement_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                product_detail_new_proto_supplement_right.setTextColor(resources.getColor(R.color.custom_black))

                product_detail_new_proto_presell.isEnabled = true
                product_detail_new_proto_shipment.isEnabled = true
                product_detail_new_proto_supplement.isEnabled = false

            }
            else -> {


                // The else branch catches every other value, including negatives and anything
                // above 3, and highlights and enables all three steps.
                product_detail_new_proto_presell_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                product_detail_new_proto_presell_left.setTextColor(resources.getColor(R.color.custom_blue))
                product_detail_new_proto_presell_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                product_detail_new_proto_presell_right.setTextColor(resources.getColor(R.color.custom_blue))

                product_detail_new_proto_shipment_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                product_detail_new_proto_shipment_left.setTextColor(resources.getColor(R.color.custom_blue))
                product_detail_new_proto_shipment_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                product_detail_new_proto_shipment_right.setTextColor(resources.getColor(R.color.custom_blue))

                product_detail_new_proto_supplement_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                product_detail_new_proto_supplement_left.setTextColor(resources.getColor(R.color.custom_blue))
                product_detail_new_proto_supplement_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                product_detail_new_proto_supplement_right.setTextColor(resources.getColor(R.color.custom_blue))

                product_detail_new_proto_presell.isEnabled = true
                product_detail_new_proto_shipment.isEnabled = true
                product_detail_new_proto_supplement.isEnabled = true


            }
        }

    }

    // ButterKnife routes clicks on the book view to this method.
    @OnClick(R.id.product_detail_process_book)
    fun onClick() {
        // The dialog goes through childFragmentManager, so it belongs to this fragment; each click
        // builds a new instance under the same tag, with no check for one already shown.
        BookExplainDialog.newInstance().show(childFragmentManager, "Studio_Agent_Info")
    }

}
