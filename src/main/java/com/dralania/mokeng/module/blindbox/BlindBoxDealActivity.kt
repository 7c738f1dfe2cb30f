/*
 * Lets the user pick blind-box cabinets and pass them on either to recovery or to an order.
 * initData sets up a three-column grid and calls getList, which fetches the cabinets, filters them
 * and refills the mList shared with the adapter. Item clicks and the select-all control toggle
 * each cabinet's isSelect flag, then call updateBtn to recount the selection and refresh the
 * select-all icon and the bottom button or text. type picks the mode: 0 is recovery, other values
 * take the order path, and in type 1 cabinets with state 132 cannot be selected. A TAG_BlindBox
 * event reloads the list and clears select-all.
 */
package com.dralania.mokeng.module.blindbox

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.blindbox.adapter.BlindBoxDealAdapter
import com.dralania.mokeng.widget.EmptyView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.blindbox_deal_activity.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

import java.math.BigDecimal
import java.util.HashMap

@Route(path = "/PAGE/blindBox/deal")
class BlindBoxDealActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemClickListener {
    @Autowired(name = "KEY_ATTACH")
    @JvmField
    var productType = 0
    /**
     * type is 1 unless it is set elsewhere; 0 switches the page to recovery mode, and the value 5
     * is handed to the adapter as 1.
     */
    var type = 1
    /**
     * Whether the select-all control is on; the select-all click flips it, updateBtn(true)
     * recomputes it and recovery resets it.
     */
    private var selectAll = false
    /**
     * One list instance is shared with the adapter, so getList clears and refills it in place
     * rather than replacing it.
     */
    private val mList: MutableList<BlindBoxCabinet> by lazy { mutableListOf<BlindBoxCabinet>() }
    /**
     * productType is read on first access, so it must already be injected when initData first
     * touches mAdapter; productType 2 turns the adapter's boolean flag on.
     */
    private val mAdapter: BlindBoxDealAdapter by lazy { BlindBoxDealAdapter(mList, productType == 2) }
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.blindbox_deal_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(if (type == 0) R.string.choose_product_recycle else R.string.choose_product_delivery)
        blindbox_deal_recycler.layoutManager = GridLayoutManager(activity, 3)
        mAdapter.setType(if (type == 5) 1 else type)
        mAdapter.setEmptyView(EmptyView(activity).apply {
            setImage(R.mipmap.ic_default_commodity)
            setMsg(getString(R.string.no_dispose_product))
        })
        mAdapter.bindToRecyclerView(blindbox_deal_recycler)
        mAdapter.onItemClickListener = this
        getList()
        updateBtn()
    }

    @OnClick(R.id.header_left, R.id.blindbox_deal_all, R.id.blindbox_deal_btn)
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> finish()
            R.id.blindbox_deal_all -> {
                for (cabinet in mList) {
                    // In type 1, state 132 cabinets are skipped, so select-all never marks them.
                    if (type == 1 && cabinet.state == 132) continue
                    cabinet.isSelect = !selectAll
                }
                mAdapter.notifyDataSetChanged()
                // Flipped after the loop because the loop writes !selectAll as each item's new
                // value.
                selectAll = !selectAll
                GlideArms.with(activity).load(if (selectAll) R.mipmap.ic_sel_pre_yellow else R.mipmap.ic_sel_nor).into(blindbox_deal_image)
                updateBtn()
            }
            R.id.blindbox_deal_btn -> {
                val list = mutableListOf<BlindBoxCabinet>()
                for (cabinet in mList) {
                    if (cabinet.isSelect) list.add(cabinet)
                }
                // Only selected cabinets are passed on: type 0 opens the recovery tips dialog, any
                // other type opens the order page, with productType 5 sent as 3.
                if (type == 0) BlindBoxRecoveryTipsDialog.newInstance(list).show(supportFragmentManager, "Dialog_BlindBox_Recovery_Tips") else
                    ARouter.getInstance().build("/PAGE/blindBox/order").withObject("KEY_LIST", list).withInt("KEY_ATTACH", if (productType == 5) 3 else productType).navigation(activity, LoginNavigationCallbackImpl())
            }
            else -> {
            }
        }
    }

    private fun getList() {
        val map: HashMap<String, Any> = hashMapOf()
        // A single page of up to 1000 entries is requested; no later pages are fetched.
        map["pageNumber"] = 1
        map["pageSize"] = 1000
        // Maps productType to the request's type: 1 to 2, 2 to 3, 5 to 5, anything else to 0.
        map["type"] = when (productType) {
            1 -> 2
            5 -> 5
            2 -> 3
            else -> 0
        }
        repositoryManager.obtainRetrofitService(OrderService::class.java).orderBoxCabinet(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .flatMap {
                    // In recovery mode (type 0), cabinets with pType 11 are dropped before
                    // display.
                    Observable.fromIterable(it)
                            .filter { cabinet -> !(cabinet.pType == 11 && type == 0) }
                            .toList()
                            .toObservable()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<BlindBoxCabinet>>(errorHandler) {
                    override fun onNext(blindBoxCabinets: List<BlindBoxCabinet>) {
                        mList.clear()
                        mList.addAll(blindBoxCabinets)
                        mAdapter.notifyDataSetChanged()
                        // If every loaded cabinet has state 132, or the result is empty,
                        // select-all is disabled and its icon reset; the first selectable cabinet
                        // returns early and leaves the control as it is.
                        if (type == 1) {
                            for (cabinet in blindBoxCabinets) {
                                if (cabinet.state != 132) {
                                    return
                                }
                            }
                            blindbox_deal_all.isEnabled = false
                            GlideArms.with(activity).load(R.mipmap.ic_sel_nor).into(blindbox_deal_image)
                        }
                    }
                })

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Guards against a missing row or a row of another type before the cast below.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is BlindBoxCabinet) {
            showToast(R.string.date_error)
            return
        }
        val cabinet = adapter.getItem(position) as BlindBoxCabinet
        // Locked type 1 cabinets show a tip instead of toggling.
        if (type == 1 && cabinet.state == 132) {
            showToast(R.string.presell_delivery_tips)
            return
        }
        cabinet.isSelect = !cabinet.isSelect
        // Rebinds only this row, passing a payload, rather than the whole list.
        mAdapter.notifyItemChanged(position, 100)
        updateBtn(true)
    }

    /**
     * Counts the selected cabinets; with updateBtn true it also recomputes selectAll and its icon,
     * which initData's call skips.
     */
    private fun updateBtn(updateBtn: Boolean = false) {
        var sum = BigDecimal.ZERO
        var size = 0
        if (mList.size > 0) {
            val list = mList
            // On item clicks, selectAll is recomputed: true only if every selectable item in mList
            // is selected.
            if (updateBtn) selectAll = true
            for (cabinet in list) {
                if (cabinet.isSelect) {
                    size++
                    sum = sum.add(BigDecimal(cabinet.recoverMoney!!.toString()))
                } else if (updateBtn && !(type == 1 && cabinet.state == 132)) selectAll = false
            }
            if (updateBtn) GlideArms.with(activity).load(if (selectAll) R.mipmap.ic_sel_pre_yellow else R.mipmap.ic_sel_nor).into(blindbox_deal_image)
        }
        // In recovery mode the button is enabled only when at least one cabinet is selected; other
        // modes update the text instead.
        if (type == 0) blindbox_deal_btn.isEnabled = size > 0 else {
            // Below five, the text shows the count and the remainder up to five, e.g. 3 selected
            // gives 3 and 2; at five or more a fixed text is shown.
            blindbox_deal_text.text = if (size > 4) "已获包邮" else "已选${size}件还差${(5 - size)}件包邮"
        }
    }

    /**
     * Posted by BlindBoxDialogActivity when its last entry is closed; reloads the list, clears
     * select-all and resets the text to the zero-selected form.
     */
    @Subscriber(tag = "TAG_BlindBox")
    fun recovery(event: BlindBoxEvent) {
        getList()
        if (selectAll) {
            selectAll = false
            GlideArms.with(activity).load(R.mipmap.ic_sel_nor).into(blindbox_deal_image)
        }
        blindbox_deal_text.text = "已选0件还差5件包邮"
    }
}
