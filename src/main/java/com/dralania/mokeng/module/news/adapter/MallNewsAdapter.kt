/*
 * A multi-type list adapter that binds news entries to rows. Type 0 shows a studio and product
 * card with a cover image. Types 1 and 2 share updateUI, which binds the publisher header,
 * counters, the like animation, either a picture or a video player, and the product block. Type 2
 * then hides the product block again and replaces the content with tagged text. Every bound row
 * gets a touch listener that scales it down on press and back on release. Image loads use
 * IMMEDIATE priority for the first two adapter positions and HIGH for the rest.
 */
package com.dralania.mokeng.module.news.adapter

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.NewsInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.video.JZMediaExo
import com.dralania.mokeng.app.video.ProxyCache
import com.dralania.mokeng.widget.TagTextView
import com.dralania.video.JzvdStd

class MallNewsAdapter(data: MutableList<NewsInfo>) : BaseMultiItemQuickAdapter<NewsInfo, BaseViewHolder>(data) {

    /**
     * 动态图片列表的宽
     */
    private val mPhotoWidth: Int by lazy {
        // The value is computed lazily on first use during binding and then reused. It is the
        // fixed display width for pictures and video posters: for example, a 1080px screen at
        // density 3 gives 1080 - 108 = 972px.
        ArmsUtils.getScreenWidth(mContext) - dp2px(36)
    }

    init {
        // Types 1 and 2 inflate the same layout and differ only in what convert changes after
        // updateUI.
        addItemType(0, R.layout.mall_news_item_new)
        addItemType(1, R.layout.mall_news_item_dynamic)
        addItemType(2, R.layout.mall_news_item_dynamic)
    }

