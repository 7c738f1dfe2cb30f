/*
 * Shows a bottom sheet listing refund or rejection reasons and reports the one the user taps.
 * newInstance packs the reason list, the current choice and a refuse flag into the fragment
 * arguments, and onCreate reads them back. onViewCreated builds the list through the adapter.
 * Tapping an item child posts the chosen string on the event bus under TAG_Order_Reason and closes
 * the sheet. An absent or empty list dismisses the dialog from onCreate.
 */
package com.dralania.mokeng.module.buy

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dralania.mokeng.R
import com.dralania.mokeng.app.event.MessageEvent
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.module.buy.adapter.OrderRefundReasonAdapter

import org.simple.eventbus.EventBus

class OrderRefundReasonDialog : BottomSheetDialogFragment(), BaseQuickAdapter.OnItemChildClickListener {
    private lateinit var selectReason: String
    private var reasonList: ArrayList<String>? = null
    private var refuse = false
    private var adapter: OrderRefundReasonAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be set, as newInstance does, because this line throws without them; the
        // flag only picks the title string in onViewCreated.
        refuse = arguments?.getBoolean("KEY_BOOLEAN")!!
        selectReason = arguments?.getString("KEY_NAME").toString()
        reasonList = arguments?.getStringArrayList("KEY_LIST")
        if (reasonList == null || reasonList!!.size == 0)
            dismiss()
    }

    /**
     * The sheet uses FixHeightBottomSheetDialog with the custom bottom sheet theme in place of the
     * default dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.widget_dialog_order_refund, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A true refuse flag shows the rejection-reason title, and false shows the return-reason
        // title.
        view.findViewById<TextView>(R.id.tips).text = getString(if (refuse) R.string.reject_reason else R.string.reason_for_return)
        view.findViewById<RecyclerView>(R.id.order_refund_reason_recycler).layoutManager = LinearLayoutManager(activity)
        // Hands the adapter the same list object that onItemChildClick indexes, plus the current
        // choice read in onCreate.
        adapter = OrderRefundReasonAdapter(reasonList!!, selectReason)
        adapter?.bindToRecyclerView(view.findViewById(R.id.order_refund_reason_recycler))
        adapter?.setOnItemChildClickListener(this)
        view.findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The position indexes reasonList directly, so the adapter's rows must stay in the list's
        // order. Subscribers on TAG_Order_Reason receive the reason wrapped in a MessageEvent.
        EventBus.getDefault().post(MessageEvent(reasonList!![position]), "TAG_Order_Reason")
        dismiss()
    }

    companion object {

        fun newInstance(reasons: List<String>, reason: String?, refuse: Boolean): OrderRefundReasonDialog {
            // These keys must match the ones onCreate reads; a null reason is stored as is.
            val args = bundleOf("KEY_LIST" to reasons, "KEY_NAME" to reason, "KEY_BOOLEAN" to refuse)
            val fragment = OrderRefundReasonDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
