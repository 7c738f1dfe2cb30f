/*
 * Shows one floor of a home page as a horizontal list of TangramHorizontalSquare cards, using a
 * FloorInfo and tab id passed in the fragment arguments. initData reads those arguments, sets up
 * the RecyclerView and header, then calls getData, which picks a ProductService request by the
 * floor's interfaceType and refills the shared list on the main thread. Clicks on the "more"
 * header and on items also branch on interfaceType. A refresh event for this tab, or one with an
 * empty tab id, reloads the data.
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
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.FloorInfo
import com.dralania.mokeng.app.data.entity.TangramHorizontalSquare
import com.dralania.mokeng.app.event.RefreshTangramEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.decoration.HorizontalSpacingItemDecoration
import com.dralania.mokeng.module.main.adapter.TangramHorizontalSquareAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.tangram_horizontal_rectangle_fragment.*
import org.simple.eventbus.Subscriber
import java.util.HashMap
import java.util.LinkedHashMap

class HorizontalSquareFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener {

    /**
     * Compared with incoming refresh events so that only this tab's floors reload.
     */
    private var tabId: String? = null
    private var floorInfo: FloorInfo? = null

    /**
     * The adapter is built around this same list instance, so it must be refilled in place and
     * never reassigned.
     */
    private val mList: MutableList<TangramHorizontalSquare> by lazy { mutableListOf<TangramHorizontalSquare>() }
    private val mAdapter: TangramHorizontalSquareAdapter by lazy { TangramHorizontalSquareAdapter(mList) }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tangram_horizontal_rectangle_fragment, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        tabId = arguments!!.getString("KEY_ID")
        // This value must be non-null, because every later use dereferences floorInfo with !!.
        floorInfo = arguments!!.getSerializable("KEY_OBJECT") as FloorInfo?
        recyclerView.run {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            // Adding the spacing only when none is present keeps the gaps from stacking if
            // initData runs again on the same RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(HorizontalSpacingItemDecoration(dp2px(14), true))
            }
        }
        mAdapter.run {
            // Attaches the adapter to the RecyclerView, so no separate adapter assignment is
            // needed.
            bindToRecyclerView(recyclerView)
            onItemClickListener = this@HorizontalSquareFragment
        }
        tangram_title.text = floorInfo!!.title
        tangram_subtitle.run {
            text = floorInfo!!.subTitle
            // TextUtils.isEmpty is true for both null and "", so a missing subtitle takes up no
            // space.
            visibility = if (TextUtils.isEmpty(floorInfo!!.subTitle)) View.GONE else View.VISIBLE
        }
        // INVISIBLE rather than GONE keeps the header layout the same whether or not the link is
        // shown.
        tangram_more.visibility = if (floorInfo!!.isMore == 1) View.VISIBLE else View.INVISIBLE
        getData()
    }

    @OnClick(R.id.tangram_more)
    fun onClick() {
        // Only interfaceType 12 has a page to open; every other type gets a toast instead.
        if (floorInfo!!.interfaceType == 12) {
            ARouter.getInstance().build("/PAGE/proto/todaynew").navigation()
        } else {
            showToast(this, "removed")
        }
    }

    private fun getData() {
        // An interfaceType other than 3, 6 or 12 matches no branch, so the list stays empty.
        when (floorInfo!!.interfaceType) {
            3 -> {
                val map: MutableMap<String, Any> = HashMap()
                map["isDefault"] = 1
                repositoryManager!!.obtainRetrofitService(ProductService::class.java)
                        .productRecommend(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this))
                        .subscribe(Consumer {
                            // The results are applied after observeOn(mainThread), so the list is
                            // mutated on the UI thread. Clearing first replaces the old items
                            // rather than appending to them.
                            mList.clear()
                            mList.addAll(it)
                            mAdapter.notifyDataSetChanged()
                        }, Consumer<Throwable> { it.printStackTrace() })
            }
            6 -> {
                val map: MutableMap<String, Any> = HashMap()
                map["isDefault"] = 1
                repositoryManager!!.obtainRetrofitService(ProductService::class.java)
                        .productCloseToday(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this))
                        .subscribe(Consumer {
                            mList.clear()
                            mList.addAll(it)
                            mAdapter.notifyDataSetChanged()
                        }, Consumer<Throwable> { it.printStackTrace() })
            }
            12 -> {
                // This requests the first page of 10 items. LinkedHashMap keeps pageSize ahead of
                // pageNumber in insertion order.
                val map: MutableMap<String, Any> = LinkedHashMap()
                map["pageSize"] = 10
                map["pageNumber"] = 1
                repositoryManager!!.obtainRetrofitService(ProductService::class.java)
                        .protoToday(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .map {
                            // Use the avatar as cover and the price as present price when they are set
                            for (item in it) {
                                // This mapping runs on the main thread, after observeOn, and edits
                                // the returned items in place. For example, an empty avatar leaves
                                // the existing coverPic unchanged.
                                if (!item.avatar.isNullOrEmpty()) {
                                    item.coverPic = item.avatar
                                }
                                if (item.price != null) {
                                    item.presentPrice = item.price
                                }
                            }
                            return@map it
                        }
                        .compose(RxLifecycleUtils.bindToLifecycle(this))
                        .subscribe(Consumer {
                            mList.clear()
                            mList.addAll(it)
                            mAdapter.notifyDataSetChanged()
                        }, Consumer<Throwable> { it.printStackTrace() })
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A null position or an item of another type shows an error toast instead of navigating.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is TangramHorizontalSquare) {
            showToast(this, R.string.date_error)
            return
        }
        val item = adapter.getItem(position) as TangramHorizontalSquare
        if (floorInfo!!.interfaceType == 12) {
            // For interfaceType 12, items with state 6 open the auction page by auctionId, and all
            // others open a route by id.
            if (item.state == 6) {
                PageUtils.jumpAuction(activity, item.auctionId)
            } else {
                PageUtils.jumpRouter(activity, 0, item.id)
            }
        } else {
            PageUtils.productJumpCheck(activity, item.id)
        }
    }

    @Subscriber(tag = "TAG_Refresh_Tangram")
    fun refreshEvent(event: RefreshTangramEvent) {
        // An empty tabId acts as a broadcast that refreshes every floor. A non-empty tabId
        // refreshes only the fragments of that tab.
        if (TextUtils.isEmpty(event.tabId) || event.tabId == tabId) {
            getData()
        }
    }

    companion object {
        fun newInstance(floorInfo: FloorInfo?, tabId: String?): HorizontalSquareFragment {
            val fragment = HorizontalSquareFragment()
            // These keys must match the ones read in initData, and floorInfo has to be non-null
            // for initData to succeed.
            fragment.arguments = bundleOf(Pair("KEY_ID", tabId), Pair("KEY_OBJECT", floorInfo))
            return fragment
        }
    }
}
