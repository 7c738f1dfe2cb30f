/*
 * Lists the user's blind box cabinet items in a three-column grid. The user can toggle items one
 * at a time or all at once, then send the chosen ids to the gift endpoint. The value that endpoint
 * returns is shared to WeChat along with the cover picture of the first selected item. The list is
 * fetched again on every onResume and refilled in place in mList, which the adapter also holds.
 * Selection lives in each item's isSelect flag, and updateBtn rebuilds the select-all flag, its
 * icon and the selected-count label from those flags after every change.
 */
package com.dralania.mokeng.module.blindbox

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import butterknife.OnClick
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.module.blindbox.adapter.BlindBoxTransAdapter
import com.dralania.mokeng.widget.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.blindbox_trans_activity.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import java.math.BigDecimal

// 赠送盲盒界面
@Route(path = "/PAGE/blindBox/trans")
class BlindBoxTransActivity: MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemClickListener {

    /**
     * updateBtn sets this to true only when the list is non-empty and every item is selected, and
     * the select-all click reads it before flipping it.
     */
    private var selectAll = false // 全选状态
    /**
     * The adapter is built over mList itself, so getList must clear and refill that list rather
     * than assign a new one.
     */
    private val mAdapter by lazy { BlindBoxTransAdapter(mList) }
    private val mList by lazy { mutableListOf<BlindBoxCabinet>() }

    override fun initView(savedInstanceState: Bundle?) = R.layout.blindbox_trans_activity

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = "选择赠送商品"
        blindbox_deal_recycler.layoutManager = GridLayoutManager(activity, 3)
        mAdapter.emptyView = EmptyView(activity).apply { setImage(R.mipmap.ic_default_commodity); setMsg(getString(R.string.no_dispose_product)) }
        mAdapter.bindToRecyclerView(blindbox_deal_recycler)
        mAdapter.onItemClickListener = this
    }

    override fun onResume() {
        super.onResume()
        getList()
    }

    // 点击事件
    @OnClick(R.id.header_left, R.id.blindbox_deal_all, R.id.blindbox_deal_btn)
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> finish()
            R.id.blindbox_deal_all -> {
                // Every item is set to the opposite of the current flag: with two of three items
                // selected, selectAll is false, so all three become selected and the flag then
                // becomes true.
                mList.forEach { it.isSelect = !selectAll }
                mAdapter.notifyDataSetChanged()
                selectAll = !selectAll
                GlideArms.with(activity).load(if (selectAll) R.mipmap.ic_sel_pre_yellow else R.mipmap.ic_sel_nor).into(blindbox_deal_image)
                // updateBtn recomputes selectAll from the items, but on an empty list it leaves
                // the flag and icon exactly as this branch set them.
                updateBtn()
            }
            R.id.blindbox_deal_btn -> {
                var pic = ""
                val builder = StringBuilder()
                // The loop walks the list in order, so pic ends up as the first selected item's
                // cover and every selected id is followed by a comma; ids 5 and 9 give "5,9,", and
                // the last comma is cut off before sending.
                mList.forEach {
                    if (it.isSelect) {
                        if (pic.isEmpty()) pic = it.coverPic
                        builder.append(it.id).append(",")
                    }
                }
                // An empty builder means nothing is selected, so only a toast is shown and no
                // request is made.
                if (builder.isEmpty()) showToast(this, "请先选择赠送的商品") else {
                    // The request runs on the io scheduler and is delivered on the main thread. It
                    // is unwrapped to its result and disposed with the activity lifecycle, while
                    // ProgressSubscriber handles errors through errorHandler.
                    repositoryManager.obtainRetrofitService(ProductService::class.java).giftSend(builder.toString().substringBeforeLast(","))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it.result }
                            .compose(RxLifecycleUtils.bindToLifecycle(this))
                            .subscribe(object : ProgressSubscriber<String>(activity, errorHandler) {
                                override fun onNext(t: String) {
                                    super.onNext(t)
                                    // The string returned by giftSend becomes the id query value
                                    // of the shared page.
                                    WeiXinHelper.shareToWeiXin(this@BlindBoxTransActivity.activity, "您的好友送你份礼物请及时收取", "", "https://gifts.example/h5/giftGive/?id=$t", 0, pic, "Other")
                                }
                            })
                }
            }
        }
    }

    // 获取列表
    private fun getList() {
        // Only one page of up to 1000 items with role type 2 is requested, so any items past that
        // are not loaded.
        val map = mutableMapOf<String, Any>().apply { put("pageNumber", 1); put("pageSize", 1000); put("roleType", 2) }
        repositoryManager.obtainRetrofitService(OrderService::class.java).orderBoxMoLiRecover(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { it.result }.compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(object : ErrorHandleSubscriber<List<BlindBoxCabinet>>(errorHandler) {
                    override fun onNext(t: List<BlindBoxCabinet>) {
                        mList.clear()
                        mList.addAll(t)
                        mAdapter.notifyDataSetChanged()
                        updateBtn()
                    }
                })
    }

    // item点击
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The item's type is checked before the cast, and any other value shows the data error
        // toast.
        if (adapter.getItem(position) is BlindBoxCabinet) {
            val item = adapter.getItem(position) as BlindBoxCabinet
            item.isSelect = !item.isSelect
            mAdapter.notifyItemChanged(position, 100)
            updateBtn()
        } else showToast(this, R.string.date_error)
    }

    // 更新按钮
    private fun updateBtn() {
        var sum: BigDecimal = BigDecimal.ZERO
        var sel = 0
        // On an empty list, both the select-all flag and its icon are left unchanged, and the
        // label is hidden because sel stays 0.
        if (mList.size > 0) {
            selectAll = true
            mList.forEach {
                if (it.isSelect) {
                    sel++
                    sum = sum.add(BigDecimal(it.recoverMoney.toString()))
                } else selectAll = false
            }
            GlideArms.with(activity).load(if (selectAll) R.mipmap.ic_sel_pre_yellow else R.mipmap.ic_sel_nor).into(blindbox_deal_image)
        }
        blindbox_deal_btn_text.text = "已选${sel}件"
        blindbox_deal_btn_text.visibility = if (sel == 0) View.GONE else View.VISIBLE
    }

}
