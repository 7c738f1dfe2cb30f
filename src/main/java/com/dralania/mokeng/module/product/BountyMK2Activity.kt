/*
 * Shows the details of one listing fetched by its routed id and offers one of two actions, chosen
 * by who owns the listing. initData reads the cached user and requests the detail. When the detail
 * arrives, it fills the views, keeps the listing in mTrans and switches to edit mode if the
 * listing's userId matches the cached user's id. onClick depends on that state. Until the detail
 * has loaded, the buy button does nothing. Afterwards it opens an off-shelf menu for the owner and
 * a buy dialog for anyone else.
 */
package com.dralania.mokeng.module.product

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.Trans
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.module.lucky.MoLiBuyDialog2
import com.dralania.mokeng.widget.FontTextView
import com.dralania.mokeng.widget.avatarview.CropCircleTransformation
import com.zbc.mwkdialog.MenuDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@Route(path = "/PAGE/product/bounty/mokeng2")
class BountyMK2Activity : MySupportActivity<IPresenter>() {

    @JvmField
    var transId: String? = null

    /**
     * Throws rather than returning null, so neither the detail request nor the off-shelf request
     * is sent without an id.
     */
    fun getId(): String {
        return transId ?: throw UninitializedPropertyAccessException("id")
    }

    fun setId(id: String) {
        this.transId = id
    }

    /**
     * Stays null until the detail request succeeds. The trans_buy branch of onClick reads it
     * through let, so a tap before that point is ignored.
     */
    private var mTrans: Trans? = null
    private var userInfo: UserInfo? = null

    /**
     * Becomes true only inside the detail callback, and never resets to false on this screen.
     */
    private var editMode: Boolean = false


    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.bounty_activity_mk2
    }


    override fun initData(savedInstanceState: Bundle?) {
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
        findViewById<FontTextView>(R.id.header_title).text = "商品详情"

        // Read from the keep-section of the cache. It is null when no user is stored under
        // "UserInfo".
        userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?

        repositoryManager.obtainRetrofitService(ProductService::class.java)
                .transDetail(getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<Trans>(activity, errorHandler) {
                    // This callback runs on the main thread because of observeOn, so it can write
                    // straight to the views.
                    override fun onNext(t: Trans) {
                        super.onNext(t)
                        mTrans = t
                        findViewById<FontTextView>(R.id.trans_detail_name).text = t.name
                        findViewById<TextView>(R.id.trans_detail_user_name).text = t.userName
                        // presentPrice is shown as a bare number, while releasePrice gets a "¥"
                        // prefix.
                        findViewById<FontTextView>(R.id.trans_detail_price).text = t.presentPrice.toString()
                        findViewById<TextView>(R.id.trans_detail_stage).text = t.stage
                        findViewById<TextView>(R.id.trans_detail_level).text = t.skuProperties
                        findViewById<FontTextView>(R.id.trans_detail_releasePrice).text = "¥${t.releasePrice}"

                        // override with a single size asks Glide for a 335dp square. Crop runs
                        // before rounding, so the 16dp corners land on the cropped image.
                        GlideArms.with(activity)
                                .load(t.coverPic)
                                .apply(RequestOptions().override(dp2px(335)).transform(CenterCrop(), RoundedCorners(dp2px(16))))
                                .into(findViewById<ImageView>(R.id.trans_detail_image))
                        // The avatar is loaded as a 36dp image cut to a circle.
                        GlideArms.with(activity)
                                .load(t.userAvatar)
                                .apply(RequestOptions().override(dp2px(36)).transform(CropCircleTransformation(activity)))
                                .into(findViewById<ImageView>(R.id.trans_detail_user_avatar))

                        // For the owner, the buy button is relabelled to edit, and onClick shows
                        // the menu instead of the buy dialog.
                        if (t.userId == userInfo?.id) {
                            editMode = true
                            findViewById<FontTextView>(R.id.trans_buy).text = "编辑"
                        }
                    }
                })
    }

    /**
     * Dispatches on the tapped view's id; taps on ids not listed here are ignored.
     */
    fun onClick(view: View) {
        when (view.id) {
            com.zalrevel.oqwj.R.id.header_left -> {
                finish()
            }
            com.zalrevel.oqwj.R.id.trans_buy -> {
                mTrans?.let { trans ->

                    if (editMode) {
                        // The menu has a single entry, the off-shelf string.
                        MenuDialog.Builder(activity)
                                .setList(ArrayList<String>().apply { add(getString(R.string.off_shelf)) })
                                .setListener(object : MenuDialog.OnListener<Any> {
                                    override fun onSelected(dialog: BaseDialog?, position: Int, data: Any?) {
                                        // The selected item is matched against the same string
                                        // resource that filled the list, and the position is not
                                        // used.
                                        when (data) {
                                            getString(R.string.off_shelf) -> {
                                                // Uses the same routed id as the detail request. The
                                                // screen finishes only on success, so after a
                                                // failure the user stays on the details.
                                                repositoryManager.obtainRetrofitService(ProductService::class.java)
                                                        .transOffShelf(getId())
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .compose(RxLifecycleUtils.bindToLifecycle(this@BountyMK2Activity))
                                                        .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                                                            override fun onNext(t: Any) {
                                                                super.onNext(t)
                                                                finish()
                                                            }
                                                        })
                                            }
                                        }
                                    }
                                })
                                .show()
                    } else {
                        // Non-owners get the buy dialog built from the loaded listing, with the
                        // fixed argument 1 passed alongside it.
                        MoLiBuyDialog2.newInstance(trans, 1).show(supportFragmentManager, MoLiBuyDialog2::class.simpleName)
                    }
                }
            }
        }
    }
}
