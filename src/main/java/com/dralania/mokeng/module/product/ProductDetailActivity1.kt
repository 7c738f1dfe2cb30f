/*
 * Shows one product from the detail object that ARouter passes in, and reacts to taps on its
 * buttons. initData checks that the object exists, then fills the banner, the indicator, the text
 * fields, the like icon and a column of detail images. onClick sends each tapped view id to an
 * action: leave the page, like the product, contact support, share, list related items or open the
 * buy dialog. The support, share and buy actions look for a cached UserInfo entry first and start
 * the login flow if none is cached. addWant sends the like request and sets the like icon from the
 * result the server returns.
 */
package com.dralania.mokeng.module.product

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.ProductDetail1
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.utils.LocalImageLoaderSquare
import com.dralania.mokeng.app.utils.LocalVideoLoader
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.lucky.MoLiBuyDialog3
import com.dralania.mokeng.module.lucky.RelationLuckyDialog
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import com.youth.banner.utils.ViewItemBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.product_detail_activity1.*

@Route(path = "/PAGE/product/detail1")
class ProductDetailActivity1 : MySupportActivity<IPresenter>() {

    // Filled by ARouter from the extra named KEY_OBJECT. Because the field is lateinit, it stays
    // unset when the caller passes no such extra, and initData checks for that case.
    @Autowired(name = "KEY_OBJECT")
    lateinit var mDetail: ProductDetail1

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // Without a product the page has nothing to show, so it closes before any view reads
        // mDetail.
        if (!::mDetail.isInitialized) {
            finish()
            return
        }
        product_banner.setDelayTime(4000)
        product_banner.setIndicatorGravity(7)
        product_banner.setBannerStyle(2)
        product_banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {  //state：0空闲，1正在拖动，2惯性滑动中

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {  //正在滑动时回调
            }

            override fun onPageSelected(position: Int) {  //页面跳转完后调用，position是当前选中页面的位置

            }
        })
        // it is the index of the tapped banner page, so the photo browser opens on the same
        // picture.
        product_banner.setOnBannerListener {
            activity?.let { mContext ->
                val images = ArrayList<LocalMedia>()

                // bannerPic holds one URL or several URLs joined by commas. For example,
                // "a.jpg,b.GIF" gives two entries, and the second is marked image/gif because
                // endsWith ignores case here.
                if (!TextUtils.isEmpty(mDetail.bannerPic)) {

                    if (mDetail.bannerPic!!.contains(",")) {
                        for (str in mDetail.bannerPic!!.split(",")) {
                            val media = LocalMedia()
                            media.path = str
                            if (str.endsWith("gif", true)) {
                                media.mimeType = "image/gif"
                            }

                            images.add(media)
                        }
                    } else {
                        val media = LocalMedia()
                        media.path = mDetail.bannerPic
                        if (media.path.endsWith("gif", true)) {
                            media.mimeType = "image/gif"
                        }

                        images.add(media)
                    }
                }
                // When bannerPic is empty, the browser still starts, but with an empty list.
                PhotoBrowserActivity.start(
                    mContext, images, it
                )
            }
        }
        val list = ArrayList<ViewItemBean>()
        // This repeats the comma split from the click handler, so banner page N and browser entry
        // N refer to the same URL.
        if (!TextUtils.isEmpty(mDetail.bannerPic)) {
            if (mDetail.bannerPic!!.contains(",")) {
                for (str in mDetail.bannerPic!!.split(",")) {
                    list.add(ViewItemBean(str))
                }
            } else {
                list.add(ViewItemBean(mDetail.bannerPic))
            }
        }
        product_banner.setImages(list).isAutoPlay(true).setImageLoader(LocalImageLoaderSquare())
            .setVideoLoader(LocalVideoLoader()).setBannerStyle(0)
            .start()
        // The indicator is built with the same item count as the banner, so each page has one dot.
        product_banner.setOnPageChangeListener(
            product_indicator.setViewPager(
                list.size,
                false
            ) as ViewPager.OnPageChangeListener
        )
        // A single image needs no dots. An empty bannerPic also gives size 0 and hides the
        // indicator.
        product_indicator.visibility = if (list.size > 1) View.VISIBLE else View.GONE
        product_name.text = mDetail.name
        // A null diamondPrice shows an empty string rather than "null".
        product_price.text = mDetail.diamondPrice?.toString()?.removeZero() ?: ""
        // A null or empty marketPrice shows "市场价：¥-". The line below hides the field only when
        // marketPrice is null, so an empty string still shows the dash.
        product_market.text = "市场价：¥" + (if (mDetail.marketPrice.isNullOrEmpty()) "-" else mDetail.marketPrice?.toString()?.removeZero())
        product_market.visibility = if (mDetail.marketPrice != null) View.VISIBLE else View.GONE
        product_intro.text = mDetail.description
        // minSellPrice falls back to "-" in the same way as the market price.
        detail_text1.text = "最低¥" + (if (mDetail.minSellPrice.isNullOrEmpty()) "-" else mDetail.minSellPrice.removeZero())
        detail_text2.text = "已售${mDetail.orderNum}"
        // The related-items button shows only when relationList has at least one entry, and the
        // buy button's background changes to match.
        detail_btn1.visibility =
            if (mDetail.relationList != null && mDetail.relationList!!.isNotEmpty()) View.VISIBLE else View.GONE
        (detail_btn2.setBackgroundResource(
            if (mDetail.relationList != null && mDetail.relationList!!.isNotEmpty()) R.mipmap.button_2 else R.mipmap.button_1)
                )
        // isColl equal to 1 shows the filled like icon. Any other value shows the outline icon.
        GlideArms.with(activity).load(if (mDetail.isColl == 1) R.mipmap.ic_molishang_like_pre else R.mipmap.ic_molishang_like_nor)
            .into(bounty_like)
        // Old image views are removed first, so running this again does not stack duplicate
        // images.
        product_image_container.removeAllViews()
        // This is the space available for the images: the screen width minus 32dp.
        val width = ArmsUtils.getScreenWidth(activity) - 32.dp2px()
        mDetail.imageList.forEachIndexed { index, image ->
            val imageView = ImageView(activity)
            val layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            // If width, coverWidth or coverHeight is not positive, the height stays WRAP_CONTENT
            // and Glide sizes the view from the loaded image.
            if (width > 0) {
                if (image.coverHeight > 0 && image.coverWidth > 0) {
                    layoutParams.weight = width.toFloat()
                    // The height keeps the cover's aspect ratio, using integer division. For
                    // example, width 1000 with a cover of 800 by 1200 gives 1000 * 1200 / 800 =
                    // 1500.
                    val height = width * image.coverHeight / image.coverWidth
                    layoutParams.height = height
                }
            }
            // The 15 top margin is in raw pixels, because it is not passed through dp2px.
            layoutParams.setMargins(0, 15, 0, 0)
            imageView.layoutParams = layoutParams

            // Tapping any image opens every detail image in the browser, starting at the tapped
            // index.
            imageView.setOnClickListener {
                val images = ArrayList<LocalMedia>()
                mDetail.imageList.forEach { item ->
                    val media = LocalMedia()
                    media.path = item.url
                    images.add(media)
                }
                PhotoBrowserActivity.start(
                    activity,
                    images,
                    index
                )
            }
            GlideArms.with(activity).load(image.url).into(imageView)
            product_image_container.addView(imageView)
        }

    }

    override fun initView(savedInstanceState: Bundle?): Int {

        return R.layout.product_detail_activity1
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> {
                finish()
            }
            R.id.bounty_like -> {
                // A product with a null id sends no like request.
                mDetail.id?.let { addWant(it) }
            }
            R.id.bounty_chat -> {
                // The user counts as logged in when the cache holds any value under the UserInfo
                // keep key.
                if (cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }
                WeiXinHelper.customerService(activity)
            }
            // Sharing needs a logged-in user. It uses the first banner URL as the image, or an
            // empty path when bannerPic is null, and name must be non-null because !! throws otherwise.
            R.id.bounty_share -> {
                (cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?)?.let { user ->
                    val imagePath = if (mDetail.bannerPic?.contains(",") == true)
                        // Only the first URL is used as the share thumbnail.
                        mDetail.bannerPic!!.split(",")[0]
                    else
                        mDetail.bannerPic

                    // Mini-program path carrying the product id, type 1 and the user's invite
                    // code. A null invite code becomes an empty string.
                    val path =
                        "/pages/index/detail?pId=${mDetail.id}&type=1&incode=${user.inviteCode ?: ""}"

                    val title = mDetail.name
                    // Web page link sent along with the mini-program path, carrying the product id
                    // and type 0.
                    val webUrl = "https://app.example/skip.html?goodsId=${mDetail.id}&type=0"
                    WeiXinHelper.shareToMiniWX(
                        activity,
                        path,
                        title!!,
                        webUrl,
                        imagePath ?: "",
                        mDetail.description
                    )

                } ?: LoginNavigationCallbackImpl.login()
            }

            // The dialog receives relationList as it is. The button is only visible when that list
            // is non-empty.
            R.id.detail_btn1 -> {
                RelationLuckyDialog.newInstance(mDetail.relationList, mDetail.name)
                    .show(
                        supportFragmentManager,
                        RelationLuckyDialog::class.simpleName
                    )
            }
            R.id.detail_btn2 -> {
                // This uses the same cache check as the chat button. The full product goes to the
                // buy dialog.
                cache.get(IntelligentCache.getKeyOfKeep("UserInfo"))?.let {
                    MoLiBuyDialog3.newInstance(mDetail).show(
                        supportFragmentManager,
                        MoLiBuyDialog3::class.simpleName
                    )
                } ?: LoginNavigationCallbackImpl.login()
            }
        }
    }

    // Sends the like request for pId with the fixed argument 0 and updates the icon from the
    // reply. The local isColl value is not changed.
    @SuppressLint("CheckResult")
    private fun addWant(pId: String) {
        repositoryManager.obtainRetrofitService(
            UserService::class.java
        )
            .addWant(pId, 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle<Int>(this as Lifecycleable))
            .subscribe(object : ProgressSubscriber<Int>(activity, errorHandler) {
                // The result comes from the server: 1 shows the filled icon and any other value
                // shows the outline icon, so the icon follows the server's state.
                override fun onNext(t: Int) {
                    // The super call lets ProgressSubscriber do its own handling of the reply
                    // before the icon is changed.
                    super.onNext(t)
                    GlideArms.with(activity)
                        .load(if (t == 1) R.mipmap.ic_molishang_like_pre else R.mipmap.ic_molishang_like_nor)
                        .into(bounty_like)
                }
            })
    }
}
