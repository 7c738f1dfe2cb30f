/*
 * Lets the user pick quantities of cards from a product's card list, then either consign them,
 * deliver them or exchange them, with mType choosing the mode. initData sets up the views for the
 * mode and then loads the filter categories and the card list. Each LuckType in mList holds its
 * own selectedCount, which the all button, the per-card plus and minus buttons and the confirm
 * button all read and write. The total is capped by each card's availableStock and by maxCardNum.
 * Consign and exchange ask the server for recovery tips before a dialog opens, while delivery goes
 * straight to the deliver page.
 */
package com.dralania.mokeng.module.blindbox.card

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.data.entity.newversion.AuctionProductType
import com.dralania.mokeng.app.data.entity.newversion.CardListInfo
import com.dralania.mokeng.app.data.entity.newversion.CardRecoverTips
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.utils.FlowLayoutManager
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.decoration.FlowSpacingItemDecoration
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.blindbox.adapter.CardAdapter
import com.dralania.mokeng.module.newversion.adapter.MoliTypeAdapter1
import com.dralania.mokeng.widget.EmptyView
import com.dralania.mokeng.widget.dialog.ImageDialog
import com.zbc.mwkdialog.MessageDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.card_action_activity.*

import kotlin.math.min

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

/**
 * mType 0 = 寄售填的页面 1 = 发货  2 = 兑换
 */
