/*
 * Shows the product's cover image in the detail page header and, on tap, opens a photo browser
 * over the banner pictures. setData stores the product and loads the image. The click listener set
 * in initData reads the stored product only when tapped, so a tap before setData does nothing.
 */
package com.dralania.mokeng.module.product.part

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.entity.Product
import com.dralania.mokeng.app.data.entity.ProductDetail
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity

/**
 * 商品详情头部：封面图，点击浏览全部轮播图
 */
class PDPartHeaderFragment : MySupportFragment<IPresenter>() {
    private var product: Product? = null

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.product_detail_part_header, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Does nothing until setData has supplied a product. Each entry of the comma-separated
        // bannerPic is one browser page; paths ending in "gif" (any case) are marked as GIFs.
        requireView().findViewById<ImageView>(R.id.product_detail_header_image).setOnClickListener {
            val banner = product?.bannerPic ?: return@setOnClickListener
            activity?.let {
                val selectList = ArrayList<LocalMedia>()
                // Empty entries are dropped, so "a.jpg,,b.gif," gives two pages, the second typed
                // image/gif.
                banner.split(",").filter { path -> path.isNotEmpty() }.forEach { path ->
                    val localMedia = LocalMedia()
                    localMedia.path = path
                    if (path.endsWith("gif", true)) {
                        localMedia.mimeType = "image/gif"
                    }
                    selectList.add(localMedia)
                }
                // The browser always opens on the first banner picture, whichever image the header
                // shows.
                PhotoBrowserActivity.start(it, selectList, 0)
            }
        }
    }

    override fun setData(data: Any?) {
        // Data of any other type is ignored, keeping the earlier product and image.
        if (data !is ProductDetail) {
            return
        }
        // Kept for the click handler, which splits bannerPic again on each tap.
        product = data.product

        // The cover picture, or else the first entry of the comma-separated banner list.
        GlideArms.with(this)
            .load(if (data.product.coverPic.isNullOrEmpty()) data.product.bannerPic.split(",")[0] else data.product.coverPic)
            .into(requireView().findViewById<ImageView>(R.id.product_detail_header_image))
    }
}
