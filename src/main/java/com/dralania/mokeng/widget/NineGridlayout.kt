/*
 * Places one CustomImageView per image URL in a grid of up to three rows and three columns, chosen
 * by the image count. setImagesData works out rows and columns, rebuilds the children, stores the
 * list and then calls layoutChildrenView, which resizes this view and positions each child
 * directly. onLayout is left empty, so that direct call is what places the children. Each cell is
 * a square whose width is a third of totalWidth less two gaps. A tap reports the child's index to
 * the listener passed to setMyOnClickListener.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.jess.arms.utils.ArmsUtils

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
class NineGridlayout : ViewGroup {
    /**
     * The gap is added once between neighbouring cells and subtracted twice from totalWidth when
     * sizing a cell.
     */
    private var gap: Int = 5 //图片之间的间距
    private var rows: Int = 0 //行数
    private var columns: Int = 0 //列数
    private var totalWidth: Int = 0 //宽度
    private var mOnClickListener: OnClickListener? = null
    private var listData: List<String>? = null

    interface OnClickListener {
        fun onClick(position: Int)
    }

    constructor(context: Context?) : super(context) {}

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}


    /**
     * Empty so that normal layout passes keep the child positions set in layoutChildrenView.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}


    /**
     * Needs listData set and one CustomImageView child per entry, so it is only called at the end
     * of setImagesData.
     */
    private fun layoutChildrenView() {
        if (totalWidth == 0) {
            totalWidth = ArmsUtils.getScreenWidth(context) - 100
        }
        val size = listData!!.size
        // The divisor is always 3, even for one or two columns. For example, totalWidth 900 and
        // gap 5 give (900 - 10) / 3 = 296 per cell.
        val singleWidth = (totalWidth - gap * 2) / 3 //每张图片宽度(包括间隙)
        //设置九宫格高度
        val layoutParams = layoutParams
        // Height is rows cells plus the gaps between them, e.g. 2 rows of 296 with gap 5 give 597.
        layoutParams.height = singleWidth * rows + gap * (rows - 1)
        setLayoutParams(layoutParams)

        for (i in 0 until size) {
            var childView = getChildAt(i) as CustomImageView
            var left: Int
            var top: Int
            childView.setImageUrl(listData!![i])    //为每个imageview设置图片

            // position[0] is the row and position[1] is the column; the offsets step by cell width
            // plus gap.
            val position = findPosition(i)
            left = (singleWidth + gap) * position[1]
            top = (singleWidth + gap) * position[0]
            var right = left + singleWidth
            var bottom = top + singleWidth
            childView.layout(left, top, right, bottom)

        }
    }

    /**
     * 根据子ImageView的位置找到他的行数
     *
     * @param childNum
     * @return
     */
    private fun findPosition(childNum: Int): IntArray {
        // Finds row i and column j with columns * i + j == childNum. For example, with 3 columns
        // child 4 is row 1, column 1. If no cell matches, as for index 9 and above in a 3x3 grid,
        // the result stays row 0, column 0.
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

    fun setImagesData(lists: List<String>?) {
        // A null or empty list returns early and keeps the current children and grid.
        if (lists == null || lists.isEmpty()) {
            return
        }

        //根据图片的数量判断generateChildrenLayout
        generateChildrenLayout(lists.size)
        // Clearing first keeps each child's index equal to its URL's index in the list.
        removeAllViews()
        for (i in 0 until lists.size) {
            val imageView = generateImageView(i)
            addView(imageView, generateDefaultLayoutParams())
        }
        listData = lists
        // Runs after listData is assigned, because layoutChildrenView reads it.
        layoutChildrenView()
    }

    /**
     * 获得子ViewImageView的行数和列数
     *
     * @param length
     */
    private fun generateChildrenLayout(length: Int) {
        // Follows the table above; any count over nine also gets 3x3.
        when (length) {
            1 -> {
                rows = 1
                columns = 1
            }
            2 -> {
                rows = 1
                columns = 2
            }
            3 -> {
                rows = 1
                columns = 3
            }
            4 -> {
                rows = 2
                columns = 2
            }

            5 -> {
                rows = 2
                columns = 3
            }
            6 -> {
                rows = 2
                columns = 3
            }
            7 -> {
                rows = 3
                columns = 3
            }
            8 -> {
                rows = 3
                columns = 3
            }
            9 -> {
                rows = 3
                columns = 3
            }
            else -> {
                rows = 3
                columns = 3
            }
        }
    }

    /**
     * The index is captured when the view is created, so a click reports that view's place in the
     * list.
     */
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
}
