/*
 * 拆卡专区 (card-unboxing area), detail page, accessories, product description: shows a product's
 * description and a vertical column of its images from a ProductDetail passed to setData. updateUI
 * writes the description and rebuilds the image column. Each image is scaled to the screen width,
 * keeping its aspect ratio. Tapping an image opens PhotoBrowserActivity with every image, starting
 * at the tapped one. setData must run after the view exists, because updateUI uses requireView.
 */
package com.dralania.mokeng.module.blindbox.part

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.entity.Image
import com.dralania.mokeng.app.data.entity.Product
import com.dralania.mokeng.app.data.entity.ProductDetail
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity

/**
 * 拆卡专区- 拆卡详情 -配件 -商品描述
 */
class BDPartDetailFragment : MySupportFragment<IPresenter>() {

    private lateinit var productDetail: ProductDetail
    private var product: Product? = null
    /**
     * The click handlers read this list when tapped. Because updateUI clears and refills it, they
     * always see the latest images.
     */
    private val picList: MutableList<Image> by lazy { ArrayList<Image>() }

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.blindbox_detail_part_detail, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun setData(data: Any?) {
        // Data of any other type is ignored and leaves the screen unchanged.
        if (data !is ProductDetail) return
        productDetail = data
        product = data.product
        updateUI()
    }

    private fun updateUI() {
        // product!! throws if the ProductDetail carried no product.
        requireView().findViewById<TextView>(R.id.product_detail_description).text =
            product!!.description

        //pictureList
        picList.clear()
        productDetail.image?.let { picList.addAll(it) }
        // Removing the old views stops repeated setData calls from stacking duplicate images.
        requireView().findViewById<LinearLayout>(R.id.product_detail_pic_layout).removeAllViews()
        val screenWidth: Int = ArmsUtils.getScreenWidth(mContext)
        picList.forEachIndexed { i, image ->
            val view = ImageView(activity)

            val layoutParams =
                LinearLayout.LayoutParams(
                    -1,
                    -2
                )

            // Height is scaled with integer division. For example, a screen 1080 wide and an
            // 800x600 image give a height of 600*1080/800 = 810.
            if (screenWidth > 0 && image.coverHeight > 0 && image.coverWidth > 0) {
                layoutParams.weight = screenWidth.toFloat()
                layoutParams.height =
                    image.coverHeight * screenWidth / image.coverWidth
            }

            layoutParams.setMargins(0, 0, 0, 15)
            view.layoutParams = layoutParams

            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val activity = activity
                    activity?.apply {
                        val imgData = ArrayList<LocalMedia>()
                        // The browser gets every image so it can page through them. Any URL ending
                        // in "gif", in any letter case, is marked image/gif.
                        for (obj in picList) {
                            val itemImgData = LocalMedia().apply {
                                path = obj.url
                                if (obj.url.endsWith("gif", true)) {
                                    mimeType = "image/gif"
                                }
                            }
                            imgData.add(itemImgData)
                        }
                        PhotoBrowserActivity.start(this, imgData, i )
                    }
                }
            })
            GlideArms.with(mContext).load(image.url).into(view)

            requireView().findViewById<LinearLayout>(R.id.product_detail_pic_layout).addView(view)
        }
    }

}
