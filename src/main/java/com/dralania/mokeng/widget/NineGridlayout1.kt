/*
 * Arranges image views in a grid like NineGridlayout, but sizes cells by case. A single image is
 * sized from the aspect ratio of the given ImageSize, two images get fixed 143dp squares, and
 * anything else gets squares a third of totalWidth wide. setImagesData stores the image size and
 * width, works out the grid, rebuilds the children, copies the URLs and then positions everything
 * directly. onLayout is empty, so that call is what places the children.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.dralania.mokeng.app.dp2px

import timber.log.Timber

/**
 * 朋友圈 图片排列方式GridLayout
 *
 *
 *   | list.size  |  col_count | row_count |
 *   |  1		   |	1		 | 1		 |
 *   |	2		   |	2	  	 | 1		 |
 *   |	3		   |	3	  	 | 1		 |
 *   |	4		   |	2	  	 | 2		 |
 *   |	5		   |	3	  	 | 2		 |
 *   |	6		   |	3	  	 | 2		 |
 *   |	7		   |	3	  	 | 3		 |
 *   |	8		   |	3	  	 | 3		 |
 *   |	9		   |	3	  	 | 3		 |
 */
class NineGridlayout1(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    private var gap: Int = 5 //图片之间的间距
    private var rows: Int = 0 //行数
    private var columns: Int = 0 //列数
    private var totalWidth: Int = 0 //宽度
    private var mOnClickListener: OnClickListener? = null
    /**
     * Source image dimensions, read only when there is a single image, to keep its aspect ratio.
     */
    private var mImageSize: ImageSize? = null
    /**
     * Cleared and refilled on each setImagesData, so it holds a copy of the caller's list rather
     * than a reference to it.
     */
    private val listData: MutableList<String> by lazy {
        ArrayList<String>()
    }

    interface OnClickListener {
        fun onClick(position: Int)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    }

    private fun layoutChildrenView() {
        val size = listData.size
        val imageSize = singleSize()
        //设置九宫格高度
        val layoutParams = layoutParams
        // A single image can be non-square, so it uses its own height; multi-image cells are
        // square, so rows times width plus gaps gives the total.
        layoutParams.height = if (size == 1) {
            imageSize.height
        } else {
            imageSize.width * rows + gap * (rows - 1)
        }

        setLayoutParams(layoutParams)

        for (i in 0 until size) {
            val childView = getChildAt(i) as CustomImageView
            childView.setImageUrl(listData[i])   //为每个imageview设置图片
            val position = findPosition(i)
            val left = (imageSize.width + gap) * position[1]
            // Top steps by width because multi-image cells are square; a single image sits in row
            // 0, so its top is 0.
            val top = (imageSize.width + gap) * position[0]
            val right = left + imageSize.width
            val bottom = top + imageSize.height
            childView.layout(left, top, right, bottom)

        }
    }

    private fun singleSize(): ImageSize {
        var singleWidth = 0
        var singleHeight = 0
        // setImagesData overwrites totalWidth on every call, so its default width of 0 always
        // lands here and falls back to 290dp.
        if (totalWidth == 0) {
            totalWidth = dp2px(290)
        }
        if (rows == 1 && columns == 1) {
            if (mImageSize == null) {
                singleWidth = dp2px(170)
                singleHeight = dp2px(170)
            } else {
                // Portrait 600x1200 gives 170 * 1200 / 600 = 340, capped to 280, so 170dp by
                // 280dp. Landscape 1200x800 gives 255, below the 290 cap, so 255dp by 170dp. A
                // square image takes the else branch and gets 170dp by 170dp.
                if (mImageSize!!.height > mImageSize!!.width) {
                    singleWidth = dp2px(170)
                    singleHeight = dp2px(Math.min(170F * mImageSize!!.height / mImageSize!!.width, 280F))
                } else {
                    singleWidth = dp2px(Math.min(170F * mImageSize!!.width / mImageSize!!.height, 290F))
                    singleHeight = dp2px(170)
                }
            }
        } else if (rows == 1 && columns == 2) {
            // Two images use a fixed size that ignores totalWidth.
            singleWidth = dp2px(143)
            singleHeight = dp2px(143)

        } else {
            // For example, totalWidth 870 and gap 5 give (870 - 10) / 3 = 286 for both sides.
            singleWidth = (totalWidth - gap * 2) / 3 //每张图片宽度(包括间隙)
            singleHeight = (totalWidth - gap * 2) / 3 //每张图片宽度(包括间隙)
        }
        return ImageSize(singleWidth, singleHeight)
    }

    /**
     * 根据子ImageView的位置找到他的行数
     *
     * @param childNum
     * @return
     */
    private fun findPosition(childNum: Int): IntArray {
        val position = IntArray(2)
        for (i in 0 until rows) {
            for (j in 0 until columns) {
                if (columns * i + j == childNum) {
                    position[0] = i//行
                    position[1] = j//列
                    break
                }
            }
        }
        return position
    }

    fun setTotalWidth(totalWidth: Int) {
        this.totalWidth = totalWidth
    }

    fun setGap(gap: Int) {
        this.gap = gap
    }

    /**
     * Passing no width leaves totalWidth at 0, which makes singleSize use its 290dp default.
     */
    fun setImagesData(lists: List<String>?, imageSize: ImageSize?, width: Int = 0) {
        if (lists == null || lists.isEmpty()) {
            return
        }
        mImageSize = imageSize
        totalWidth = width

        //根据图片的数量判断generateChildrenLayout
        generateChildrenLayout(lists.size)

        // Old children go first, so each child's index matches its URL's index in listData.
        removeAllViews()
        Timber.d("tester" + lists.size)
        for (i in 0 until lists.size) {
            val imageView = generateImageView(i)
            val layoutParams = generateDefaultLayoutParams()
            addView(imageView, layoutParams)
        }

        listData.clear()
        listData.addAll(lists)

        layoutChildrenView()
    }

    /**
     * 获得子ViewImageView的行数和列数
     *
     * @param length
     */
    private fun generateChildrenLayout(length: Int) {
        // Four images give 2x2, five and six give 2x3, and seven or more give 3x3.
        when (length) {
            1,2,3 -> {
                rows = 1
                columns = length
            }
            4,5,6 -> {
                rows = 2
                columns = if (length==4) 2 else 3
            }
            else -> {
                rows = 3
                columns = 3
            }

        }
    }

    private fun generateImageView(position: Int): CustomImageView {
        val imageView = CustomImageView(context)
        imageView.setOnClickListener(View.OnClickListener {
            if (mOnClickListener != null) {
                mOnClickListener!!.onClick(position)
            }
        })
        return imageView
    }

    fun setMyOnClickListener(onClickListener: OnClickListener?) {
        mOnClickListener = onClickListener
    }

    /**
     * Used both for the caller's source dimensions and for the cell size that singleSize returns.
     */
    data class ImageSize(val width: Int, val height: Int)
}
