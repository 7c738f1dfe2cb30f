/*
 * Shows a horizontally scrolling row of TangramHorizontalRectangle cards under a header built from
 * a FloorInfo, and opens another screen when a card is tapped. newInstance puts the tab id and
 * FloorInfo into the arguments. initData reads them back, sets up the list and header, then calls
 * getData. getData loads the cards off the main thread and refills mList before notifying
 * mAdapter, which was built from mList. A tagged event-bus refresh reruns getData when its tab id
 * matches this fragment's or is empty.
 */
package com.dralania.mokeng.module.main.part

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.OnClick
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.FloorInfo
import com.dralania.mokeng.app.data.entity.StudioInfo
import com.dralania.mokeng.app.data.entity.TangramHorizontalRectangle
import com.dralania.mokeng.app.event.RefreshTangramEvent
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.decoration.HorizontalSpacingItemDecoration
import com.dralania.mokeng.module.main.adapter.TangramHorizontalRectangleAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import kotlinx.android.synthetic.main.tangram_horizontal_rectangle_fragment.*
import org.simple.eventbus.Subscriber

class HorizontalRectangleFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener {

    private var floorInfo: FloorInfo? = null
    private val mAdapter by lazy { TangramHorizontalRectangleAdapter(mList) }
    private val mList: MutableList<TangramHorizontalRectangle> by lazy { ArrayList<TangramHorizontalRectangle>() }
    private var tabId: String? = null

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tangram_horizontal_rectangle_fragment, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Arguments must be set, as newInstance does, or this throws; the keys must match the ones
        // written in newInstance.
        tabId = arguments!!.getString("KEY_ID")
        floorInfo = arguments!!.getSerializable("KEY_OBJECT") as FloorInfo?
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.addItemDecoration(HorizontalSpacingItemDecoration(14.dp2px(), true))
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setOnItemClickListener(this)
        // floorInfo must be non-null here, although newInstance's parameter accepts null.
        tangram_title.text = floorInfo!!.title
        tangram_subtitle.text = floorInfo!!.subTitle
        tangram_subtitle.visibility = if (TextUtils.isEmpty(floorInfo!!.subTitle)) View.GONE else View.VISIBLE
        // INVISIBLE keeps the button's space in the layout, whereas an empty subtitle above is
        // removed with GONE.
        tangram_more.visibility = if (floorInfo!!.isMore == 1) View.VISIBLE else View.INVISIBLE
        getData()
    }

    @OnClick(R.id.tangram_more)
    fun onClick() {
        showToast("removed")
    }

    private fun getData() {
        val params = HashMap<String, Any>()
        params["isDefault"] = 1
        // The request runs on an IO thread and the result is delivered on the main thread, where
        // the list and adapter are touched.
        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .productNotice(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe({ data ->
                mList.clear()
                mList.addAll(data)
                mAdapter.notifyDataSetChanged()
            }, { it.printStackTrace() })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A null or non-matching item shows an error toast and stops before the cast below.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is TangramHorizontalRectangle) {
            showToast(R.string.date_error)
            return
        }
        val item: TangramHorizontalRectangle = adapter.getItem(position) as TangramHorizontalRectangle
        // Only the listed jumpType values do anything; any other value ignores the tap. Types 14
        // and 21 pass item.id, while 0, 15 and 16 pass jumpTargetId.
        when (item.jumpType) {
            0 -> PageUtils.productJumpCheck(activity, item.jumpTargetId)
            14 -> ARouter.getInstance().build("/PAGE/news/detail").withString("KEY_ID", item.id).withInt("KEY_TYPE", 2).navigation()
            15 -> {
                // For type 15 a StudioInfo is built with only id and userId set and passed as an
                // object to the route.
                val studio = StudioInfo()
                studio.id = item.jumpTargetId
                studio.userId = item.jumpPublishTargetId
                ARouter.getInstance().build("/PAGE/studio/home").withObject("KEY_OBJECT", studio).navigation()
            }
            21 -> PageUtils.jumpLuck(activity, item.id)
            16 -> ARouter.getInstance().build("/PAGE/prssoduct").withString("KEY_ID", item.jumpTargetId).navigation()
        }
    }

    @Subscriber(tag = "TAG_Refresh_Tangram")
    fun refreshEvent(event: RefreshTangramEvent) {
        // An empty or null event tab id refreshes every instance; for example, tab id "a"
        // refreshes only fragments created with tab id "a".
        if (TextUtils.isEmpty(event.tabId) || event.tabId == tabId) {
            getData()
        }
    }

    companion object {
        fun newInstance(floorInfo: FloorInfo?, tabId: String?): HorizontalRectangleFragment {
            val fragment = HorizontalRectangleFragment()
            fragment.arguments = bundleOf("KEY_ID" to tabId, "KEY_OBJECT" to floorInfo)
            return fragment
        }
    }
}
