/*
 * Shows a list of BlindBoxCabinet items in a fixed-height bottom sheet, with a header that gives
 * the item count and closes the sheet on tap. newInstance puts the list into the fragment
 * arguments under "KEY_LIST". onCreate reads it back into mList before any view exists.
 * onViewCreated then builds the header and binds a DeliverProductAdapter over that same list. The
 * arguments must be set before the fragment is created, since every later step depends on mList.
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
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.module.blindbox.adapter.DeliverProductAdapter

class MoLiDeliverProductDialog : BottomSheetDialogFragment() {

    /**
     * Filled only in onCreate from the arguments; null or empty here makes onCreate dismiss the
     * sheet.
     */
    private var mList: MutableList<BlindBoxCabinet>? = null
    private var mAdapter: DeliverProductAdapter? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The sheet's height behaviour comes from FixHeightBottomSheetDialog, not from the default
        // BottomSheetDialog.
        return FixHeightBottomSheetDialog(requireContext(), com.dralania.mokeng.R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is unchecked: the element type is not verified, so a wrong list type would only
        // fail later, when an element is used.
        mList = arguments?.getSerializable("KEY_LIST") as MutableList<BlindBoxCabinet>?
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
        // The count falls back to 0 when mList is null, so the header never shows a null value.
        requireView().findViewById<TextView>(R.id.header_right).text = "共${mList?.size ?: 0}件"
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
        }
        // The non-null assertion relies on onCreate having filled mList from the arguments.
        mAdapter = DeliverProductAdapter(mList!!)
        mAdapter?.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView))
    }

    companion object {
        fun newInstance(orderList: List<BlindBoxCabinet>): MoLiDeliverProductDialog {
            val fragment = MoLiDeliverProductDialog()
            // bundleOf stores a List as a Serializable, so the list passed in must be serializable
            // (an ArrayList is); otherwise bundleOf throws IllegalArgumentException.
            fragment.arguments = bundleOf("KEY_LIST" to orderList)
            return fragment
        }
    }
}
