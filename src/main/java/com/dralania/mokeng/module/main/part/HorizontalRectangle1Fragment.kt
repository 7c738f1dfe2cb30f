/*
 * Shows one horizontal, scrollable row of subjects for a page floor. newInstance stores the tab id
 * and FloorInfo in the arguments, and initData reads them back, sets up the RecyclerView and
 * header texts, then calls getData. getData requests the subject list and refills mList on the
 * main thread. Tapping an item opens the subject home page with a shared-element transition, and
 * tapping a child view opens the subject list page. A refresh event reloads the row when its tab
 * id is empty or equals this fragment's.
 */
package com.dralania.mokeng.module.main.part

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.os.bundleOf
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.FloorInfo
import com.dralania.mokeng.app.data.entity.newversion.Subject
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.RefreshTangramEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.decoration.HorizontalSpacingItemDecoration
import com.dralania.mokeng.module.main.adapter.TangramHorizontalRectangle1Adapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.simple.eventbus.Subscriber

@SuppressLint("CheckResult")
class HorizontalRectangle1Fragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener {

    private var floorInfo: FloorInfo? = null
    private val mList: MutableList<Subject> by lazy { mutableListOf<Subject>() }
    /**
     * The adapter wraps mList itself, so getData changes that same list and only has to notify the
     * adapter.
     */
    private val mAdapter: TangramHorizontalRectangle1Adapter by lazy { TangramHorizontalRectangle1Adapter(mList) }
    private var tabId: String? = null

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tangram_horizontal_rectangle_fragment, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Needs the arguments from newInstance. initData also needs a non-null FloorInfo, because
        // the header lines below dereference it with !!.
        tabId = arguments!!.getString("KEY_ID")
        floorInfo =
            arguments!!.getSerializable("KEY_OBJECT") as FloorInfo?
        requireView().findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).let {
            it.addItemDecoration(HorizontalSpacingItemDecoration(dp2px(14), true))
        }
        // Binds the adapter to the RecyclerView that was given its layout manager and spacing
        // above.
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        mAdapter.onItemClickListener = this
        mAdapter.setOnItemChildClickListener { _, _, _ ->
            ARouter.getInstance().build("/PAGE/subject/list").navigation()
        }
        requireView().findViewById<TextView>(R.id.tangram_title).let {
            it.text = floorInfo!!.title
        }
        requireView().findViewById<TextView>(R.id.tangram_subtitle).let {
            it.text = floorInfo!!.subTitle
        }
        // An empty or null subtitle hides the view entirely, so a floor with subtitle "" shows
        // only its title.
        requireView().findViewById<TextView>(R.id.tangram_subtitle).let {
            it.visibility =
                if (TextUtils.isEmpty(floorInfo!!.subTitle)) View.GONE else View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tangram_more).let {
            // INVISIBLE hides the view but keeps its layout space, unlike GONE.
            it.visibility = View.INVISIBLE
        }
        getData()
    }

    private fun getData() {
        repositoryManager.obtainRetrofitService(ProductService::class.java).subjectList(
            mutableMapOf<String, Any>().apply {
                put("type", 1)
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map {
            it.result
        }.compose(RxLifecycleUtils.bindToLifecycle<List<Subject>>(this as Lifecycleable)).subscribe({
            // Clearing before adding replaces the list, so repeated refreshes never duplicate
            // items.
            mList.clear()
            mList.addAll(it)
            mAdapter.notifyDataSetChanged()
        }, { })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // If the item is missing or is not a Subject, a toast is shown and nothing opens.
        if (adapter.getItem(position) != null && adapter.getItem(position) is Subject) {
            ARouter.getInstance().build("/PAGE/subject/home").withObject(
                "KEY_OBJECT",
                adapter.getItem(position) as Subject
            ).withOptionsCompat(
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity!!,
                    Pair<View, String>(view.findViewById(R.id.tangram_rectangle_image_layout), "subjectImage")
                )
            ).navigation(activity)
        } else {
            showToast(this, R.string.date_error)
        }
    }

    @Subscriber(tag = "TAG_Refresh_Tangram")
    fun refreshEvent(event: RefreshTangramEvent) {
        // An empty tab id acts as a broadcast. An event with tabId "" reloads every instance,
        // while "A" reloads only fragments created with tab id "A".
        if (TextUtils.isEmpty(event.tabId) || event.tabId == tabId) {
            getData()
        }
    }

    companion object {
        /**
         * Both values may be null. They are stored under the keys that initData reads back.
         */
        fun newInstance(floorInfo: FloorInfo?, tabId: String?): HorizontalRectangle1Fragment {
            return HorizontalRectangle1Fragment().apply {
                arguments = bundleOf(
                    "KEY_ID" to tabId,
                    "KEY_OBJECT" to floorInfo
                )
            }
        }
    }

}
