/*
 * Shows a four-column grid of icon-and-label entries for one floor, loads them from the network,
 * and reloads them when a refresh event arrives on the event bus. newInstance puts the tab id and
 * the floor into the fragment's arguments. initData reads them back, builds the grid and the
 * adapter over the shared mList, and then calls getData. getData picks a service call by the
 * floor's interfaceType, and on success it refills mList in place and notifies the adapter. Item
 * clicks go to other screens based on each entry's jumpType.
 */
package com.dralania.mokeng.module.main.part

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.FloorInfo
import com.dralania.mokeng.app.data.entity.TangramIconText
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.RefreshTangramEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.main.adapter.TangramIconTextAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.tangram_icontext_fragment.view.*
import org.simple.eventbus.Subscriber

/**
 * Grid of icon/text entries for a tangram floor; the data source depends on the floor's interface type.
 */
class IconTextFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener {
    private var tabId: String? = null
    private var floorInfo: FloorInfo? = null
    private var mAdapter: TangramIconTextAdapter? = null
    /**
     * The adapter receives this list once and keeps it, so later loads must change its contents
     * rather than assign a new list.
     */
    private val mList: MutableList<TangramIconText.IconTextInfo> = ArrayList()

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tangram_icontext_fragment, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // These keys must match the ones written by newInstance's bundleOf, or floorInfo is null
        // and getData fails on its !! dereference.
        tabId = arguments!!.getString("KEY_ID")
        floorInfo = arguments!!.getSerializable("KEY_OBJECT") as FloorInfo?
        view!!.recyclerView.layoutManager = GridLayoutManager(activity, 4)
        // The span count of 4 must match the GridLayoutManager above, and the 20dp spacing is
        // converted to pixels here.
        view!!.recyclerView.addItemDecoration(GridSpacingItemDecoration(4, dp2px(20), true))
        mAdapter = TangramIconTextAdapter(mList)
        mAdapter!!.bindToRecyclerView(view!!.recyclerView)
        mAdapter!!.onItemClickListener = this
        // This call must come after the adapter is created, because the success callbacks in
        // getData dereference mAdapter.
        getData()
    }

    private fun getData() {
        // Only interfaceType 2 and 7 load anything; any other value leaves the grid empty and
        // shows no error.
        if (floorInfo!!.interfaceType == 2) {
            repositoryManager.obtainRetrofitService(CommonService::class.java).tab2List()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { baseResponse: CommonResponse<TangramIconText> -> baseResponse.result }
                    .compose(RxLifecycleUtils.bindToLifecycle<TangramIconText>(this))
                    .subscribe({ tangramIconTexts: TangramIconText ->
                        mAdapter!!.setImageSize(tangramIconTexts.imageSize)
                        // Clearing and refilling keeps the list instance the adapter holds, and
                        // setting the image size before the notify call makes the rebind use the
                        // new size.
                        mList.clear()
                        mList.addAll(tangramIconTexts.list)
                        mAdapter!!.notifyDataSetChanged()
                    }, { showToast(this, R.string.date_error) })
        } else if (floorInfo!!.interfaceType == 7) {
            // This branch also needs tabId to be non-null, because the ipClassifyList call uses
            // tabId!!.
            repositoryManager.obtainRetrofitService(CommonService::class.java).ipClassifyList(tabId!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { baseResponse: CommonResponse<TangramIconText> -> baseResponse.result }
                    .compose(RxLifecycleUtils.bindToLifecycle<TangramIconText>(this))
                    .subscribe({ tangramIconTexts: TangramIconText ->
                        mAdapter!!.setImageSize(tangramIconTexts.imageSize)
                        mList.clear()
                        mList.addAll(tangramIconTexts.list)
                        mAdapter!!.notifyDataSetChanged()
                    }, { showToast(this, R.string.date_error) })
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A null entry, or an entry that is not an IconTextInfo, shows the error toast instead of
        // navigating.
        if (adapter.getItem(position) != null && adapter.getItem(position) is TangramIconText.IconTextInfo) {
            val iconTextInfo = adapter.getItem(position) as TangramIconText.IconTextInfo?
            when (iconTextInfo!!.jumpType) {
                // jumpType 12 opens the buy screen with KEY_TYPE 1 and passes a login navigation
                // callback; jump types other than 12 and 18 do nothing.
                12 -> ARouter.getInstance().build("/PAGE/buy/home").withInt("KEY_TYPE", 1).navigation(activity, LoginNavigationCallbackImpl())
                18 -> {
                    // This overwrites the title of the floorInfo held by this fragment with the
                    // clicked entry's name.
                    floorInfo!!.title = iconTextInfo.name
                    ARouter.getInstance().build("/PAGE/proto/list").withString("KEY_ID", iconTextInfo.id).withString("KEY_NAME", iconTextInfo.name).navigation()
                }
            }
        } else {
            showToast(this, R.string.date_error)
        }
    }

    @Subscriber(tag = "TAG_Refresh_Tangram")
    fun refreshEvent(event: RefreshTangramEvent) {
        // An event with an empty tabId reloads every listening fragment, and a non-empty tabId
        // reloads only the fragment with the same tab.
        if (event.tabId.isEmpty() || event.tabId == tabId) {
            getData()
        }
    }

    companion object {
        /**
         * Both arguments may be null, but initData and getData dereference floorInfo with !!, so a
         * null floor fails when the data loads.
         */
        fun newInstance(floorInfo: FloorInfo?, tabId: String?): IconTextFragment {
            val mFragment = IconTextFragment()
            mFragment.arguments = bundleOf("KEY_ID" to tabId, "KEY_OBJECT" to floorInfo)
            return mFragment
        }
    }
}
