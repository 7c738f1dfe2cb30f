/*
 * Shows a bottom sheet that lists product relations under a title and opens a relation's page when
 * a row is tapped. newInstance packs the list and title into the arguments, onCreate reads them
 * back into relationList and title, and onViewCreated builds the adapter on that same list. Taps
 * map an adapter position straight to relationList.
 */
package com.dralania.mokeng.module.lucky

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.ProductDetail1
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.widget.FontTextView

class RelationLuckyDialog : BottomSheetDialogFragment() {
    /**
     * Built on first use in onViewCreated, after onCreate has set relationList; touching it
     * earlier would throw because relationList is lateinit.
     */
    private val mAdapter: RelationAdapter by lazy {
        RelationAdapter(relationList)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = FixHeightBottomSheetDialog(
        context!!,
        R.style.CustomBottomSheetDialogTheme
    )

    companion object {
        // Arguments must come from here so that onCreate finds the KEY_LIST and KEY_NAME entries.
        fun newInstance(
            relationList: List<ProductDetail1.ProductRelation>,
            title: String
        ) = RelationLuckyDialog().apply {
            arguments = bundleOf(
                "KEY_LIST" to relationList,
                "KEY_NAME" to title
            )
        }
    }

    lateinit var relationList: MutableList<ProductDetail1.ProductRelation>
    var title: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast gives null when arguments or the entry are absent or of another type,
        // which leads to the dismiss branch below.
        val list = arguments?.getSerializable("KEY_LIST") as? MutableList<ProductDetail1.ProductRelation>
        // A missing title falls back to an empty string.
        title = arguments?.getString("KEY_NAME") ?: ""
        // Without a relation list there is nothing to show
        if (list == null) {
            dismiss(); return
        }
        relationList = list
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.moli_dialog_relation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This view only closes the sheet.
        requireView().findViewById<FontTextView>(R.id.moli_buy_buy).setOnClickListener { dismiss() }
        val tvTitle = requireView().findViewById<TextView>(R.id.moli_buy_title)
        tvTitle.text = title
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        // The adapter holds the same list, so position 2 opens the page for relationList[2]'s pId.
        mAdapter.setOnItemClickListener { _, _, position ->
            PageUtils.jumpLuck(activity, relationList[position].getpId())
        }
    }
}
