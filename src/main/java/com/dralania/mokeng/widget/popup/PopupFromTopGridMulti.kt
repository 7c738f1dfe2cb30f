/*
 * Shows a full-width popup that slides down from the top with a four-column grid of PopupBean
 * items for multiple choice, in which "全部" excludes every other item. Taps toggle isSelected on
 * mData, the list the adapter renders. The reset and confirm buttons read that same state, pass
 * the result to the listener and dismiss 100 ms later. An empty list sent to the listener means no
 * filter.
 */
package com.dralania.mokeng.widget.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import razerdp.basepopup.BasePopupWindow

class PopupFromTopGridMulti : BasePopupWindow, BaseQuickAdapter.OnItemClickListener {
    /**
     * When this is null, the buttons still update the selection and dismiss the popup, but nothing
     * is reported.
     */
    private var listener: PopupItemClickListenerMulti? = null
    /**
     * The adapter is built from this list, so setData refills it in place instead of replacing it.
     */
    private val mData by lazy { arrayListOf<PopupBean>() }
    private val mAdapter by lazy { PopupGridAdapterMulti(mData) }
    private var recyclerView: RecyclerView? = null

    constructor(
        context: Context,
        clickListener: PopupItemClickListenerMulti? = null
    ) : super(
        context,
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ) {
        listener = clickListener
        initView()
    }

    constructor(
        context: Context,
        height: Int,
        clickListener: PopupItemClickListenerMulti?
    ) : super(context, ViewGroup.LayoutParams.MATCH_PARENT, height) {
        listener = clickListener
        initView()
    }


    fun onCreateContentView(): View {
        return createPopupById(R.layout.widget_popup_multi)
    }

    private fun initView() {
        setContentView(onCreateContentView())
        // The back key does not close the popup.
        setBackPressEnable(false)
        setAlignBackground(true)
        mAdapter.onItemClickListener = this

        recyclerView = findViewById(com.zalrevel.oqwj.R.id.recyclerView)
        recyclerView?.setPadding(16.dp2px(), 16.dp2px(), 16.dp2px(), 16.dp2px())
        recyclerView?.setBackgroundColor(context.resources.getColor(R.color.app_color_fa))
        val gridLayoutManager = GridLayoutManager(context, 4)
        recyclerView?.layoutManager = gridLayoutManager
        recyclerView?.adapter = mAdapter

        // Reset selects only "全部" and reports an empty list. Dismissal is posted through
        // recyclerView, so it only happens if that view was found.
        findViewById<View>(R.id.reset).setOnClickListener {
            mData.forEach {
                it.isSelected = it.name == "全部"
            }
            mAdapter.notifyDataSetChanged()
            listener?.selectItem(arrayListOf())
            recyclerView?.postDelayed({ dismiss() }, 100)
        }

        findViewById<View>(com.zalrevel.oqwj.R.id.sure).setOnClickListener {
            // This collects the selected items, leaving out "全部". With five items including "全部",
            // choosing the other four gives 4 == 5 - 1, so the grid resets to "全部" and an empty
            // list is sent. Choosing nothing also sends an empty list.
            val selects = arrayListOf<PopupBean>()
            mData.forEach {
                if (it.isSelected && it.name != "全部") {
                    selects.add(it)
                }
            }

            // Every item except "全部" selected is reported as no filter
            if (selects.size == mData.size - 1) {
                mData.forEach {
                    it.isSelected = it.name == "全部"
                }
                mAdapter.notifyDataSetChanged()
                listener?.selectItem(arrayListOf())
            } else {
                listener?.selectItem(selects)
            }

            recyclerView?.postDelayed({ dismiss() }, 100)
        }
    }

    /**
     * The given PopupBean objects themselves are stored, so user taps change their isSelected
     * flags.
     */
    fun setData(data: List<PopupBean>) {
        mData.clear()
        mData.addAll(data)
        mAdapter.notifyDataSetChanged()
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // "全部" and the specific items exclude each other
        mData.forEach {
            if (mData[position].name == "全部") {
                if (it.name != "全部") {
                    it.isSelected = false
                }
            } else {
                if (it.name == "全部") {
                    it.isSelected = false
                }
            }
        }
        // The toggle runs after the loop. Tapping an already selected "全部" therefore leaves
        // nothing selected, while tapping A with "全部" on clears "全部" and selects A.
        mData[position].isSelected = mData[position].isSelected.not()
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The popup slides from 350 dp above to its place over 300 ms, overshooting slightly with
     * tension 1.
     */
    override fun onCreateShowAnimation(): Animation? {
        val animation =
            TranslateAnimation(0f, 0f, -350.dp2px().toFloat(), 0f)
        animation.duration = 300
        animation.interpolator = OvershootInterpolator(1f)
        return animation
    }

    /**
     * The popup slides up by 350 dp over 300 ms, with the interpolator given a tension of -4.
     */
    override fun onCreateDismissAnimation(): Animation? {
        val animation =
            TranslateAnimation(0f, 0f, 0f, -350.dp2px().toFloat())
        animation.duration = 300
        animation.interpolator = OvershootInterpolator(-4f)
        return animation
    }
}
