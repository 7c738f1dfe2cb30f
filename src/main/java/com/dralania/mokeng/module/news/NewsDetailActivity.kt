/*
 * Shows one NewsInfo on the routed detail page: a banner with an optional video followed by
 * pictures, plus author, time, text and avatar. initData finishes the activity if newsInfo was
 * never assigned. Otherwise it sets up the banner and fills the views. A banner tap opens the
 * photo browser at the tapped picture, with the index shifted when a video occupies the first
 * slot.
 */
package com.dralania.mokeng.module.news

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.NewsInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.LocalImageLoaderSquare
import com.dralania.mokeng.app.utils.LocalVideoLoader
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ViewLoaderInterface
import com.youth.banner.utils.ViewItemBean

@Route(path = "/PAGE/news/detail")
class NewsDetailActivity : MySupportActivity<IPresenter>(), OnBannerListener {

    /**
     * Assigned from the intent by the ARouter autowired injector; initData checks isInitialized
     * because that injector can leave it unset.
     */
    lateinit var newsInfo: NewsInfo

    override fun initData(savedInstanceState: Bundle?) {
        if (!this::newsInfo.isInitialized) {
            showToast(R.string.params_error)
            finish()
            return
        }
        // Held until updateNewsInfo calls startPostponedEnterTransition, so the enter transition
        // runs after the views are set up.
        postponeEnterTransition()
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener {
            finish()
        }
        findViewById<Banner>(R.id.news_detail_banner).apply {
            // Pages advance every 4000 ms when autoplay is on.
            setDelayTime(4000)
            setOnBannerListener(this@NewsDetailActivity)
            setIndicatorGravity(7)
            setBannerStyle(2)
        }
        updateNewsInfo()
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(true)
                .fitsLayoutOverlapEnable(true)
                .statusBarView(com.zalrevel.oqwj.R.id.view)
                .navigationBarColor(R.color.custom_white)
                .init()
    }

    private fun updateNewsInfo() {
        startPostponedEnterTransition()
        val viewItemBeans = mutableListOf<ViewItemBean>()
        // The video, if any, goes first, so it sits at banner position 0; OnBannerClick relies on
        // this order.
        if (!TextUtils.isEmpty(newsInfo.videoUrl))
            viewItemBeans.add(ViewItemBean(newsInfo.videoUrl, newsInfo.videoSnapshot, newsInfo.videoWidth, newsInfo.videoHeight))
        val picUrls = newsInfo.picUrls
        if (picUrls.isNotEmpty()) {
            picUrls.forEach {
                viewItemBeans.add(ViewItemBean(it))
            }
        }
        // Autoplay is on only without a video, so the banner does not page away from a video.
        findViewById<Banner>(R.id.news_detail_banner).setImages(viewItemBeans)
                .isAutoPlay(TextUtils.isEmpty(newsInfo.videoUrl))
                .setImageLoader(LocalImageLoaderSquare() as ViewLoaderInterface)
                .setVideoLoader(LocalVideoLoader() as ViewLoaderInterface)
                .start()
        findViewById<TextView>(R.id.interaction_name).text = newsInfo.userName
        findViewById<TextView>(R.id.interaction_time).text = newsInfo.createTime
        findViewById<TextView>(R.id.news_detail_content).text = newsInfo.content
        // The avatar is loaded at 32dp, center-cropped and given 4dp rounded corners.
        GlideArms.with(activity).load(newsInfo.userAvatar)
                .apply(RequestOptions().override(dp2px(32)).transform(CenterCrop(), RoundedCorners(dp2px(4))))
                .into(findViewById<ImageView>(R.id.interaction_avatar))
    }

    override fun OnBannerClick(position: Int) {
        // Example: with a video and three pictures, tapping banner position 2 gives picture index
        // 1.
        val bannerPosition = if (TextUtils.isEmpty(newsInfo.videoUrl)) position else position - 1
        val picUrls = newsInfo.picUrls
        val lm = picUrls.map {
            LocalMedia().apply {
                path = it
                // The match ignores case, so "a.GIF" gets the image/gif type too; other paths keep
                // LocalMedia's default type.
                if (it.endsWith("gif", true)) {
                    mimeType = "image/gif"
                }
            }
        }
        PhotoBrowserActivity.start(activity, lm, bannerPosition)
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.news_activity_detail
}
