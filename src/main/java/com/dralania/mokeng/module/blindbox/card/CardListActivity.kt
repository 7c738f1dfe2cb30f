/*
 * Shows a card album: a row of category filters and a four-column grid of cards for the album id
 * handed in through the router. initData checks the id, wires the views and buttons, and loads the
 * categories once. onResume and every category tap call request(), so the grid reloads each time
 * the screen comes back to the foreground. The chosen category is kept in mType and the server's
 * album id in pId. Both loads run on the io scheduler, deliver on the main thread and are bound to
 * the activity lifecycle.
 */
package com.dralania.mokeng.module.blindbox.card

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.data.entity.newversion.AuctionProductType
import com.dralania.mokeng.app.data.entity.newversion.CardListInfo
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.utils.FlowLayoutManager
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.decoration.FlowSpacingItemDecoration
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.blindbox.adapter.CardAdapter
import com.dralania.mokeng.module.newversion.adapter.MoliTypeAdapter1
import com.dralania.mokeng.widget.EmptyView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.card_list_activity.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/blindBox/card/list")
class CardListActivity : MySupportActivity<IPresenter>() {

    /**
     * Filled from the KEY_ID extra; initData closes the screen when it was never set or is empty.
     */
    @Autowired(name = "KEY_ID")
    lateinit var id: String

    /**
     * Set only from a card list response, so it stays null until the first request succeeds, and
     * the three action buttons forward whatever it holds at click time.
     */
    private var pId: String? = null    //卡册id
    /**
     * "-1" stands for no category, and request() then leaves the type parameter out.
     */
    private var mType = "-1"   //分类

    private val mList by lazy { mutableListOf<LuckType>() }
    private val mAdapter by lazy { CardAdapter(mList) }
    private val typeList by lazy { mutableListOf<AuctionProductType>() }
    private val typeAdapter by lazy { MoliTypeAdapter1(typeList) }

    override fun initData(savedInstanceState: Bundle?) {
        // isInitialized is checked first because reading an unset lateinit property throws.
        if (!::id.isInitialized || id.isEmpty()) {
            finish()
        } else {
            header_left.setOnClickListener {
                finish()
            }
            header_title.text = "卡册"
            card_list_filter_recycler.layoutManager = FlowLayoutManager()
            card_list_filter_recycler.addItemDecoration(FlowSpacingItemDecoration(8.dp2px()))
            typeAdapter.bindToRecyclerView(card_list_filter_recycler)
            // At most one category is selected after a tap. For example, with A (selected) and B:
            // tapping A clears it and mType stays "-1", so all cards show. Tapping B clears A,
            // selects B and sets mType to B's id.
            typeAdapter.setOnItemClickListener { _, _, position ->
                mType = "-1"
                typeList.forEachIndexed { index, moliType ->
                    if (index != position) {
                        moliType.selected = false
                    } else {
                        moliType.selected = !moliType.selected
                        if (moliType.selected) {
                            mType = moliType.id
                        }
                    }
                }
                typeAdapter.notifyDataSetChanged()
                request()
            }
            card_list_recycler.layoutManager = GridLayoutManager(activity, 4)
            mAdapter.bindToRecyclerView(card_list_recycler)
            mAdapter.setEmptyView(EmptyView(activity))
            // Reacts to child view clicks and uses the position to read the card id from mList.
            mAdapter.setOnItemChildClickListener { _, _, position ->
                PageUtils.jumpCardDetail(activity, mList[position].id)
            }

            // The three buttons open the same route and differ only in KEY_TYPE 0, 1 or 2.
            // LoginNavigationCallbackImpl is passed as the navigation callback.
            card_detail_btn1.setOnClickListener {
                ARouter.getInstance().build("/PAGE/blindBox/card/action")
                        .withInt("KEY_TYPE", 0)
                        .withString("KEY_ID", pId)
                        .navigation(activity,LoginNavigationCallbackImpl())
            }
            card_detail_btn2.setOnClickListener {
                ARouter.getInstance().build("/PAGE/blindBox/card/action")
                        .withInt("KEY_TYPE", 1)
                        .withString("KEY_ID", pId)
                        .navigation(activity,LoginNavigationCallbackImpl())
            }
            card_detail_btn3.setOnClickListener {
                ARouter.getInstance().build("/PAGE/blindBox/card/action")
                        .withInt("KEY_TYPE", 2)
                        .withString("KEY_ID", pId)
                        .navigation(activity,LoginNavigationCallbackImpl())
            }
            initFilter()
        }
    }

    /**
     * Reloads the cards on every return to the foreground, which also covers the first load after
     * initData.
     */
    override fun onResume() {
        super.onResume()
        request()
    }

    private fun initFilter() {
        repositoryManager.obtainRetrofitService(OrderService::class.java)
                .cardListClassify(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    it.result
                }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<AuctionProductType>>(errorHandler) {
                    override fun onNext(t: List<AuctionProductType>) {
                        // The category list is replaced wholesale, then the adapter is told how
                        // many items arrived.
                        typeList.clear()
                        typeList.addAll(t)
                        typeAdapter.notifyInserted(t.size)
                    }
                })
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.card_list_activity

    /**
     * Builds the query from pId = id and scene = 1, plus type only when a category is chosen. For
     * example, with mType "5" the map is {pId, scene 1, type "5"}.
     */
    private fun request() {
        repositoryManager.obtainRetrofitService(OrderService::class.java)
                .cardList(mutableMapOf<String, Any>(
                        Pair("pId", id),
                        Pair("scene", 1)).apply {
                            // "-1" means no category filter
                            if (mType != "-1") {
                                put("type", mType)
                            }
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<CardListInfo>(errorHandler) {

                    override fun onNext(t: CardListInfo) {
                        // The old cards are cleared before the new page is added, so repeated
                        // reloads never duplicate entries.
                        mList.clear()
                        mList.addAll(t.cardList)
                        mAdapter.notifyInserted(t.cardList.size)
                        // Keeps the album id from the response for the action buttons, then shows
                        // how many cards are owned against the total count.
                        pId = t.pId
                        card_list_have_card.text = t.haveCardNum.toString()
                        card_list_card_num.text = t.cardNum.toString()
                    }
                })
    }
}
