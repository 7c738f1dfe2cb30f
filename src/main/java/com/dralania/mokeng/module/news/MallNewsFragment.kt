/*
 * Shows a news list in a RecyclerView whose items may hold inline Jzvd video players. Dagger
 * injects the adapter, so setupFragmentComponent must run before initData touches mAdapter.
 * initData wires the list, its scroll and detach listeners and the pull-to-refresh layout, and
 * hands item clicks and refresh or load-more callbacks to the presenter. The presenter starts
 * loading from lazyLoadData and reports back through showMessage and hideLoading. An event-bus
 * subscriber scrolls the visible list back to the top.
 */
package com.dralania.mokeng.module.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.jess.arms.di.component.AppComponent
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.event.DynamicRefreshEvent
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.AutoPlayUtils
import com.dralania.mokeng.module.news.adapter.MallNewsAdapter
import com.dralania.mokeng.module.news.di.DaggerMallNewsComponent
import com.dralania.mokeng.module.news.di.MallNewsContract
import com.dralania.mokeng.module.news.di.MallNewsPresenter
import com.dralania.mokeng.widget.FontTextView
import com.dralania.video.Jzvd
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import javax.inject.Inject

import org.simple.eventbus.Subscriber

class MallNewsFragment : MySupportFragment<MallNewsPresenter>(), MallNewsContract.View {

    /**
     * Filled by inject(this) in setupFragmentComponent; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mAdapter: MallNewsAdapter

    override fun setupFragmentComponent(appComponent: AppComponent) {
        // Builds the component from the app-wide component plus this fragment as the contract
        // view, then fills this fragment's @Inject fields.
        DaggerMallNewsComponent.builder()
                .appComponent(appComponent)
                .view(this)
                .build()
                .inject(this)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.common_activity_recycler, container, false)

    }

    override fun initData(savedInstanceState: Bundle?) {

        requireView().findViewById<LinearLayout>(R.id.header_left).visibility = View.GONE
        requireView().findViewById<FontTextView>(R.id.header_title).text = "行业资讯"
        // Kept in a local val because both scroll callbacks below read the first and last visible
        // positions from it.
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // Fixed size tells the RecyclerView that adapter changes do not alter its own bounds, and
        // up to 20 off-screen item views are kept without rebinding.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setItemViewCacheSize(20)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isDrawingCacheEnabled = true
        requireView().findViewById<RecyclerView>(R.id.recyclerView).drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        (requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator?)!!.supportsChangeAnimations = false
        this.requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
            }

            // Stops playback when the row holding the current player scrolls out of the window.
            override fun onChildViewDetachedFromWindow(view: View) {
                val t = view.findViewById<View>(R.id.video_play)
                if (t is Jzvd) {
                    // Returns early when nothing is loaded or nothing is playing, so the next line
                    // cannot dereference null.
                    if (t.jzDataSource == null || Jzvd.CURRENT_JZVD == null) return
                    // A URL match means the detached row is the one that owns the running video.
                    if (t.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)) {
                        // Release the playing video unless it is in fullscreen
                        if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != 1) {
                            Jzvd.releaseAllVideos()
                        }
                    }
                }
            }

        })
        this.requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only once scrolling settles does AutoPlayUtils pick a video to play among the
                // visible rows.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    AutoPlayUtils.onScrollPlayVideo(recyclerView, R.id.video_play, layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition())
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Horizontal-only moves give dy == 0 and are ignored; vertical moves let
                // AutoPlayUtils release videos in the visible range, with 0.5f passed as its float
                // argument.
                if (dy != 0) {
                    AutoPlayUtils.onScrollReleaseAllVideos(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition(), 0.5f)
                }
            }
        })
        mAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        // The presenter receives row clicks, child-view clicks and refresh or load-more callbacks,
        // so paging is driven from there.
        mAdapter.onItemClickListener = mPresenter
        mAdapter.onItemChildClickListener = mPresenter
        (requireView().findViewById<View>(R.id.swipeRefresh) as SmartRefreshLayout).setOnRefreshLoadMoreListener(mPresenter)
    }

    override fun lazyLoadData() {
        // The safe call makes this a no-op while no presenter is set.
        mPresenter?.init()
    }

    override fun showMessage(message: String) {
        showToast(this, message)
    }

    override fun hideLoading(complete: Boolean) {
        // requireView throws IllegalStateException if the view is already destroyed; otherwise the
        // refresh layout is finished with the given completion flag.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.let {
            hideLoading(it, complete)
        }

    }

    /**
     * Scrolls the list back to the top while the fragment is visible.
     */
    @Subscriber(tag = "TAG_Refresh_Dynamic")
    fun refreshDynamic(event: DynamicRefreshEvent?) {
        // A fragment not currently shown to the user ignores the event; stopScroll halts any fling
        // so the smooth scroll to position 0 starts cleanly.
        if (userVisibleHint) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).stopScroll()
            requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(): MallNewsFragment =
                MallNewsFragment()
    }
}
