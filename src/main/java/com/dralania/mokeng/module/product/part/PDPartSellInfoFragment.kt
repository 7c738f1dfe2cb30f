/*
 * Shows the price, title tags, seller and transfer details of one product inside a product detail
 * screen. A caller passes a ProductDetail to setData, which stores it and its product and then
 * fills every view through updateUI. Taps on the seller, the agent, the want button or the
 * external link are handled in onClick, which reads the same stored product. The want button
 * checks for a cached UserInfo and then calls addWant, whose server result updates both the
 * product and the want views in place.
 */
package com.dralania.mokeng.module.product.part

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.OnClick

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.constant.MKTab
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.Product
import com.dralania.mokeng.app.data.entity.ProductDetail
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.product_detail_part_sellinfo.*

class PDPartSellInfoFragment : MySupportFragment<IPresenter>(){
    // Set only by setData and read through non-null assertions afterwards, so updateUI and addWant
    // rely on setData having run with a detail that holds a product.
    private var product: Product? = null
    private var productDetail: ProductDetail? = null

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.product_detail_part_sellinfo,container,false)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    // Input of any other type is ignored and keeps the earlier state, so a wrong object never
    // clears what is on screen.
    override fun setData(data: Any?) {
        if(data !is ProductDetail) return
        this.productDetail = data
        this.product = productDetail?.product

        updateUI()
    }

    private fun updateUI(){
        // The price is formatted to two decimals in the device locale, so 12.5 becomes "12.50"
        // before changTVsize styles it.
        product_detail_price.text = CommonUtils.changTVsize(String.format(Locale.getDefault(), "%.2f", product!!.presentPrice))
        // The address row is hidden when the text is null or empty; otherwise it is filled into
        // the published_in string.
        if (TextUtils.isEmpty(product!!.proAddress)) {
            product_detail_pro_address.visibility = View.GONE
        } else {
            product_detail_pro_address.text = getString(R.string.published_in, product!!.proAddress)
        }
        // LinkMovementMethod makes clickable spans in the name respond to taps, and the
        // transparent highlight stops a colored flash when they are pressed.
        product_detail_name.movementMethod = LinkMovementMethod.getInstance()
        product_detail_name.setHighlightColor(Color.TRANSPARENT)
        // Tags are added in a fixed order of auth, then sale type, then VIP, then deposit, and
        // this list order is passed to setContentAndTag.
        product_detail_name.setContentAndTag(product!!.name, ArrayList<MKTab>().apply {
            //标签
            if (product!!.isAuth > 0) {
                add(MKTab.AUTH)
            }
            // Type 1 gets the spot tag only when userRole is not 0, so a type 1 product from a
            // role 0 seller shows no sale type tag; other type values add nothing.
            when (product!!.type) {
                1 -> if (product!!.userRole != 0) {
                    add(MKTab.SPOT)
                }
                0 -> add(MKTab.PRESELL)
                3 -> add(MKTab.RESERVE)
                2 -> add(MKTab.TRANSFER)
            }
            if (product!!.isSuperVip == 1) {
                add(MKTab.VIP)
            }
            if (product!!.isMokengHouse == 1) {
                add(MKTab.DEPOSIT)
            }
        })
        product_detail_count.text = getString(R.string.like_people, product!!.collNum)
        product_detail_count.setTextColor(resources.getColor(if (product!!.isColl == 1) R.color.custom_blue else R.color.custom_gray))
        product_detail_coll.setBackgroundResource(if (product!!.isColl == 1) R.mipmap.store_ic_want_pre else R.mipmap.store_ic_want_nor)
        GlideArms.with(activity!!).load(product!!.userAvatar).into(product_detail_user_avatar)
        product_detail_user_name.text = product!!.userName
        // The user type badge appears only for role 0, and its image level comes from
        // targetVipLevel.
        product_detail_user_type.visibility = if (product!!.userRole == 0) View.VISIBLE else View.GONE
        product_detail_user_type.setImageLevel(product!!.targetVipLevel)

        // Type 2 hides the address, even if it was set above, and shows the agent row and the spec
        // chips. Every other type hides both of these views, so the same view stays correct when
        // setData runs again.
        if(product!!.type == 2){
            product_detail_price.text = CommonUtils.changTVsize(String.format(Locale.getDefault(), "%.2f", product!!.presentPrice)) //转卖
            product_detail_pro_address.visibility = View.GONE
            product_detail_transfer_agent.visibility = View.VISIBLE
            product_detail_transfer_agent_name.text = product!!.agentName

            //型号
            if(productDetail!!.sku.sku?.size ?: 0 > 0){
                // The chips are cleared before they are added again, which keeps repeated setData
                // calls from stacking duplicate chips. Only the first entry of the sku list is
                // shown.
                product_detail_sku_flex.visibility = View.VISIBLE
                product_detail_sku_flex.removeAllViews()
                val bean = productDetail!!.sku.sku[0]
                // Properties are split on commas and empty pieces are skipped, so "Red,,XL" gives
                // two chips, Red and XL.
                val splits = bean.skuProperties.split(",")
                splits.forEach {
                    if (!TextUtils.isEmpty(it)) {
                        val layoutView = ArmsUtils.inflate(activity, R.layout.product_layout_flex_sku) as View
                        (layoutView.findViewById<View>(R.id.search_flex_text) as TextView).text = it
                        product_detail_sku_flex.addView(layoutView)
                    }
                }
            }
        }else{
            product_detail_transfer_agent.visibility = View.GONE
            product_detail_sku_flex.visibility = View.GONE
        }

        // The tips row is hidden only for type 1.
        product_detail_new_proto_money_tips.visibility = if (product!!.type == 1) View.GONE else View.VISIBLE    //tips
        product_detail_taobao.visibility = if (TextUtils.isEmpty(product!!.linkUrl)) View.GONE else View.VISIBLE  //淘宝
        // The transfer view shows only for types 3 and 0, and only when isTransfer is 0.
        product_detail_transfer.visibility = if (product!!.type == 3 || product!!.type == 0) {
            if (product!!.isTransfer == 0) View.VISIBLE else View.GONE
        } else {
            View.GONE//转让
        }
        // The tips text keeps its layout default when subTitle is null or blank.
        product!!.subTitle?.let {
            if(!it.isBlank()){
                product_detail_transfer_tips.text = it
            }
        }
    }

    @OnClick(R.id.product_detail_taobao, R.id.product_detail_coll, R.id.product_detail_transfer_agent,
            R.id.product_detail_user_layout, R.id.product_detail_user_avatar)
    fun onClick(view: View) {
        // Taps before setData has supplied a detail do nothing.
        if (this.productDetail == null) {
            return
        }
        when (view.id) {
            R.id.product_detail_user_avatar, R.id.product_detail_user_layout -> product?.let {
                PageUtils.roleJumpRouter(activity, it.userRole, it.userId,it.publishTargetId)
            }
            // The agent is always opened with role 1 and agentId, whatever the product's own
            // userRole is.
            R.id.product_detail_transfer_agent -> product?.let {
                PageUtils.roleJumpRouter(activity, 1, it.agentId, it.publishTargetId)
            }
            // A missing cached UserInfo counts as logged out, so login is started instead of the
            // want request.
            R.id.product_detail_coll -> if ((cache!!.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?) == null) {
                LoginNavigationCallbackImpl.login()
            } else {
                addWant()
            }
            // When the Taobao app is installed, linkUrl is sent straight to its detail activity;
            // otherwise the same URL opens in the in-app web page through ARouter.
            R.id.product_detail_taobao -> if (CommonUtils.isAppInstalled(activity, "com.taobao.taobao")) {
                val intent = Intent()
                intent.action = "Android.intent.action.VIEW"
                val uri = Uri.parse(product!!.linkUrl)
                intent.data = uri
                intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity")
                startActivity(intent)
            } else {
                ARouter.getInstance().build("/PAGE/base/web").withString("KEY_URL", product!!.linkUrl).navigation()
            }
        }
    }

    // Sends the want request for the product id on the io thread and handles the result on the
    // main thread. The subscription is bound to the fragment lifecycle, and ProgressSubscriber
    // receives errors through errorHandler.
    private fun addWant() {
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .addWant(product!!.id, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<Int>(activity, errorHandler) {
                    override fun onNext(integer: Int) {
                        super.onNext(integer)
                        // The server result sets isColl, so the button shows the state the server
                        // reports rather than a local toggle.
                        product!!.isColl = integer
                        // A result of 1 adds one to the count, for example 5 becomes 6. Any other
                        // result subtracts one but never goes below zero, so a count of 0 stays 0.
                        product!!.collNum = if (integer == 1) product!!.collNum + 1 else if (product!!.collNum > 0) product!!.collNum - 1 else 0
                        product_detail_coll.setBackgroundResource(if (product!!.isColl == 1) R.mipmap.store_ic_want_pre else R.mipmap.store_ic_want_nor)
                        product_detail_count.text = getString(R.string.like_people, product!!.collNum)
                        product_detail_count.setTextColor(resources.getColor(if (product!!.isColl == 1) R.color.custom_blue else R.color.custom_gray))
                    }
                })
    }
}
