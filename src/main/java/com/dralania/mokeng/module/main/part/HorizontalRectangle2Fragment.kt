/*
 * Shows a titled horizontal strip of the user's playing entries inside a tab page, loading the
 * list from CommonService and opening a different page depending on the type of the tapped entry.
 * newInstance packs the tab id and FloorInfo into the arguments. initData reads them back, wires
 * the RecyclerView and adapter, fills the header, then calls getData. getData refills mList, which
 * the adapter shares, and notifies the adapter. A RefreshTangramEvent carrying this tab id, or an
 * empty one, reloads the list.
 */
package com.dralania.mokeng.module.main.part

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.FloorInfo
import com.dralania.mokeng.app.data.entity.newversion.UserPlaying
import com.dralania.mokeng.app.event.RefreshTangramEvent
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.decoration.HorizontalSpacingItemDecoration
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.main.adapter.TangramHorizontalRectangle2Adapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.tangram_horizontal_rectangle_fragment.*
import org.simple.eventbus.Subscriber

class HorizontalRectangle2Fragment : MySupportFragment<IPresenter>(),
    BaseQuickAdapter.OnItemClickListener {

    /**
     * This is the same list instance handed to the adapter, so it must be cleared and refilled in
     * place; assigning a new list would leave the adapter showing old data.
     */
    private val mList: MutableList<UserPlaying> by lazy { mutableListOf<UserPlaying>() }
    private val mAdapter: TangramHorizontalRectangle2Adapter by lazy {
        TangramHorizontalRectangle2Adapter(mList)
    }

    companion object {
        fun newInstance(floorInfo: FloorInfo?, tabId: String?): HorizontalRectangle2Fragment {
            val fragment = HorizontalRectangle2Fragment()
            // These keys must match the ones read in initData, where FloorInfo comes back through
            // getSerializable.
            fragment.arguments = bundleOf(
                "KEY_ID" to tabId, "KEY_OBJECT" to floorInfo
            )
            return fragment
        }
    }

    private var tabId: String? = null
    private var floorInfo: FloorInfo? = null

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.tangram_horizontal_rectangle_fragment, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Arguments are force-unwrapped, so the fragment must be built through newInstance or
        // otherwise given arguments.
        tabId = arguments!!.getString("KEY_ID")
        floorInfo = arguments!!.getSerializable("KEY_OBJECT") as FloorInfo?
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.addItemDecoration(HorizontalSpacingItemDecoration(dp2px(14), true))
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.onItemClickListener = this

        // floorInfo is force-unwrapped here, so a null FloorInfo passed to newInstance fails
        // during setup.
        tangram_title.text = floorInfo!!.title
        tangram_subtitle.text = floorInfo!!.subTitle
        // An empty or null subtitle is removed from layout with GONE, while the more button stays
        // INVISIBLE and keeps its space.
        tangram_subtitle.visibility = if (TextUtils.isEmpty(floorInfo!!.subTitle)) View.GONE else View.VISIBLE
        tangram_more.visibility = View.INVISIBLE

        getData()
    }

    private fun getData() {
        // The request runs on the IO scheduler and delivers on the main thread, so the adapter can
        // be touched in the callback. Lifecycle binding drops results that arrive after the
        // fragment is gone. Errors are swallowed, so a failed load keeps whatever list was shown
        // before.
        repositoryManager.obtainRetrofitService(CommonService::class.java)
            .userPlayList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe({ list ->
                mList.clear()
                mList.addAll(list)
                mAdapter.notifyDataSetChanged()
            }, { })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A position with no item, or an item of another class, shows a toast instead of failing
        // the cast below.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is UserPlaying) {
            showToast(R.string.date_error)
            return
        }
        val bean = adapter.getItem(position) as UserPlaying
        // Type 3 opens the proto list with id and name, 4 opens the lucky page with the name, and
        // 7 opens the mokeng lucky page. All three also post an action record whose result and
        // errors are ignored. Type 8 hands its content to PageUtils.jumpLuck, and any other type
        // shows a toast.
        when (bean.type) {
            3 -> {
                ARouter.getInstance().build("/PAGE/proto/list")
                    .withString("KEY_OTHER", bean.id)
                    .withString("KEY_NAME", bean.name)
                    .navigation()
                repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .actionRecord(mutableMapOf<String, Any>("event" to "peopleplay_manghe_click"))
                    .subscribeOn(Schedulers.io())
                    .subscribe({ }, { })
            }
            4 -> {
                ARouter.getInstance().build("/PAGE/lucky").withString("KEY_NAME", bean.name).navigation()
                repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .actionRecord(mutableMapOf<String, Any>("event" to "peopleplay_yifanshang_click"))
                    .subscribeOn(Schedulers.io())
                    .subscribe({ }, { })
            }
            7 -> {
                ARouter.getInstance().build("/PAGE/mokeng/lucky").navigation()
                repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .actionRecord(mutableMapOf<String, Any>("event" to "peopleplay_molishang_click"))
                    .subscribeOn(Schedulers.io())
                    .subscribe({ }, { })
            }
            8 -> {
                PageUtils.jumpLuck(mContext, bean.content)
            }
            else -> showToast(R.string.wrong_type_upgrade_app_version)
        }
    }

    /**
     * The tag must equal the one used when posting the event, or this method is never called.
     */
    @Subscriber(tag = "TAG_Refresh_Tangram")
    fun refreshEvent(refresh: RefreshTangramEvent) {
        // An empty tab id acts as a broadcast. For example, tabId "" refreshes every strip, while
        // a matching id refreshes only this one.
        if (TextUtils.isEmpty(refresh.tabId) || refresh.tabId == tabId) {
            getData()
        }
    }
}
