/*
 * Shows the user's coupon cards in one list, loading them from CommonService.couponList each time
 * the screen resumes and replacing the list contents when they arrive. The adapter works on the
 * same mList, so a response only has to clear it, refill it and notify. Tapping a child view of a
 * card acts on the card's type. Types 0 and 2 navigate away. Type 1 asks for confirmation, calls
 * couponDiamond with the card id and reloads the list on success. Any other type does nothing.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.CouponInfo
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.module.coupon.adapter.MedalAdapter
import com.dralania.mokeng.widget.EmptyView
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.common_activity_recycler.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/mine/card")
class MineCardActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Backing list handed to the adapter below. request() changes it in place rather than
     * replacing it, so the adapter keeps showing current data.
     */
    private val mList by lazy { mutableListOf<CouponInfo>() }
    private val mAdapter by lazy { MedalAdapter(mList) }

    /**
     * The synthetic view references used in initData come from this layout.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.common_activity_recycler
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = "卡包"
        header_left.setOnClickListener {
            finish()
        }

        recyclerView.layoutManager = LinearLayoutManager(activity)

        // The empty view is set after binding and appears whenever mList has no items, for example
        // when couponList returns an empty result.
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.emptyView = EmptyView(activity)
        mAdapter.onItemChildClickListener = this

        // Pull-to-refresh and load-more are both off, so the list reloads only on resume or after
        // a card is used.
        swipeRefresh.setEnableRefresh(false)
        swipeRefresh.setEnableLoadMore(false)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so coming back from a page that a card opened shows the current
        // list.
        request()
    }

    fun request() {
        //获取列表
        repositoryManager
                .obtainRetrofitService(CommonService::class.java)
                .couponList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<CouponInfo>>(errorHandler) {
                    // Runs on the main thread because of observeOn. An error goes to errorHandler
                    // and leaves the previous list untouched.
                    override fun onNext(coupons: List<CouponInfo>) {
                        mList.clear()
                        mList.addAll(coupons)
                        mAdapter.notifyDataSetChanged()
                    }
                })
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Skips taps whose position has no CouponInfo item, so the cast on the next line cannot
        // fail.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is CouponInfo) return
        val info = adapter.getItem(position) as CouponInfo
        when (info.type) {
            // With no target id the card opens the home page; otherwise it opens its target
            // through jumpLuck.
            0, 2 -> {
                if (info.useTargetId.isNullOrEmpty()) {
                    ARouter.getInstance().build("/PAGE/base/home").navigation()
                } else {
                    // The non-null assertion holds because isNullOrEmpty returned false above.
                    PageUtils.jumpLuck(activity, info.useTargetId!!)
                }
            }
            // For type 1, the dialog message shows the amount as a Double string passed through
            // removeZero before the user confirms.
            1 -> {
                //使用钻石卡
                MessageDialog.Builder(activity)
                        .setMessage("使用后将获得${info.amount.toDouble()
                                .toString().removeZero()}钻石，确认使用？")
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                repositoryManager
                                        .obtainRetrofitService(CommonService::class.java)
                                        .couponDiamond(info.id)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(RxLifecycleUtils.bindToLifecycle(this@MineCardActivity))
                                        .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                                            // After a successful use, a toast appears and
                                            // request() fetches the list again so it reflects the
                                            // server's state.
                                            override fun onNext(t: Any) {
                                                this@MineCardActivity.showToast("使用成功")
                                                request()
                                            }
                                        })
                            }
                        })
                        .show()
            }
        }
    }
}
