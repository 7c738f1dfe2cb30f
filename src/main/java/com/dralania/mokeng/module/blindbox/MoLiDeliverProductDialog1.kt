/*
 * Shows a list of OrderDetail.BlindBox entries in a fixed-height bottom sheet, using the same
 * layout and "KEY_LIST" argument as the cabinet variant but binding through
 * DeliverProductAdapter1. newInstance stores the list in the arguments. onCreate restores it into
 * mList and dismisses the sheet when it is missing or empty. onViewCreated sets up the header,
 * with a tap-to-close area and an item count, and attaches the adapter to the RecyclerView.
 */
package com.dralania.mokeng.module.blindbox

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.module.blindbox.adapter.DeliverProductAdapter1

class MoLiDeliverProductDialog1 : BottomSheetDialogFragment() {

    /**
     * Holds the list restored from the arguments; every view step below reads it.
     */
    private var mList: MutableList<OrderDetail.BlindBox>? = null
    private var mAdapter: DeliverProductAdapter1? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FixHeightBottomSheetDialog(requireContext(), com.dralania.mokeng.R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The element type is not checked by this cast; the list is taken as OrderDetail.BlindBox
        // on trust of what newInstance stored.
        mList = arguments?.getSerializable("KEY_LIST") as MutableList<OrderDetail.BlindBox>?
        if (mList.isNullOrEmpty()) {
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.moli_deliver_product_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.header_left).setOnClickListener { dismiss() }
        // With three entries the label reads 共3件; if mList is null the count shown is 0.
        requireView().findViewById<TextView>(R.id.header_right).text = "共${mList?.size ?: 0}件"
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
        }
        // mList must be non-null here or this assertion throws, so the list has to arrive through
        // newInstance.
        mAdapter = DeliverProductAdapter1(mList!!)
        mAdapter?.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView))
    }

    companion object {
        fun newInstance(orderList: List<OrderDetail.BlindBox>): MoLiDeliverProductDialog1 {
            val fragment = MoLiDeliverProductDialog1()
            // The list is stored as a Serializable in the Bundle, which lets it be restored when
            // the fragment is recreated.
            fragment.arguments = bundleOf("KEY_LIST" to orderList)
            return fragment
        }
    }
}
