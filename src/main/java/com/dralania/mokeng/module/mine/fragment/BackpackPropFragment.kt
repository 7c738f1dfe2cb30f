package com.dralania.mokeng.module.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.newversion.BackpackEvent
import com.dralania.mokeng.app.data.entity.newversion.PropInfo
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration
import com.dralania.mokeng.module.mine.adapter.BackpackPropAdapter
import com.dralania.mokeng.widget.EmptyView
import com.zbc.mwkdialog.MessageDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.common_layout_recycler.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus

/**
 * @Description 背包道具
 */
class BackpackPropFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Backing list shared with mAdapter, which holds this same instance, so onNext edits it in
     * place and only then calls notifyDataSetChanged.
     */
    private val mList by lazy { mutableListOf<PropInfo>() }
    private val mAdapter by lazy { BackpackPropAdapter(mList) }


    /**
     * Inflates the shared recycler layout; recyclerView and swipeRefresh used in initData come
     * from it through synthetic view lookup.
     */
    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.common_layout_recycler, container, false)


    override fun initData(savedInstanceState: Bundle?) {
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        // Uses the same 3 columns as the GridLayoutManager above; spacing is 22 dp converted to
        // pixels.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(3, 22.dp2px(), true))
        // context!! throws if the fragment is not attached when initData runs.
        val emptyView = EmptyView(context!!)
        emptyView.setImage(R.mipmap.ic_default_commodity)
        // Set before bindToRecyclerView so the placeholder image shows whenever the list has no
        // items, including before the request returns or after it fails.
        mAdapter.emptyView = emptyView
        mAdapter.bindToRecyclerView(recyclerView)
        // Pull-to-refresh and load-more are both off, so the request below is the only load for
        // this view.
        swipeRefresh.setEnableRefresh(false)
        swipeRefresh.setEnableLoadMore(false)
        mAdapter.onItemChildClickListener = this
        // 获取背包道具列表数据
        repositoryManager.obtainRetrofitService(CommonService::class.java).propList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<PropInfo>>(errorHandler) {
                    // Replaces the whole list with the server's result; an empty result leaves the
                    // empty view showing. Errors go to errorHandler and the list keeps its old
                    // contents.
                    override fun onNext(propList: List<PropInfo>) {
                        mList.clear()
                        mList.addAll(propList)
                        mAdapter.notifyDataSetChanged()
                    }
                })
    }

    /**
     * Runs for child-view clicks inside an item and asks the user to confirm buying that prop.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Shows the data-error toast and stops when the position has no item or the item is not a
        // PropInfo, so the cast below cannot fail.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is PropInfo) {
            showToast(R.string.date_error)
            return
        }
        val item = adapter.getItem(position) as PropInfo
        // The dialog shows the prop's des as its message; the confirm listener sends propBuy with
        // the item's propId, bound to this fragment's lifecycle.
        MessageDialog.Builder(activity)
                .setTitle("确认支付")
                .setMessage(item.des)
                .setConfirm("确认购买")
                .setListener { dialog ->
                    repositoryManager.obtainRetrofitService(CommonService::class.java).propBuy(item.propId, 1)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(RxLifecycleUtils.bindToLifecycle(this))
                            .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                                override fun onNext(t: Any) {
                                    // Calls the base ProgressSubscriber handling before the
                                    // success toast.
                                    super.onNext(t)
                                    showToast(R.string.buy_success)
                                    // Broadcasts BackpackEvent for other subscribers to react to;
                                    // this fragment does not reload its own list here.
                                    EventBus.getDefault().post(BackpackEvent())
                                }
                            })
                }
                .show()
    }

    companion object {
        /**
         * Takes no arguments, so every instance starts empty and loads its data in initData.
         */
        fun newInstance(): BackpackPropFragment {
            return BackpackPropFragment()
        }
    }

}
