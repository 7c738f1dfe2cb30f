/*
 * Lists one page of products vertically, taking them from the arguments written by newInstance.
 * newInstance copies the given items into a fresh ArrayList so the Bundle holds its own list.
 * initData builds the adapter only when that list is present. A tap on an item passes the item's
 * id to PageUtils.productJumpCheck.
 */
package com.dralania.mokeng.module.main.part

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.entity.TangramHorizontalViewpager
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.module.main.adapter.TangramHorizontalViewpagerAdapter

import kotlinx.android.synthetic.main.common_layout_recycler1.*

class HorizontalViewpagerPageFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener {
    private var list : ArrayList<TangramHorizontalViewpager>? = null
    private var adapter: TangramHorizontalViewpagerAdapter? = null

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.common_layout_recycler1, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The cast is unchecked. Arguments must have been set by newInstance, or the !! throws.
        list = arguments!!.getSerializable("KEY_LIST") as ArrayList<TangramHorizontalViewpager>?
        if (list != null) {
            recyclerView.layoutManager = LinearLayoutManager(activity)
            adapter = TangramHorizontalViewpagerAdapter(list!!)
            adapter!!.bindToRecyclerView(recyclerView)
            adapter!!.onItemClickListener = this
            // Pull-to-refresh and load-more are both off because the page's data comes only from
            // its arguments.
            swipeRefresh.setEnableLoadMore(false)
            swipeRefresh.setEnableRefresh(false)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A null item or one of another type falls to the error toast instead of navigating.
        if (adapter.getItem(position) != null && adapter.getItem(position) is TangramHorizontalViewpager) {
            val viewpager = adapter.getItem(position) as TangramHorizontalViewpager
            PageUtils.productJumpCheck(activity, viewpager.id)
        } else {
            showToast(this, R.string.date_error)
        }
    }

    companion object {
        fun newInstance(expertList: List<TangramHorizontalViewpager>?): HorizontalViewpagerPageFragment {
            val arrayList = ArrayList<TangramHorizontalViewpager>()
            // A null expertList throws here despite the nullable parameter type.
            arrayList.addAll(expertList!!)
            val fragment = HorizontalViewpagerPageFragment()
            // The copied ArrayList is what lets the list go into the Bundle under KEY_LIST, which
            // initData reads back.
            val bundle = bundleOf("KEY_LIST" to arrayList)
            fragment.arguments = bundle
            return fragment
        }
    }

}