@Route(path = "/PAGE/blindBox/card/action")
class CardActionActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Injected by ARouter from KEY_ID. It is lateinit, so initData finishes the page when it is
     * missing. It is sent as "pId" with every card list request.
     */
    @Autowired(name = "KEY_ID")
    lateinit var pId: String

    /**
     * Injected from KEY_TYPE. The branches below treat 0 as consignment, 2 as exchange, and 1 as
     * delivery. The layout branch uses the delivery layout for any value other than 0 and 2.
     */
    @Autowired(name = "KEY_TYPE")
    @JvmField
    var mType = 0 // 页面判断条件

    /**
     * Set by the all button, and reset to false whenever the list reloads or a single count is
     * changed by plus or minus.
     */
    private var selectAll = false
    /**
     * Caps the summed selection. The default of 300 is replaced by the server's value from the
     * card list only when that value is positive.
     */
    private var maxCardNum = 300

    /**
     * Filled only in delivery mode. Confirming passes whether it has reached 100 to the deliver
     * page.
     */
    private var energy = 0.00

    /**
     * Shared by reference with mAdapter, so changes to selectedCount show up after a notify call.
     */
    private val mList: MutableList<LuckType> by lazy { mutableListOf<LuckType>() }
    private val mAdapter: CardAdapter by lazy { CardAdapter(mList, true) }

    private val typeAdapter: MoliTypeAdapter1 by lazy { MoliTypeAdapter1(typeList) }
    private val typeList by lazy { mutableListOf<AuctionProductType>() }

    /**
     * Supplies the layout resource for the base activity.
     */
    override fun initView(savedInstanceState: Bundle?) = R.layout.card_action_activity

    override fun initData(savedInstanceState: Bundle?) {
        // Without pId no list can be requested, so the page closes at once.
        if (!this::pId.isInitialized) {
            finish()
            return
        }

        header_left.setOnClickListener { finish() }
        header_title.text = when (mType) {
            0 -> "选择寄售商品"
            1 -> "选择发货商品"
            else -> "选择兑换商品"
        }
        // Delivery layout: the "select one of each" button replaces the all toggle.
        if (mType != 0 && mType != 2) {
            card_detail_all_layout.visibility = View.GONE
            card_detail_btn1.visibility = View.VISIBLE
            SpannableString("确认发货\n已选0件").apply {
                // Index 5 skips the four label characters and the newline, so only the second line
                // (the count) is drawn at 9dp.
                setSpan(AbsoluteSizeSpan(9, true), 5, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                card_detail_btn2.text = this
            }

            card_detail_btn1.setOnClickListener {
                // Gives each card one unit by position, without looking at availableStock. With
                // 350 cards and a limit of 300, items 0 to 299 get 1 and the rest get 0. Pressing
                // it again gives the same result; it does not toggle.
                for ((iw, w) in mList.withIndex()) {
                    w.selectedCount = if (iw >= maxCardNum) 0 else 1
                }
                mAdapter.notifyDataSetChanged()
                // The count shown is min(list size, limit), which matches the loop above: 350
                // cards with a limit of 300 shows 300.
                SpannableString("确认发货\n已选${min(mList.size, maxCardNum)}件，一次最多发货${maxCardNum}个商品").apply {
                    setSpan(AbsoluteSizeSpan(9, true), 5, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    card_detail_btn2.text = this
                }
            }
        } else {
            // Consign and exchange layout. The energy progress stays hidden because energy only
            // applies to delivery.
            card_detail_all_layout.visibility = View.VISIBLE
            card_detail_btn1.visibility = View.GONE
            card_list_progress.visibility = View.GONE
            SpannableString("确认${if (mType == 0) "寄售" else "兑换"}\n已选0件").apply {
                setSpan(AbsoluteSizeSpan(9, true), 5, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                card_detail_btn2.text = this
            }
            card_detail_btn2.setBackgroundResource(if (mType == 0) R.drawable.shape_c_000000_8 else R.drawable.shape_c_0d84fe_8)
            card_detail_all_layout.setOnClickListener {
                selectAll = !selectAll
                var i = 0
                for (w in mList) {
                    if (i >= maxCardNum) {
                        break
                    }
                    // Fills greedily in list order. With a limit of 300 and stocks of 200 and 150,
                    // the first card gets 200 (i=200), the second gets min(150,100)=100, and then
                    // i=300 stops the loop. When selectAll is false, i stays 0, so every card is
                    // reset.
                    w.selectedCount = if (selectAll) min(w.availableStock, maxCardNum - i) else 0
                    i += w.selectedCount
                }
                mAdapter.notifyDataSetChanged()
                GlideArms.with(activity)
                        .load(if (selectAll) R.mipmap.ic_select_box_circle_sel else R.mipmap.ic_select_box_circle_nor)
                        .into(card_detail_all_image)
                // i is the number actually selected, not the list size.
                SpannableString("确认${if (mType == 0) "寄售" else "兑换"}\n已选${i}件，一次最多${if (mType == 0) "寄售" else "兑换"}${maxCardNum}个商品").apply {
                    setSpan(AbsoluteSizeSpan(9, true), 5, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    card_detail_btn2.text = this
                }
            }
        }
        card_detail_btn2.setOnClickListener {
            if (mType == 0 || mType == 2) {
                // Only cards with a positive count are sent, each as an id and count pair.
                val list = mutableListOf<CardDeliverActivity.CardDeliver>()
                for (w in mList) {
                    if (w.selectedCount > 0) list.add(CardDeliverActivity.CardDeliver(w.id, w.selectedCount))
                }
                // The same JSON string is sent to cardRecoverTips and handed to the dialog, so the
                // dialog works on the exact payload the tips were computed for.
                val s = Gson().toJson(list)
                // The second argument is 1 for exchange and 0 for consignment.
                repositoryManager.obtainRetrofitService(OrderService::class.java)
                        .cardRecoverTips(s, if (mType == 2) 1 else 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .subscribe(object : ProgressSubscriber<CardRecoverTips>(activity, errorHandler) {
                            override fun onNext(t: CardRecoverTips) {
                                super.onNext(t)
                                // The dialog gets the tips, the JSON payload, and whether this is
                                // an exchange.
                                CardRecoveryTipsDialog.newInstance(t, s, mType == 2).show(supportFragmentManager, "Dialog_BlindBox_Recovery_Tips")
                            }
                        })
            } else {
                // Delivery passes the selected LuckType objects themselves rather than id and
                // count pairs.
                val list = mutableListOf<LuckType>()
                for (w in mList) {
                    if (w.selectedCount > 0) list.add(w)
                }
                // Only the delivery path refuses to continue when nothing is selected.
                if (list.isEmpty()) {
                    showToast(this, "尚未选择发货商品")
                    return@setOnClickListener
                }
                ARouter.getInstance()
                        .build("/PAGE/blindBox/card/deliver")
                        .withObject("KEY_LIST", list)
                        .withBoolean("KEY_BOOLEAN", energy >= 100)
                        .navigation(activity, LoginNavigationCallbackImpl())
            }
        }
        // The progress bar shows energy, and tapping it explains how energy is used.
        card_list_progress.setOnClickListener {
            MessageDialog.Builder(activity)
                    .setTitle("能量")
                    .setMessage("开启卡册商品可积累能量\n\n发货时可消耗100能量包邮1次")
                    .setConfirm(R.string.i_see)
                    .setCancel(null)
                    .show()
        }
        card_list_filter_recycler.layoutManager = FlowLayoutManager()
        card_list_filter_recycler.addItemDecoration(FlowSpacingItemDecoration(dp2px(8)))
        typeAdapter.bindToRecyclerView(card_list_filter_recycler)
        // Chips are single-select and can be toggled off. Tapping the selected chip clears it and
        // leaves label at "-1", which reloads the unfiltered list.
        typeAdapter.setOnItemClickListener { _, _, position ->
            var label = "-1"
            for ((i, w) in typeList.withIndex()) {
                if (i != position) {
                    w.selected = false
                } else {
                    w.selected = !w.selected
                    if (w.selected) label = w.id
                }
            }
            typeAdapter.notifyDataSetChanged()
            request(label)
        }
        // Cards are laid out four per row.
        card_list_recycler.layoutManager = GridLayoutManager(activity, 4)
        mAdapter.bindToRecyclerView(card_list_recycler)
        // The plus, minus and image buttons in each card cell are routed to onItemChildClick.
        mAdapter.onItemChildClickListener = this
        mAdapter.emptyView = EmptyView(activity)

        // The two requests are independent and may finish in either order.
        initFilter()
        request()
    }

    /**
     * Uses scene 3 for exchange and 2 otherwise, the same mapping that request sends as "scene".
     */
    private fun initFilter() {
        repositoryManager.obtainRetrofitService(OrderService::class.java)
                .cardListClassify(if (mType == 2) 3 else 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<AuctionProductType>>(errorHandler) {
                    override fun onNext(t: List<AuctionProductType>) {
                        // Replaces the categories, so a repeated call does not duplicate chips.
                        typeList.clear()
                        typeList.addAll(t)
                        notifyInserted(typeAdapter, t.size)
                    }
                })
    }

    /**
     * "-1" is the sentinel for no category filter. In that case the "type" key is left out of the
     * query map.
     */
    private fun request(type: String = "-1") {
        val service = repositoryManager.obtainRetrofitService(OrderService::class.java)
        val map = mapOf(
                Pair("pId", pId),
                Pair("scene", if (mType == 2) 3 else 2)
        ).toMutableMap()
        if (type != "-1") {
            map["type"] = type
        }
        service.cardList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<CardListInfo>(errorHandler) {
                    override fun onNext(t: CardListInfo) {
                        // Replaces the list with the response's items, so selections made on the
                        // old items are dropped. The all toggle and its icon are reset to match.
                        mList.clear()
                        mList.addAll(t.cardList)
                        selectAll = false
                        GlideArms.with(activity)
                                .load(R.mipmap.ic_select_box_circle_nor)
                                .into(card_detail_all_image)
                        notifyInserted(mAdapter, t.cardList.size)

                        // A zero or negative value keeps the previous limit.
                        if (t.maxCardNum > 0) maxCardNum = t.maxCardNum
                        // The label is rebuilt to show zero selected and the current limit.
                        SpannableString("确认${
                        if (mType == 0) "寄售" else if (mType == 1) "发货" else "兑换"
                        }\n已选0件，一次最多${
                        if (mType == 0) "寄售" else if (mType == 1) "发货" else "兑换"
                        }$maxCardNum" + "个商品").apply {
                            setSpan(AbsoluteSizeSpan(9, true), 5, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            card_detail_btn2.text = this
                        }
                        // Only delivery mode shows energy. The progress value is truncated, so
                        // 99.9 is drawn as 99, while the text keeps the decimal.
                        if (mType == 1) {
                            energy = t.energy
                            card_list_progress.visibility = View.VISIBLE
                            card_list_progress.setProgress(t.energy.toInt(), t.energy.toString().removeZero())
                        }
                    }
                })
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Guards against a cell whose item is missing or of another type before casting.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is LuckType) {
            showToast(this, R.string.date_error)
            return
        }

        val w = adapter.getItem(position) as LuckType
        when (view.id) {
            R.id.card_item_subtract -> {
                // Stops the count from going below zero.
                if (w.selectedCount == 0) return
                // A manual change means the selection no longer matches select all, so the toggle
                // and its icon are cleared.
                selectAll = false
                GlideArms.with(activity)
                        .load(R.mipmap.ic_select_box_circle_nor)
                        .into(card_detail_all_image)

                w.selectedCount--
                mAdapter.notifyDataSetChanged()
                // The total is recomputed by summing every card instead of being tracked
                // incrementally.
                val i = mList.sumBy { it.selectedCount }
                SpannableString("确认${
                if (mType == 0) "寄售" else if (mType == 1) "发货" else "兑换"
                }\n已选${i}件，一次最多${
                if (mType == 0) "寄售" else if (mType == 1) "发货" else "兑换"
                }${maxCardNum}个商品").apply {
                    setSpan(AbsoluteSizeSpan(9, true), 5, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    card_detail_btn2.text = this
                }
            }
            R.id.card_item_add -> {
                // Capped by the card's own stock and by the maxCardNum limit on the summed
                // selection.
                if (w.selectedCount >= w.availableStock) {
                    showToast(this, "不能超过所拥有数量")
                    return
                }
                // The sum is checked before incrementing, so the total can reach maxCardNum
                // exactly. With a limit of 300, a sum of 299 allows one more, and a sum of 300 is
                // refused.
                if (mList.sumBy { it.selectedCount } >= maxCardNum) {
                    showToast(this, "一次最多选择${maxCardNum}个商品")
                    return
                }
                selectAll = false
                GlideArms.with(activity)
                        .load(R.mipmap.ic_select_box_circle_nor)
                        .into(card_detail_all_image)

                w.selectedCount++
                mAdapter.notifyDataSetChanged()
                val i = mList.sumBy { it.selectedCount }
                SpannableString("确认${
                if (mType == 0) "寄售" else if (mType == 1) "发货" else "兑换"
                }\n已选${i}件，一次最多${
                if (mType == 0) "寄售" else if (mType == 1) "发货" else "兑换"
                }${maxCardNum}个商品").apply {
                    setSpan(AbsoluteSizeSpan(9, true), 5, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    card_detail_btn2.text = this
                }
            }
            // Opens a preview of the card's picture.
            R.id.card_item_image -> ImageDialog(activity, w.skuPicture).show()
        }
    }

    /**
     * Any BlindBoxEvent posted with tag TAG_BlindBox closes this page.
     */
    @Subscriber(tag = "TAG_BlindBox")
    fun onEvent(event: BlindBoxEvent) {
        finish()
    }
}
