/*
 * Frameless dialog fragment listing the discount entries of a CouponAmount. newInstance stores the
 * object in the arguments under KEY_OBJECT, onCreate reads it back and dismisses when it is
 * absent, and onViewCreated wires the close button and binds a ReduceDetailAdapter over its
 * discountInfo.
 */
package com.dralania.mokeng.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.CouponAmount

/**
 * 优惠详情
 */
class ReduceDetailDialog : DialogFragment() {

    private var couponAmount: CouponAmount? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AlertDialogStyle)
        // A null couponAmount given to newInstance also arrives here as null and leads to
        // dismissal.
        couponAmount = arguments?.getSerializable("KEY_OBJECT") as CouponAmount?
        if (couponAmount == null) {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.widget_dialog_reduce_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FontTextView>(R.id.reduce_detail_close).setOnClickListener { dismiss() }

        // Skipped when couponAmount is null, which leaves the list with neither a layout manager
        // nor an adapter.
        couponAmount?.run {
            requireView().findViewById<MaxHeightRecyclerView>(R.id.reduce_detail_list).apply {
                layoutManager = LinearLayoutManager(this@ReduceDetailDialog.context)
            }
            ReduceDetailAdapter(discountInfo).bindToRecyclerView(requireView().findViewById(R.id.reduce_detail_list))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(couponAmount: CouponAmount?): ReduceDetailDialog {
            return ReduceDetailDialog().apply {
                arguments = bundleOf("KEY_OBJECT" to couponAmount)
            }
        }
    }
}
