/*
 * Shows the user's browsing history in a pull-to-refresh list and lets each entry be opened or
 * marked as wanted. initData sets up the header, list, adapter listeners and empty view, then
 * loads the data through getHistory, which pull-to-refresh also calls. mList is handed to
 * HistoryAdapter when the adapter is created and is read by both click handlers. A child click
 * sends addWant and updates that entry's collection fields from the server's reply.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.newversion.HistoryBrowse
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.module.mine.adapter.HistoryAdapter
import com.dralania.mokeng.widget.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.common_activity_recycler.*
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

/**浏览记录**/
@Route(path = Constants.PageRouter.HistoryBrowse)
class MineHistoryActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener{
    /**
     * Never reassigned: each load refills this same instance, the one HistoryAdapter received.
     */
    val mList: MutableList<HistoryBrowse>by lazy { mutableListOf<HistoryBrowse>() }
    val mAdapter: HistoryAdapter by lazy { HistoryAdapter(mList) }

    override fun initView(savedInstanceState: Bundle?): Int =R.layout.common_activity_recycler

    override fun initData(savedInstanceState: Bundle?) {

        header_title.text=getString(R.string.browse_history)
        header_left.setOnClickListener { finish() }
        recyclerView.layoutManager=LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.onItemClickListener=this
        mAdapter.onItemChildClickListener=this
        mAdapter.emptyView=EmptyView(activity!!).also { it.setMsg(getString(R.string.no_browse_history)) }
        // Only refresh is enabled, since one historyBrowse call returns the whole list.
        swipeRefresh.setEnableLoadMore(false)
        swipeRefresh.setOnRefreshListener { getHistory() }
        getHistory()
    }

    /**获取历史*/
    private fun getHistory() {
        // The request runs on the io scheduler and results arrive on the main thread. Only the
        // response's result field is passed on, and the subscription is bound to this activity's
        // lifecycle.
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .historyBrowse()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { t->t.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<MutableList<HistoryBrowse>>(activity,errorHandler) {
                    override fun onNext(historyList: MutableList<HistoryBrowse>) {
                        super.onNext(historyList)
                        // Clearing first makes a refresh replace the list instead of appending a
                        // second copy of every entry.
                        mList.clear()
                        //数据填充
                        mList.addAll(historyList)
                        mAdapter.notifyDataSetChanged()
                        // The loading indicator is stopped here and in onError, so a failed
                        // refresh does not keep it spinning.
                        swipeRefresh?.hideLoading(true)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        swipeRefresh?.hideLoading(true)
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        // type picks the target page. For type 0, state 11 is sent as 9 and any other state is
        // passed unchanged, so state 11 goes as 9 while state 3 stays 3. Types other than 0, 1, 2
        // and 4 do nothing.
        if (mList[position].type==0){
            PageUtils.productJumpCheck(activity,mList[position].id,if (mList[position].state==11)9 else mList[position].state)
        }else if (mList[position].type==1){
            PageUtils.jumpRouter(activity,0,mList[position].id)
        }else if (mList[position].type==2){
            PageUtils.jumpAuction(activity,mList[position].id)
        }else if (mList[position].type==4){
            PageUtils.jumpBuyDemand(activity,mList[position].id)
        }
    }

    /**
     * Any child view in the row triggers the same addWant call for that entry's id and type.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .addWant(mList[position].id,mList[position].type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { t->t.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<Int>(activity,errorHandler) {
                    override fun onNext(integer: Int) {
                        super.onNext(integer)
                        mList[position].isColl=integer
                        // A reply of 1 counts as added and raises the count, so 5 becomes 6. Any
                        // other reply lowers the count but never below 0: 5 becomes 4, and 0 stays
                        // 0.
                        mList[position].collNum=if (integer==1)mList[position].collNum+1 else if (mList[position].collNum>0) mList[position].collNum-1 else 0
                        mAdapter.notifyDataSetChanged()
                    }
                })

    }




}
