/*
 * A wrap-content popup whose content is a RecyclerView of icon-and-label rows on a white card with
 * 8 dp rounded corners. setData changes the entry list in place and then notifies the adapter.
 * setListener puts the click listener on the adapter, and each row calls it with its adapter
 * position. The popup's own background is made transparent so only the rounded card shows.
 */
package com.dralania.mokeng.widget.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import razerdp.basepopup.BasePopupWindow

/**
 * Small menu of icon-and-label entries (the "publish" menu under the sell button). Taps go to the listener set
 * with [setListener], with the entry's position in the list given to [setData].
 */
class PopupSlideSmall(context: Context?) : BasePopupWindow(context!!, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) {

    private val mData = mutableListOf<PopupBean>()
    /**
     * The adapter is built on mData, which setData edits in place, so notifyDataSetChanged is what
     * makes the rows update.
     */
    private val mAdapter = SlideAdapter(mData)
    /**
     * Holds the last mode set through popupGravityMode. The RELATIVE_TO_ANCHOR start value is not
     * passed to the popup until the setter runs.
     */
    private var gravityMode: GravityMode = GravityMode.RELATIVE_TO_ANCHOR

    /**
     * Property form of setPopupGravityMode, which has no getter in BasePopupWindow.
     */
    var popupGravityMode: GravityMode
        @JvmName("getGravityModeValue") get() = gravityMode
        @JvmName("setGravityModeValue") set(value) {
            gravityMode = value
            setPopupGravityMode(value)
        }

    init {
        val density = context!!.resources.displayMetrics.density
        val recycler = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            val pad = (6 * density).toInt()
            setPadding(0, pad, 0, pad)
            background = GradientDrawable().apply {
                // Corner radius of 8 dp and 6 dp of top and bottom padding, both turned into
                // pixels with density.
                cornerRadius = 8 * density
                setColor(Color.WHITE)
            }
        }
        setContentView(recycler)
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun setData(data: List<PopupBean>) {
        mData.clear()
        mData.addAll(data)
        mAdapter.notifyDataSetChanged()
    }

    fun setListener(listener: BaseQuickAdapter.OnItemClickListener?) {
        mAdapter.onItemClickListener = listener
    }

    /**
     * Rows are built in code: the entry's icon left of its name.
     */
    private class SlideAdapter(data: List<PopupBean>) : BaseQuickAdapter<PopupBean, BaseViewHolder>(0, data) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            // This override does not call the library's own holder creation, so its mContext field
            // is filled here.
            mContext = parent.context
            val density = parent.resources.displayMetrics.density
            val row = TextView(parent.context).apply {
                textSize = 14f
                setTextColor(Color.parseColor("#333333"))
                gravity = Gravity.CENTER_VERTICAL
                compoundDrawablePadding = (8 * density).toInt()
                val h = (16 * density).toInt()
                // The right padding is twice the left: at density 2 that is 32 px on the left and
                // 64 px on the right.
                setPadding(h, 0, h * 2, 0)
                layoutParams = RecyclerView.LayoutParams(LayoutParams.WRAP_CONTENT, (44 * density).toInt())
            }
            val holder = BaseViewHolder(row)
            // Clicks are wired per row and passed on with the holder's current adapterPosition.
            // NO_POSITION, for a row that is being removed or not yet laid out, is dropped, so the
            // listener never gets -1.
            row.setOnClickListener { view ->
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(this, view, position)
            }
            return holder
        }

        override fun convert(helper: BaseViewHolder, item: PopupBean) {
            (helper.itemView as TextView).apply {
                text = item.name
                val density = resources.displayMetrics.density
                // An icon of 0 means no icon. Setting a null drawable then also clears an icon
                // left on a recycled row.
                val icon = if (item.icon != 0) resources.getDrawable(item.icon, null) else null
                // Icons are drawn 20 dp square whatever their own size, because
                // setCompoundDrawables uses these bounds as given.
                icon?.setBounds(0, 0, (20 * density).toInt(), (20 * density).toInt())
                setCompoundDrawables(icon, null, null, null)
            }
        }
    }
}
