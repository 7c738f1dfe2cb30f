/*
 * Shows a full-width popup that slides down from the top and lists PopupBean items in a
 * four-column grid drawn by PopupGridAdapter1, with refresh and load-more turned off. Both
 * constructors set the listener and then call initView, so clicks always see the chosen listener.
 * setData refills the grid. A tap selects only that item, passes it to the listener or toasts its
 * name when there is none, and dismisses the popup after 100 ms.
 */
package com.dralania.mokeng.widget.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.showToast
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import razerdp.basepopup.BasePopupWindow

class PopupFromTopGrid1 : BasePopupWindow, BaseQuickAdapter.OnItemClickListener {

    /**
     * Passes the caller's height to the base popup instead of wrap-content, which fixes the popup
     * height.
     */
    constructor(context: Context, height: Int, clickListener: PopupItemClickListener?) : super(context, LayoutParams.MATCH_PARENT, height) {
        listener = clickListener
        initView()
    }

    @JvmOverloads
    constructor(context: Context, clickListener: PopupItemClickListener? = null) : super(context, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) {
        listener = clickListener
        initView()
    }

    private var recyclerView: RecyclerView? = null
    /**
     * Built lazily over the mData list itself, so the in-place edits in setData and onItemClick
     * are what the adapter renders.
     */
    private val mAdapter: PopupGridAdapter1 by lazy { PopupGridAdapter1(mData) }
    internal val mData: MutableList<PopupBean> by lazy { mutableListOf<PopupBean>() }
    private var listener: PopupItemClickListener? = null

    fun onCreateContentView(): View = createPopupById(R.layout.common_layout_recycler)

    private fun initView() {
        setContentView(onCreateContentView())
        setBackPressEnable(false)
        setAlignBackground(true)
        mAdapter.setOnItemClickListener(this)
        findViewById<SmartRefreshLayout>(com.zalrevel.oqwj.R.id.swipeRefresh).apply {
            setEnableRefresh(false)
            setEnableLoadMore(false)
        }
        recyclerView = findViewById(com.zalrevel.oqwj.R.id.recyclerView)
        recyclerView?.let {
            val padding = dp2px(16)
            it.setPadding(padding, padding, padding, padding)
        }
        recyclerView?.background = context.resources.getDrawable(R.drawable.shape_c_436eb6_bottom)
        recyclerView?.layoutManager = GridLayoutManager(context, 4)
        recyclerView?.adapter = mAdapter
    }

    /**
     * Clears and refills the shared list, then redraws the whole grid. An empty input leaves an
     * empty grid.
     */
    fun setData(data: List<PopupBean>) {
        mData.clear()
        mData.addAll(data)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The adapter position doubles as the index into mData.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (listener == null) {
            showToast(context, mData[position].name)
        } else {
            listener?.selectItem(mData[position])
        }
        // Example: with four items and position 2, only item 2 ends up selected.
        mData.forEachIndexed { index, popupBean -> popupBean.selected = index == position }
        mAdapter.notifyDataSetChanged()
        // The 100 ms pause keeps the updated selection on screen briefly. Posting on recyclerView
        // means no dismiss happens if that view is null.
        recyclerView?.postDelayed({
            dismiss()
        }, 100)
    }

    override fun onCreateShowAnimation(): Animation {
        // Enters from 350 dp above and settles over 300 ms with an overshoot tension of 1.
        return TranslateAnimation(0f, 0f, -dp2px(350).toFloat(), 0f).apply {
            duration = 300
            interpolator = OvershootInterpolator(1f)
        }
    }

    override fun onCreateDismissAnimation(): Animation {
        // Leaves by moving 350 dp upward over 300 ms.
        return TranslateAnimation(0f, 0f, 0f, -dp2px(350).toFloat()).apply {
            duration = 300
            interpolator = OvershootInterpolator(-4f)
        }
    }
}
