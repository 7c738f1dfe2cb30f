/*
 * Shows one product floor: a header with title, subtitle and a "more" marker, above a horizontal
 * pager of at most three pages with up to three products each. newInstance stores the tab id and
 * FloorInfo in the arguments. initData reads them, attaches the pager adapter to the shared
 * mFragments list, fills the header and calls getData. getData fetches the hot-sell list and
 * rebuilds mFragments in place before notifying the adapter. A matching RefreshTangramEvent runs
 * getData again.
 */
package com.dralania.mokeng.module.main.part

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import butterknife.OnClick

import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.FloorInfo
import com.dralania.mokeng.app.data.entity.TangramHorizontalViewpager
import com.dralania.mokeng.app.event.RefreshTangramEvent
import com.dralania.mokeng.app.utils.SimplePagerAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.tangram_horizontal_viewpager_fragment.*

import org.simple.eventbus.Subscriber

class HorizontalViewpagerFragment : MySupportFragment<IPresenter>() {
    private var tabId: String? = null
    private var floorInfo: FloorInfo? = null

    private val expertList = ArrayList<TangramHorizontalViewpager>()
    private val mFragments = ArrayList<Fragment>()

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tangram_horizontal_viewpager_fragment, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Arguments must come from newInstance, or the !! throws. floorInfo must also be non-null,
        // because the header lines below dereference it with !!.
        tabId = arguments!!.getString("KEY_ID")
        floorInfo = arguments!!.getSerializable("KEY_OBJECT") as FloorInfo?

        val currentItem = tangram_viewpager.currentItem
        // With at most three pages, a limit of 3 keeps every page alive while swiping.
        tangram_viewpager.offscreenPageLimit = 3
        // The adapter is given the same mFragments list that getData later clears and refills.
        // That is why notifyDataSetChanged on the adapter is enough to show new pages.
        tangram_viewpager.adapter = SimplePagerAdapter(childFragmentManager, mFragments)
        tangram_viewpager.setCurrentItem(currentItem)

        tangram_title.text = floorInfo!!.title
        tangram_subtitle.text = floorInfo!!.subTitle
        // INVISIBLE rather than GONE keeps the subtitle's space in the layout when it is empty.
        tangram_subtitle.visibility = if (TextUtils.isEmpty(floorInfo!!.subTitle)) View.INVISIBLE else View.VISIBLE
        // Only the value 1 shows the "more" marker; any other value hides it.
        tangram_more.visibility = if (floorInfo!!.isMore == 1) View.VISIBLE else View.INVISIBLE

        getData()
    }

    @OnClick(R.id.tangram_task_remove)
    fun onClick() {
        showToast(this,"removed")
    }

    private fun getData() {
        val paramsMap = HashMap<String, Any>()
        paramsMap["isDefault"] = 1

        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .productHotSell(paramsMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map{ result -> result.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(Consumer {
                expertList.clear()
                expertList.addAll(it)

                // Split the items into up to three pages of three items each
                mFragments.clear()
                // With 7 items the pages are [0,3), [3,6) and [6,7). Items past index 8 are never
                // shown. An empty result still yields one empty page. newInstance copies each
                // subList view, so clearing expertList later leaves the pages intact.
                mFragments.add(HorizontalViewpagerPageFragment.newInstance(expertList.subList(0, Math.min(3, expertList.size))))
                if (expertList.size > 3) {
                    mFragments.add(HorizontalViewpagerPageFragment.newInstance(expertList.subList(3, Math.min(6, expertList.size))))
                }
                if (expertList.size > 6) {
                    mFragments.add(HorizontalViewpagerPageFragment.newInstance(expertList.subList(6, Math.min(9, expertList.size))))
                }
                tangram_viewpager.adapter!!.notifyDataSetChanged()
            }, Consumer<Throwable> { it.printStackTrace() })
    }

    @Subscriber(tag = "TAG_Refresh_Tangram")
    fun refreshEvent(event : RefreshTangramEvent) {
        // An event with an empty tabId refreshes every such fragment; otherwise only the one whose
        // tab matches.
        if (TextUtils.isEmpty(event.tabId) || event.tabId == tabId) {
            getData()
        }
    }

    companion object {
        fun newInstance(floorInfo: FloorInfo?, tabId: String?): HorizontalViewpagerFragment {
            val fragment = HorizontalViewpagerFragment()
            // The keys must match the ones initData reads. FloorInfo goes in as a Serializable.
            val bundle = bundleOf("KEY_ID" to tabId, "KEY_OBJECT" to floorInfo)
            fragment.arguments = bundle
            return fragment
        }
    }

}
