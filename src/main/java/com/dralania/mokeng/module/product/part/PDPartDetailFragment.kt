/*
 * Shows a product's description and a vertical stack of its images. setData accepts only a
 * ProductDetail, keeps it and its product, then rebuilds the screen through updateUI. That rebuild
 * reads the fragment's view, so setData must come after the view exists, since requireView throws
 * otherwise. Each image fills the width and keeps its aspect ratio when the size is known. Tapping
 * an image opens the photo browser over all images, starting at that one.
 */
package com.dralania.mokeng.module.product.part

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

class PDPartDetailFragment : MySupportFragment<IPresenter>() {
    private lateinit var productDetail: ProductDetail
    private var product: Product? = null
    /**
     * Cleared and refilled on each update, so click handlers read the current images when tapped.
     */
    val picList by lazy { mutableListOf<Image>() }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.product_detail_part_detail, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun setData(data: Any?) {
        // Any other input is ignored and the fields and screen stay as they were.
        if (data !is ProductDetail) {
            return
        }
        productDetail = data
        product = data.product
        updateUI()
    }

    private fun updateUI() {
        val mDescriptionView = requireView().findViewById<TextView>(R.id.product_detail_description)
        // The detail's product must be non-null here, or the `!!` throws.
        mDescriptionView.text = product!!.description

        picList.clear()
        if (productDetail.image != null) {
            picList.addAll(productDetail.image!!)
        }
        val imageContainer = requireView().findViewById<LinearLayout>(R.id.product_detail_pic_layout)
        // Clearing first stops repeated setData calls from stacking duplicate images.
        imageContainer.removeAllViews()

        val screenWidth = ArmsUtils.getScreenWidth(mContext)
        for ((index, image) in picList.withIndex()) {
            val imageView = ImageView(requireActivity())
            // MATCH_PARENT width and WRAP_CONTENT height, which stays as is when image dimensions
            // are missing or zero.
            val params = LinearLayout.LayoutParams(-1, -2)
            if (screenWidth > 0 && image.coverHeight > 0 && image.coverWidth > 0) {
                params.weight = screenWidth.toFloat()
                // The height keeps the image's aspect ratio at full screen width, using integer
                // division: a 1080 px screen and an 800x600 cover give 1080*600/800 = 810.
                params.height = screenWidth * image.coverHeight / image.coverWidth
            }
            params.setMargins(0,0,0,15)
            imageView.layoutParams = params
            imageView.setOnClickListener {
                // 预览图
                run {
                    activity?.let {
                        // The media list is built at tap time from the whole picList, not just
                        // this image.
                        val images = arrayListOf<LocalMedia>()
                        for (item in picList) {
                            images.add(LocalMedia().apply { path = item.url })
                        }

                        // The index is this view's position in picList, so the browser opens on
                        // the tapped image.
                        PhotoBrowserActivity.start(it, images, index)
                    }
                }
            }

            GlideArms.with(mContext).load(image.url).into(imageView)
            imageContainer.addView(imageView)
        }

    }

}
