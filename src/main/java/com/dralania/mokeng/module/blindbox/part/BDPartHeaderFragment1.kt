/*
 * A full-screen header for a blind-box detail page that sizes itself to the screen width and
 * activity height, loops a drawable-level animation on the robot image, and reacts to values
 * pushed through setData. A ProductDetail fills the banner image and the owned/total counter and
 * is stored for the click handlers. An Int interrupts the loop with a one-shot sequence and
 * schedules the loop to resume. Until a ProductDetail arrives, the collect click does nothing and
 * the image click opens an empty browser. onDestroyView removes the pending resume and cancels the
 * loop.
 */
package com.dralania.mokeng.module.blindbox.part

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.entity.Product
import com.dralania.mokeng.app.data.entity.ProductDetail
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.decoration.HorizontalSpacingItemDecoration
import com.dralania.mokeng.module.blindbox.adapter.BlindBoxHaveAdapter
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import com.dralania.mokeng.widget.smartpopup.SmartPopupWindow

/**
 * 普通盲盒详情头部
 */
class BDPartHeaderFragment1 : MySupportFragment<IPresenter>() {
    private var product: Product? = null

    private var productDetail: ProductDetail? = null

    /**
     * Created lazily on first use, so it binds to the view present at that moment. It sweeps the
     * ImageView's drawable level from 1 to 36 and back, 1440 ms per pass, with no end.
     */
    private val mHeaderAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofInt(requireView().findViewById(R.id.robot_animate), "imageLevel", 1, 36).apply {
            interpolator = LinearInterpolator()
            repeatCount = -1
            repeatMode = ObjectAnimator.REVERSE
            duration = 1440L
        }
    }

    /**
     * Resumes the loop only while the fragment still has a view.
     */
    private val mRestartHeader = Runnable { if (view != null) mHeaderAnimator.start() }

    private val mScreenWidth by lazy { ArmsUtils.getScreenWidth(mContext) }
    private val mScreenHeight by lazy { CommonUtils.getFullActivityHeight(mContext) }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.blindbox_detail_part_header1, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Overrides the inflated root size with the full screen width and activity height.
        requireView().findViewById<ConstraintLayout>(R.id.root).layoutParams.width = mScreenWidth
        requireView().findViewById<ConstraintLayout>(R.id.root).layoutParams.height = mScreenHeight
        // Shows a dismiss-on-outside-touch popup that lists boxArr horizontally with 7dp spacing,
        // anchored to this layout. It is ignored while productDetail is null.
        requireView().findViewById<LinearLayout>(R.id.layout_collect).setOnClickListener {
            productDetail?.let {
                val adapter = BlindBoxHaveAdapter(it.boxArr)
                val contentView1 = ArmsUtils.inflate(activity, R.layout.widget_layout_popup_collect)
                val collectRecyclerView = contentView1.findViewById<RecyclerView>(R.id.collect_recyclerView)
                collectRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                collectRecyclerView.addItemDecoration(HorizontalSpacingItemDecoration(7.dp2px(), true))
                adapter.bindToRecyclerView(collectRecyclerView)
                val smartPopupWindow = SmartPopupWindow.Builder.build(activity!!, contentView1)
                    .setOutsideTouchDismiss(true)
                    .createPopupWindow()
                smartPopupWindow.showAtAnchorView(requireView().findViewById<LinearLayout>(R.id.layout_collect), 0, 1, 0, 60)
            }
        }

        // Builds the browser list from product.bannerPic, not from boxBannerArr, which supplies
        // the thumbnail. For example, "a.jpg,b.GIF" gives two entries, and only the second is
        // marked image/gif because the suffix check ignores case. A null or empty bannerPic still
        // opens the browser, with an empty list at index 0.
        requireView().findViewById<ImageView>(R.id.image11).setOnClickListener {
            activity?.let {
                val selectList = ArrayList<LocalMedia>()
                if (!TextUtils.isEmpty(product?.bannerPic)) {
                    if (product!!.bannerPic.contains(",")) {
                        val split = product!!.bannerPic.split(",")
                        split.forEach {
                            val localMedia = LocalMedia()
                            localMedia.path = it
                            if (it.endsWith("gif", true)) {
                                localMedia.mimeType = "image/gif"
                            }
                            selectList.add(localMedia)
                        }
                    } else {
                        val localMedia = LocalMedia()
                        localMedia.path = product!!.bannerPic
                        if (product!!.bannerPic.endsWith("gif", true)) {
                            localMedia.mimeType = "image/gif"
                        }
                        selectList.add(localMedia)
                    }
                }
                PhotoBrowserActivity.start(it, selectList, 0)
            }
        }

        // Starts the idle loop once the click handlers are set.
        mHeaderAnimator.start()
    }

    /**
     * Only ProductDetail and Int are handled; any other value is ignored.
     */
    override fun setData(data: Any?) {
        if (data is ProductDetail) {
            productDetail = data
            product = productDetail?.product
            // Loads the first banner, or null when boxBannerArr is empty, scaled to 195dp,
            // center-cropped and then rounded to 11dp.
            GlideArms.with(mContext)
                .load(productDetail?.boxBannerArr?.getOrNull(0)?.imgUrl)
                .apply(RequestOptions().override(195.dp2px()).transform(CenterCrop(), RoundedCorners(11.dp2px())))
                .into(requireView().findViewById<ImageView>(R.id.image11))

            // Counts boxes whose isGet equals 1, so 3 owned out of 12 shows "3/12".
            var exist = 0 // 已拥有
            productDetail!!.boxArr.forEach {
                if (it.isGet == 1) {
                    exist++
                }
            }
            requireView().findViewById<TextView>(R.id.blindbox_detail_exist).text = "$exist/${productDetail?.boxArr?.size.toString()}"
        } else if (data is Int) {
            // The Int's value is never read; it only triggers the sequence. The loop is stopped,
            // and levels 37 to 105 play once over 2760 ms.
            mHeaderAnimator.cancel()
            ObjectAnimator.ofInt(requireView().findViewById(R.id.robot_animate), "imageLevel", 37, 105).apply {
                interpolator = LinearInterpolator()
                repeatCount = 0
                duration = 2760L
            }.start()

            // The restart is posted 5000 ms after the call, so the idle loop resumes about 2240 ms
            // after the one-shot finishes.
            requireView().findViewById<LinearLayout>(R.id.layout_collect).postDelayed(mRestartHeader, 5000)
        }
    }

    override fun onDestroyView() {
        // The view may already be gone here, hence the safe calls. Removing the posted runnable
        // keeps it from firing after teardown.
        view?.findViewById<LinearLayout>(R.id.layout_collect)?.removeCallbacks(mRestartHeader)
        mHeaderAnimator.cancel()
        super.onDestroyView()
    }

}