    override fun convert(helper: BaseViewHolder, item: NewsInfo) {
        when (helper.itemViewType) {
            0 -> {
                helper.setText(R.id.mall_news_item_studio_name, item.userName)
                    .setText(R.id.mall_news_item_product_name, item.protoName)
                //封面图
                GlideArms.with(mContext)
                    .load(item.protoAvatar)
                    .priority(if (helper.adapterPosition < 2) Priority.IMMEDIATE else Priority.HIGH)
                    .override(item.coverWidth, item.coverHeight)
                    .into(helper.getView<View>(R.id.mall_news_item_pic) as ImageView)
            }
            1 -> {
                updateUI(helper, item)
            }
            2 -> {
                updateUI(helper, item)
                //隐藏商品布局
                helper.setGone(R.id.mall_news_item_product_layout, false)
                // This replaces the plain content text set in updateUI with the content plus the
                // entry's typeName as a tag.
                helper.getView<TagTextView>(R.id.mall_news_item_content).setContentAndTag(item.content, mutableListOf(item.typeName), 20)
            }
        }
        // The listener is set again on every bind because row views are recycled. It returns false
        // so the event is not consumed and the normal click handling still runs.
        helper.itemView.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN ->
                    //缩小动画
                    scaleToSmaller(view)
                // CANCEL is handled as well as UP so a row restores its size when the list takes
                // over the gesture, for example on a scroll.
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP ->
                    //还原动画
                    scaleToNormal(view)
                else -> {
                }
            }
            false
        }
    }

    private fun updateUI(helper: BaseViewHolder, item: NewsInfo) {
        helper.setText(R.id.mall_news_item_publish_name, item.userName)
            .setText(R.id.mall_news_item_publish_time, item.createTime)
            .setGone(R.id.mall_news_item_pic_count, TextUtils.isEmpty(item.videoUrl) && item.picUrls != null && item.picUrls.size > 1)
            .setText(R.id.mall_news_item_pic_count, if (item.picUrls != null) item.picUrls.size.toString() + "p" else "")
            .setText(R.id.mall_news_item_content, item.content)
            .setText(R.id.mall_news_item_praise, item.praiseNum.toString() + "")
            .setText(R.id.mall_news_item_comment, item.commentNum.toString() + "")
            .setGone(R.id.mall_news_item_product_layout, false)//默认隐藏商品布局
            .setText(R.id.mall_news_item_product_name, item.targetName)

        val mallNewsItemPraiseAnimation = helper.getView<LottieAnimationView>(R.id.mall_news_item_praise_image)
        // isPlayAnimation acts as a one-shot flag. The animation is rewound and played on the next
        // frame, and the flag is cleared so a later rebind after scrolling does not replay it.
        if (item.isPlayAnimation) {
            mallNewsItemPraiseAnimation.progress = 0f
            mallNewsItemPraiseAnimation.post { mallNewsItemPraiseAnimation.playAnimation() }
            item.isPlayAnimation = false
        } else {
            // Without the flag, the static frame is set directly from isPraise: 1 shows the final
            // liked frame and 0 the first frame.
            mallNewsItemPraiseAnimation.progress = item.isPraise.toFloat()
        }
        GlideArms.with(mContext)
            .load(item.userAvatar)
            .apply(RequestOptions().priority(Priority.HIGH).override(dp2px(33))
                .transform(CenterCrop(), RoundedCorners(dp2px(4))))
            .into(helper.getView<View>(R.id.mall_news_item_publish_avatar) as ImageView)//发布者头像
        // An empty videoUrl selects the picture path, which hides the player. Any other value
        // hides the picture and shows the player.
        when {
            TextUtils.isEmpty(item.videoUrl) -> {
                if (item.picUrls != null && item.picUrls.size > 0) {
                    helper.setGone(R.id.mall_news_item_pic, true)
                    val glideRequest = GlideArms.with(mContext).load(if (item.picUrls != null && item.picUrls.size > 0) item.picUrls[0] else "")
                            .error(R.mipmap.img_error)
                            .thumbnail(0.1f)
                            .priority(if (helper.adapterPosition < 2) Priority.IMMEDIATE else Priority.HIGH)
                    // The positive checks keep the division below from dividing by zero. The
                    // height keeps the cover's aspect ratio at the fixed width, using integer
                    // division: a 1000x500 cover at 972px gives 972 * 500 / 1000 = 486px.
                    if (mPhotoWidth > 0 && item.coverWidth > 0 && item.coverHeight > 0)
                        glideRequest.override(mPhotoWidth, item.coverHeight * mPhotoWidth / item.coverWidth)
                        //动态显示资讯图片的宽为固定值
                                .into(helper.getView<View>(R.id.mall_news_item_pic) as ImageView)
                    else
                        glideRequest.into(helper.getView<View>(R.id.mall_news_item_pic) as ImageView)
                } else {
                    helper.setGone(R.id.mall_news_item_pic, false)
                }
                helper.setGone(R.id.video_play, false)
            }
            else -> {
                helper.setGone(R.id.mall_news_item_pic, false)
                helper.setGone(R.id.video_play, true)
                val videoView = helper.getView<JzvdStd>(R.id.video_play)
                //取视频封面高度
                val height = if (item.videoHeight <= item.videoWidth) dp2px(191) else dp2px(382)
                videoView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                // The video URL is passed through the shared proxy cache before playback setup,
                // and ExoPlayer is used as the media backend.
                videoView.setUp(ProxyCache.getInstance().proxy.getProxyUrl(item.videoUrl), "")
                videoView.mediaInterfaceClass = JZMediaExo::class.java
                GlideArms.with(mContext)
                    .load(item.videoSnapshot)
                    .centerCrop()
                    .priority(if (helper.adapterPosition < 2) Priority.IMMEDIATE else Priority.HIGH)
                    .override(mPhotoWidth, height)
                    .into(videoView.posterImageView)
            }
        }
        //产品头像
        GlideArms.with(mContext)
            .load(item.targetAvatar)
            .apply(RequestOptions().override(dp2px(48)).priority(if (helper.adapterPosition < 2) Priority.IMMEDIATE else Priority.HIGH)
                .transform(CenterCrop(), RoundedCorners(dp2px(12))))
            .into(helper.getView<View>(R.id.mall_news_item_product_avatar) as ImageView)
        // These child clicks are reported through the adapter's item-child click callback. That
        // callback is set up outside this class.
        helper.addOnClickListener(
            R.id.mall_news_item_publish_layout,
            R.id.mall_news_item_praise_layout,
            R.id.mall_news_item_reply_layout,
            R.id.mall_news_item_product_layout)
    }

    /**
     * clearAnimation stops any scale still running before the new one starts, so quick repeated
     * touches do not stack animations. scaleToNormal relies on the same step.
     */
    private fun scaleToSmaller(v: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_xysize_smaller_anim)
        v.clearAnimation()
        v.startAnimation(animation)
    }

    private fun scaleToNormal(v: View) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_xysize_normal_anim)
        v.clearAnimation()
        v.startAnimation(animation)
    }
}
