/*
 * Shows a backpack screen with two tabs: a three-column grid of props and a two-column staggered
 * grid of models, with one position field choosing which list is visible. initData sets up the tab
 * labels, both RecyclerViews and their adapters, then calls updateIndicator and refreshEvent for
 * the first load. refreshEvent sends two independent service requests, and each result replaces
 * its backing list on the main thread; the method is also annotated as an event-bus subscriber for
 * BackpackEvent. Tapping a child view in a prop row opens a dialog, and a confirmed use calls the
 * use endpoint and then reloads both lists.
 */
package com.dralania.mokeng.module.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.newversion.BackpackEvent
import com.dralania.mokeng.app.data.entity.newversion.MuseumProduct
import com.dralania.mokeng.app.data.entity.newversion.PropInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration3
import com.dralania.mokeng.module.mine.adapter.BackpackHomeAdapter
import com.dralania.mokeng.module.mine.adapter.BackpackModelAdapter
import com.dralania.mokeng.widget.EmptyView
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.backpack_fragment_layout.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber

class BackpackHomeFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemChildClickListener {
     override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)= inflater.inflate(com.dralania.mokeng.R.layout.backpack_fragment_layout, container, false)
       /**
        * refreshEvent clears and refills these same list objects and then notifies the matching
        * adapter, so the adapters are never rebuilt.
        */
       private val mList0 by lazy { mutableListOf<PropInfo>() }
       private val mAdapter0 by lazy { BackpackHomeAdapter(mList0) }
       private val mList1 by lazy { mutableListOf<MuseumProduct>() }
       private val mAdapter1 by lazy { BackpackModelAdapter(mList1,false) }
       override fun initData(savedInstanceState: Bundle?) {
        backpack_layout_indicator0.text= "道具"
        backpack_layout_indicator1.text="模型"
        // Each tab acts only when the other tab is selected, so tapping the current tab does
        // nothing.
        backpack_layout_indicator0.setOnClickListener{
            if(currentPosition==1){
                currentPosition = 0
                updateIndicator()
            }
        }
        backpack_layout_indicator1.setOnClickListener{
            if(currentPosition==0){
                currentPosition = 1
                updateIndicator()
            }
        }


        recyclerView0.layoutManager = GridLayoutManager(context,3)
        recyclerView0.addItemDecoration(GridSpacingItemDecoration(3, 22.dp2px(), true))
        mAdapter0!!.setEmptyView(EmptyView(context!!).apply { setImage(R.mipmap.ic_default_commodity) })
        mAdapter0!!.bindToRecyclerView(recyclerView0)
        // The fragment registers as child-click listener here on the prop adapter but not on the
        // model adapter.
        mAdapter0!!.onItemChildClickListener=this

        // GAP_HANDLING_NONE stops the layout manager from moving items between columns to fill
        // gaps, so an item keeps its column once it is laid out.
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).apply {
            gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        }
        recyclerView1.layoutManager = layoutManager
        recyclerView1.addItemDecoration(GridSpacingItemDecoration3(8.dp2px(),8.dp2px()))
        recyclerView1.setHasFixedSize(true)
        recyclerView1.itemAnimator =null
        // Re-apply item decorations once scrolling stops with the second item at the top of a column.
        recyclerView1.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The array has one slot per span, two here. For example, if scrolling stops with
                // the left column's first fully visible item at 1, positions[0] is 1 and the
                // decorations are recalculated.
                val positions = IntArray(2)
                layoutManager.findFirstCompletelyVisibleItemPositions(positions)
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (positions[0] == 1 || positions[1] == 1)) recyclerView1.invalidateItemDecorations()
            }
        })
        mAdapter1!!.bindToRecyclerView(recyclerView1)
        mAdapter1!!.setEmptyView(EmptyView(activity!!).apply { setImage(R.mipmap.ic_default_order_form) })

        // Pull-to-refresh and load-more are both turned off, so the lists reload only through
        // refreshEvent.
        swipeRefresh.setEnableRefresh(false)
        swipeRefresh.setEnableLoadMore(false)
        // updateIndicator runs before the first load, so the prop grid is visible and the model
        // grid is GONE while data is on its way.
        updateIndicator()
        refreshEvent(BackpackEvent())
    }
    /**
     * 0 selects the prop tab and 1 selects the model tab. The property initializer runs at
     * construction, before initData reads the field.
     */
    private var currentPosition=0

    /**
     * Selection state and visibility come from the same field, so exactly one indicator is
     * selected and exactly one list is visible.
     */
    fun updateIndicator(){
        backpack_layout_indicator0.isSelected= currentPosition ==0
        backpack_layout_indicator1.isSelected=currentPosition==1
        recyclerView0.visibility=if(currentPosition==0)   View.VISIBLE else View.GONE
        recyclerView1.visibility=if(currentPosition==1)  View.VISIBLE else View.GONE
    }
    @Subscriber
    fun refreshEvent(event: BackpackEvent) {
        // The two requests do not depend on each other. Each list updates when its own response
        // arrives, and a failure goes to errorHandler and leaves that list's contents as they
        // were.
        repositoryManager.obtainRetrofitService(CommonService::class.java)
                .myProp()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<PropInfo>>(errorHandler) {
                    override fun onNext(propList: List<PropInfo>) {
                        // Clearing before adding replaces the contents instead of appending: with
                        // 5 old props and 3 new ones, the list ends up holding 3.
                        mList0.clear()
                        mList0.addAll(propList)
                    mAdapter0.notifyInserted(propList.size)
                    }
                })
        repositoryManager.obtainRetrofitService(CommonService::class.java)
                .myModel()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<MuseumProduct>>(errorHandler) {
                    override fun onNext(t: List<MuseumProduct>) {
                        mList1.clear()
                        mList1.addAll(t)
                        mAdapter1.notifyInserted(t.size)
                    }
                })
    }
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A null position or an item that is not a PropInfo shows the data-error toast and stops
        // before the cast below.
        if(adapter.getItem(position) ==null  || adapter.getItem(position) !is PropInfo){
            showToast(R.string.date_error)
            return
        }
        val item=adapter.getItem(position) as PropInfo
        // An overLap of 0 leads to the informational dialog. Any other value leads to the use
        // confirmation.
        if(item!!.overLap==0){
            MessageDialog.Builder(activity)
                    .setMessage("该道具无法重复使用\n是否查看详情？")
                    .setConfirm("查看")
                    .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {

                    }
                })
                    .show()
            return
        }else{
            MessageDialog.Builder(activity)
                    .setMessage("使用${item.intro}" +"，使用后${item.des}，确认使用？")
                    .setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            // The use request is bound to the fragment's lifecycle, so it follows
                            // the fragment and not the dialog.
                            repositoryManager.obtainRetrofitService(CommonService::class.java)
                                    .propUse(item.propId)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(RxLifecycleUtils.bindToLifecycle(this@BackpackHomeFragment))
                                    .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                                        override fun onNext(t:Any) {
                                            super.onNext(t)
                                            // After a successful use, the fragment shows a toast
                                            // and refreshEvent reloads both lists, so the backpack
                                            // reflects the consumed prop.
                                            showToast( R.string.used)
                                            refreshEvent(BackpackEvent())
                                        }
                                    })
                        }
                    })
                    .show()
            return
        }
    }
    companion object {
        /**
         * Builds the fragment without an arguments bundle; all of its data comes from
         * refreshEvent.
         */
        fun newInstance(): BackpackHomeFragment {
            return BackpackHomeFragment()
        }
    }
}
