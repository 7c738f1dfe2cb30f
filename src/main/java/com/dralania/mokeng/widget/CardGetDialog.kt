/*
 * Shows a frameless dialog that lists the coupons handed to it. newInstance stores the list in the
 * arguments under KEY_LIST. onCreate reads it back into mList, or dismisses when it is null or
 * empty. onViewCreated then attaches the adapter to the recycler and makes the sure button close
 * the dialog.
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
import com.dralania.mokeng.app.data.entity.CouponInfo

class CardGetDialog : DialogFragment() {
    private var mList: MutableList<CouponInfo> = ArrayList()
    /**
     * Lazy, so the adapter is built from mList on first use in onViewCreated, after onCreate has
     * replaced the empty default list.
     */
    private val mAdapter by lazy { CardGetAdapter(mList) }
    companion object {
        @JvmStatic
        fun newInstance(couponList: List<CouponInfo>) = CardGetDialog().apply {
            arguments = bundleOf("KEY_LIST" to couponList)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AlertDialogStyle)
        //获取传递进来的优惠券列表
        val list = arguments?.getSerializable("KEY_LIST") as MutableList<CouponInfo>?
        if (list.isNullOrEmpty()) {
            dismiss()
            // Returning here leaves mList as the empty default list.
            return
        }
        mList = list
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.widget_dialog_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FontTextView>(R.id.sure).setOnClickListener {
            dismiss()
        }
        // The recycler is looked up a second time inside the block and passed to
        // bindToRecyclerView, which attaches the adapter to it.
        requireView().findViewById<MaxHeightRecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(this@CardGetDialog.context)
            //设置adapter 加载数据
             mAdapter.bindToRecyclerView(requireView().findViewById(R.id.recycler))
        }

    }


}
