/*
 * Shows a studio screen with a vertical category list and a three-column grid of studio entries,
 * each fed by an injected adapter. setupFragmentComponent injects both adapters and the presenter,
 * and initView inflates the layout. initData then wires both lists, with the presenter as the
 * click and load-more listener. Loading starts in lazyLoadData through the presenter, which
 * reports back through showMessage and hideLoading.
 */
package com.dralania.mokeng.module.studio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jess.arms.di.component.AppComponent
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration
import com.dralania.mokeng.module.studio.adapter.MallStudioDetailAdapter
import com.dralania.mokeng.module.studio.adapter.MallStudioTypeAdapter
import com.dralania.mokeng.module.studio.di.DaggerMallStudioComponent
import com.dralania.mokeng.module.studio.di.MallStudioContract
import com.dralania.mokeng.module.studio.di.MallStudioPresenter
import com.dralania.mokeng.widget.FontTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import javax.inject.Inject

class MallStudioFragment : MySupportFragment<MallStudioPresenter>(),
    MallStudioContract.View {

    /**
     * Filled by the Dagger component in setupFragmentComponent. Both adapters are lateinit, so
     * reading either one before injection throws.
     */
    @Inject
    lateinit var typeAdapter: MallStudioTypeAdapter

    @Inject
    lateinit var detailAdapter: MallStudioDetailAdapter

    companion object {
        @JvmStatic
        fun newInstance(): MallStudioFragment {
            return MallStudioFragment()
        }
    }

    override fun setupFragmentComponent(appComponent: AppComponent) {
        DaggerMallStudioComponent.builder()
            .view(this)
            .appComponent(appComponent)
            .build()
            .inject(this)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.mall_studio_fragment, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        requireView().findViewById<LinearLayout>(R.id.header_left).visibility = View.GONE
        requireView().findViewById<FontTextView>(R.id.header_title).text = "工作室"

        requireView().findViewById<RecyclerView>(R.id.mall_studio_type_recycler).layoutManager = LinearLayoutManager(activity)
        typeAdapter.bindToRecyclerView(requireView().findViewById(R.id.mall_studio_type_recycler))
        // The presenter receives item clicks from both lists, so it decides what a tap on a
        // category or an entry does.
        typeAdapter.onItemClickListener = mPresenter

        requireView().findViewById<RecyclerView>(R.id.mall_studio_detail_recycler).layoutManager = GridLayoutManager(activity, 3)
        // The spacing is added only when none is present, so running initData again on the same
        // view does not stack another 5dp gap around each cell.
        if (requireView().findViewById<RecyclerView>(R.id.mall_studio_detail_recycler).itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.mall_studio_detail_recycler).addItemDecoration(
                GridSpacingItemDecoration(3, 5.dp2px(), false)
            )
        }
        detailAdapter.bindToRecyclerView(requireView().findViewById(R.id.mall_studio_detail_recycler))
        detailAdapter.onItemClickListener = mPresenter

        // Pull-to-refresh is turned off, so of the presenter's refresh and load-more callbacks,
        // only load-more can be triggered by the user.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(mPresenter)
    }

    override fun lazyLoadData() {
        mPresenter?.init()
    }

    override fun showMessage(message: String) {
        showToast(message)
    }

    override fun hideLoading(complete: Boolean) {
        // Delegates to the app's hideLoading extension on the refresh layout and passes the
        // complete flag through unchanged.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(complete)
    }

    /**
     * Returns the child manager, so fragments opened through this contract belong to this fragment
     * rather than to its activity.
     */
    override fun getSupportFragmentManage(): FragmentManager {
        return childFragmentManager
    }

}
