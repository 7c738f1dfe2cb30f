/*
 * Shows a horizontally scrolling row of tabs loaded from the server, with an indicator line that
 * slides along its track as the row scrolls. newInstance stores the tab id and floor object in
 * arguments, and initData reads them back. initData then sets up the RecyclerView, its scroll
 * listener and click handling before calling request. request refills the shared mList in place
 * and resets range, which the scroll listener uses to position the line. refreshEvent calls
 * request again when a matching EventBus refresh arrives.
 */
package com.dralania.mokeng.module.main.part

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.FloorInfo
import com.dralania.mokeng.app.data.entity.newversion.TabInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.RefreshTangramEvent
import com.dralania.mokeng.app.utils.decoration.HorizontalSpacingItemDecoration
import com.dralania.mokeng.module.newversion.adapter.TabAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.tangram_tab_fragment.view.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class TabFragment : MySupportFragment<IPresenter>() {
    private var tabId: String? = null
    private var floorInfo: FloorInfo? = null
    /**
     * The adapter is built around this same list object, so reloads must change it in place and
     * notify the adapter rather than replace it.
     */
    private val mList: MutableList<TabInfo> by lazy { ArrayList<TabInfo>() }
    private val mTabAdapter: TabAdapter by lazy { TabAdapter(mList) }
    /**
     * Largest horizontal scroll range measured so far. It only grows until the list is reloaded.
     */
    private var range = 0

    /**
     * Inflated without attaching; the container only supplies layout parameters.
     */
    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.tangram_tab_fragment, container, false)!!

    /**
     * Uses requireView throughout, so it must run after initView has produced the view, or
     * requireView throws.
     */
    override fun initData(savedInstanceState: Bundle?) {
        tabId = arguments?.getString("KEY_ID")
        floorInfo = arguments?.getSerializable("KEY_OBJECT") as FloorInfo?

        requireView().tab_recycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().tab_recycler.addItemDecoration(HorizontalSpacingItemDecoration(dp2px(16.5f), true))
        requireView().tab_recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Measured on every scroll and kept as a running maximum, so the denominator below
                // never shrinks while the same list is shown.
                val computeHorizontalScrollRange = requireView().tab_recycler.computeHorizontalScrollRange()
                if (computeHorizontalScrollRange > range) {
                    range = computeHorizontalScrollRange
                }
                val computeHorizontalScrollOffset = requireView().tab_recycler.computeHorizontalScrollOffset()
                val computeHorizontalScrollExtent = requireView().tab_recycler.computeHorizontalScrollExtent()

                // Moves the indicator line in proportion to the horizontal scroll position
                val fraction = (computeHorizontalScrollOffset * 1.0 / (range - computeHorizontalScrollExtent)).toFloat()

                // Track width minus line width, so a fraction of 1 puts the line flush with the
                // right edge; with a 200 px track and a 50 px line, 0.5 moves it 75 px.
                val maxMoveLength = requireView().parent_layout.width - requireView().main_line.width
                requireView().main_line.translationX = maxMoveLength * fraction
            }
        })
        // Tabs of type 6 open the "/PAGE/auction/list" route; every other tab is posted as an
        // EventBus event for whatever subscribes to TabInfo.
        mTabAdapter.setOnItemClickListener { adapter, _, position ->
            (adapter.getItem(position) as TabInfo).let {
                if (it.type != 6) {
                    EventBus.getDefault().post(it)
                } else {
                    ARouter.getInstance().build("/PAGE/auction/list").navigation()
                }
            }
        }
        mTabAdapter.bindToRecyclerView(requireView().tab_recycler)

        // Snaps the row so the item closest to the center settles there after a fling.
        LinearSnapHelper().attachToRecyclerView(requireView().tab_recycler)
        request()
    }

    private fun request() {
        // Fetches on the io scheduler and delivers on the main thread, unwrapping result. It is
        // bound to the fragment lifecycle so a late response is dropped, and errors go to
        // errorHandler.
        repositoryManager.obtainRetrofitService(CommonService::class.java).getTab()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { t -> t.result }
                .compose(RxLifecycleUtils.bindToLifecycle<List<TabInfo>>(this as Lifecycleable))
                .subscribe(object : ErrorHandleSubscriber<List<TabInfo>>(errorHandler) {
                    override fun onNext(tabList: List<TabInfo>) {
                        mList.clear()
                        // The new tabs can have a different total width, so the old maximum must
                        // be cleared or the indicator fraction would be computed against a stale
                        // range.
                        range = 0
                        mList.addAll(tabList)
                        mTabAdapter.notifyDataSetChanged()

                        // The indicator track only appears when there are more than 5 tabs: 6 tabs
                        // show it, 5 hide it.
                        requireView().parent_layout.visibility = if (mList.size > 5) View.VISIBLE else View.GONE
                    }
                })
    }

    @Subscriber(tag = "TAG_Refresh_Tangram")
    fun refreshEvent(event: RefreshTangramEvent) {
        // An empty or null tabId refreshes every TabFragment; otherwise only the one whose tabId
        // matches reloads.
        if (TextUtils.isEmpty(event.tabId) || event.tabId == tabId) {
            request()
        }
    }

    companion object {
        fun newInstance(floorInfo: FloorInfo?, tabId: String?) =
                TabFragment().apply {

                    // These keys must match the ones initData reads.
                    arguments = bundleOf("KEY_ID" to tabId, "KEY_OBJECT" to floorInfo)
                }
    }

}
