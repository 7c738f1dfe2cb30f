/*
 * Shared Kotlin helpers for the app: toast shortcuts that all end in CommonUtils.makeText,
 * dp-to-pixel conversion backed by an Application found through reflection, saving the logged-in
 * user, number and text formatting, bitmap loading with sampling and EXIF rotation, upload paths
 * for picked media, and listener shortcuts for refresh layouts, pagers, RecyclerView and SeekBar.
 * Many extensions have a top-level twin with a @JvmName that takes the receiver as its first
 * argument, so Java code can call them as plain static methods. The only file-level state is the
 * cached Application and the path separator.
 */
package com.dralania.mokeng.app

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.PictureFileUtils
import com.luck.picture.lib.tools.SdkVersionUtils
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.utils.CommonUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random

import kotlin.math.roundToInt

/**
 * The fragment's context is handed to CommonUtils as it is, so it is null when the fragment is not
 * attached.
 */
fun Fragment.showToast(content: String) = CommonUtils.makeText(context, content)

/**
 * The string resource id is resolved with getString on the fragment before the text is shown.
 */
fun Fragment.showToast(content: Int) = CommonUtils.makeText(context, getString(content))

fun Fragment.showToast(content: String, time: Int) = CommonUtils.makeText(context, content, time)

fun Context.showToast(content: String) = CommonUtils.makeText(this, content)

fun Context.showToast(content: Int) = CommonUtils.makeText(this, getString(content))

fun Context.showToast(content: String, time: Int) = CommonUtils.makeText(this, content, time)

/**
 * All five overloads share the JVM name showToastIn; their parameter types differ, so their JVM
 * signatures stay distinct.
 */
@JvmName("showToastIn")
fun showToast(context: Context?, message: String) = CommonUtils.makeText(context, message)

/**
 * Unlike the String overload, a null context skips the call and returns null, because resolving
 * the resource id needs a Context.
 */
@JvmName("showToastIn")
fun showToast(context: Context?, message: Int) = context?.let { CommonUtils.makeText(it, it.getString(message)) }

@JvmName("showToastIn")
fun showToast(context: Context?, message: String, time: Int) = CommonUtils.makeText(context, message, time)

@JvmName("showToastIn")
fun showToast(fragment: Fragment, message: String) = fragment.showToast(message)

@JvmName("showToastIn")
fun showToast(fragment: Fragment, message: Int) = fragment.showToast(message)

/**
 * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
 * pixel; for example, 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28. Without an
 * Application it falls back to the system Resources.
 */
fun dp2px(dp: Int) = (dp.toFloat() * (getApplication()?.resources
    ?: Resources.getSystem()).displayMetrics.density + 0.5f).toInt()

fun dp2px(dp: Float) = (dp * (getApplication()?.resources
    ?: Resources.getSystem()).displayMetrics.density + 0.5f).toInt()

/**
 * Without this name, Int.dp2px() and dp2px(Int) would both compile to a static dp2px(int) and
 * clash; the same holds for the Float pair and for the timeFormat pairs below.
 */
@JvmName("intDp2px")
fun Int.dp2px() = dp2px(this)

@JvmName("floatDp2px")
fun Float.dp2px() = dp2px(this)

/**
 * Filled on the first successful lookup; if reflection fails it stays null, so later calls try
 * again.
 */
private var mApplication: Application? = null
/**
 * Finds the Application by calling ActivityThread through reflection, so callers such as dp2px
 * need no Context.
 */
private fun getApplication(): Application? {
    if (null != mApplication) return mApplication
    try {
        val activityThread = Class.forName("android.app.ActivityThread")
        // 这里执行的其实就是 ActivityThread.currentActivityThread()
        val currentActivityThread =
            activityThread.getMethod("currentActivityThread")
                .invoke(null)
        // 这里执行的其实就是 ActivityThread.getApplication()
        val invoke = activityThread.getMethod("getApplication").invoke(currentActivityThread)
        // A result that is not an Application leaves the cache null, without throwing.
        mApplication = invoke as? Application
    } catch (e: Exception) {
        // Any reflection failure is printed and swallowed, so the caller gets null.
        e.printStackTrace()
    }
    return mApplication
}

/**
 * 保存登录信息
 */
fun Context.saveToken(userInfo: UserInfo) {
    // Nothing is stored unless both the id and the token are non-empty.
    if (!userInfo.id.isNullOrEmpty() && !userInfo.token.isNullOrEmpty()) {

        // Writes the user id under its own key, then the whole UserInfo, then sets the
        // agreement-tips flag to 1, before caching the user in memory.
        DataHelper.setStringSF(this, "SP_Backup_UserId", userInfo.id)

        DataHelper.saveDeviceData(this, "SP_UserInfo", userInfo)

        DataHelper.setIntergerSF(this, "SP_Agreement_Tips", 1)

        // 同时放入内存缓存
        ArmsUtils.obtainAppComponentFromContext(this).extras()
            .put(IntelligentCache.getKeyOfKeep("UserInfo"), userInfo)
    }
}

@JvmName("saveTokenIn")
fun saveToken(context: Context, userInfo: UserInfo) = context.saveToken(userInfo)

/**
 * 局部刷新
 * @param insertedSize 刷新的个数
 *
 */
fun BaseQuickAdapter<*, *>.notifyInserted(insertedSize: Int) {
    // When the inserted count equals the whole list, every item is new, as on a first page, so the
    // whole list is refreshed.
    if (insertedSize == data.size) {
        notifyDataSetChanged()
    } else {
        // New items were appended at the end, so the range starts at size minus inserted, shifted
        // by the header views that take the first adapter positions; for example, 20 items with 5
        // new and 1 header gives start 16 and count 5.
        notifyItemRangeInserted(data.size - insertedSize + headerLayoutCount, insertedSize)
    }
}

@JvmName("notifyInsertedIn")
fun notifyInserted(adapter: BaseQuickAdapter<*, *>, insertedSize: Int) = adapter.notifyInserted(insertedSize)

/**
 * 不为空时执行 notNullAction，为空时执行 nullAction。
 */
inline fun <T> T.notNull(notNullAction: (T) -> Unit, nullAction: () -> Unit = {}) {
    // Because the receiver type is a generic T, calling this on a nullable value lets the null
    // branch run.
    when (this) {
        null -> nullAction()
        else -> notNullAction(this)
    }
}

/**
 * 数量拼接
 */
fun Int.getCount() = if (this < 10000) {
    this.toString()
} else {
    val sBuilder = StringBuilder()
    sBuilder.append(this / 10000)
    val other = this % 10000
    if (other >= 1000) {
        sBuilder.append("." + other / 1000)
    }
    sBuilder.append("万").toString()
}

/**
 * 不足两位时补零
 */
fun Int.timeFormat() = if (this < 10) {
    "0${this}"
} else {
    this.toString()
}

@JvmName("timeFormatOf")
fun timeFormat(time: Int) = time.timeFormat()

fun Long.timeFormat() = if (this < 10) {
    "0${this}"
} else {
    this.toString()
}

@JvmName("timeFormatOf")
fun timeFormat(time: Long) = time.timeFormat()

/**
 * Keeps the text after the last dot and strips the three marker strings; for example,
 * "pic.jpg_xiaotu" gives "jpg". A string with no dot is returned whole, minus the markers.
 */
fun String.parseSuffix() = this.split(".")[this.split(".").size - 1]
    .replace("_xiaotu","").replace("_shuiyin","").replace("_yashuiyin","")

/**
 * The markers are removed wherever they occur, not only at the end.
 */
fun String.removeSuffix() = this
    .replace("_xiaotu","").replace("_shuiyin","").replace("_yashuiyin","")

/**
 * Trailing zeros are trimmed only when the text has a dot, then a bare dot is dropped: "3.00" goes
 * to "3.0", then "3.", then "3"; "12.50" gives "12.5"; and "100" is unchanged.
 */
fun String.removeZero(): String {
    var str = this
    while (str.contains(".") && str.endsWith("0")) {
        str = str.substringBeforeLast("0")
    }
    return if (str.endsWith("."))
        str.substringBeforeLast(".")
    else
        str
}

@JvmName("removeZeroOf")
fun removeZero(number: String) = number.removeZero()

/**
 * Returns the size in whole KB (integer division), using the most precise byte count the running
 * API level offers.
 */
fun Bitmap.getBitmapSize(): Int {
    //API 19
    if (Build.VERSION.SDK_INT >= 19) {
        return this.allocationByteCount / 1024
    }
    //API 12
    else if (Build.VERSION.SDK_INT >= 12) {
        return this.byteCount / 1024
    } else {
        // Pre HC-MR1
        return this.rowBytes * this.height / 1024
    }
}

/**
 * Sizes this view to 1.48 times the other view's layout size, for example 100×60 becomes 148×88;
 * both views must already have layout params.
 */
fun ImageView.frame(imageView: ImageView) {
    val params = imageView.layoutParams
    val layoutParams = layoutParams
    layoutParams.width = (params.width * 1.48).toInt()
    layoutParams.height = (params.height * 1.48).toInt()
    setLayoutParams(layoutParams)
}

@JvmName("frameIn")
fun frame(frameView: ImageView, imageView: ImageView) = frameView.frame(imageView)

/**
 * Only the first occurrence of subtext is colored, and subtext must occur in fulltext.
 * BufferType.SPANNABLE makes getText return a Spannable, so the span can be set on the text in
 * place.
 */
fun TextView.setColorText(fulltext: String, subtext: String, color: Int) {
    setText(fulltext, TextView.BufferType.SPANNABLE)
    val s = getText() as Spannable
    val start = fulltext.indexOf(subtext)
    val end = start + subtext.length
    s.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}

private val separator = File.separator

/**
 * Builds a remote path such as "image/<yyyyMMdd>/<HHmmssSSS>Ab3dE9fQ.jpg" for the media. The
 * extension comes from the cropped file, else the compressed file, else (on Android Q) the path
 * resolved from the content Uri, else the raw path.
 */
fun LocalMedia.webDirs(context: Context, type: String): String {
    val file = File(
        if (this.isCut) this.cutPath
        else if (this.isCompressed) this.compressPath
        else if (SdkVersionUtils.checkedAndroid_Q()) PictureFileUtils.getPath(context, Uri.parse(this.path))
        else this.path
    )
    // The 10 ms pause gives back-to-back calls on one thread different millisecond stamps, along
    // with the random suffix.
    Thread.sleep(10)
    val dirDay = SimpleDateFormat("yyyyMMdd", Locale.US).format(System.currentTimeMillis())
    val dirName = SimpleDateFormat("HHmmssSSS", Locale.US).format(System.currentTimeMillis())
    val count = getRandomString(8)
    return "$type$separator${dirDay}$separator${dirName}$count.${file.name.substringAfterLast(".", "")}"
}

@JvmName("webDirsOf")
fun webDirs(media: LocalMedia, context: Context, type: String) = media.webDirs(context, type)

/**
 * Each character is picked independently from the 62 letters and digits with java.util.Random.
 */
fun getRandomString(length: Int): String {
    val base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    val random = Random()
    val sBuilder = StringBuffer()
    for (i in 0 until length) {
        val number = random.nextInt(base.length)
        sBuilder.append(base[number])
    }
    return sBuilder.toString()
}

/**
 * Always ends the refresh. When complete is true it marks that no more data exists; otherwise it
 * ends the load-more and clears any earlier no-more-data state, so paging can go on.
 */
fun SmartRefreshLayout.hideLoading(complete: Boolean) {
    finishRefresh()
    if (complete) {
        finishLoadMoreWithNoMoreData()
    } else {
        finishLoadMore()
        resetNoMoreData()
    }
}

@JvmName("hideLoadingOf")
fun hideLoading(layout: SmartRefreshLayout, complete: Boolean) = layout.hideLoading(complete)

/**
 * On Android Q a content path is opened as a Uri; any other path is wrapped as a file Uri. A
 * missing file throws FileNotFoundException. The descriptor is closed by use after decoding, and
 * the result is null if no descriptor is returned or decoding fails.
 */
@Throws(FileNotFoundException::class)
fun Context.loadBitmap(path: String): Bitmap? {
    val parcelFileDescriptor = contentResolver.openFileDescriptor(
        if (SdkVersionUtils.checkedAndroid_Q() && PictureMimeType.isContent(path)) Uri.parse(path)
        else Uri.fromFile(File(path)), "r"
    )
    return if (parcelFileDescriptor != null)
        parcelFileDescriptor.use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor) }
    else null
}

/**
 * Decodes the whole file at full size, then returns a copy turned upright by its EXIF orientation.
 */
@Throws(IOException::class)
fun loadBitmap(imageFile: File): Bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
    .run { determineImageRotation(imageFile, this) }

@Throws(IOException::class)
fun determineImageRotation(imageFile: File, bitmap: Bitmap): Bitmap {
    val exif: ExifInterface = ExifInterface(imageFile.absolutePath)
    // Standard EXIF values: 3 means rotate 180°, 6 means 90°, and 8 means 270°. Any other value,
    // including 0 when the tag is missing, leaves the identity matrix.
    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)

    val matrix: Matrix = Matrix()
    when (orientation) {
        3 -> {
            matrix.postRotate(180f)
        }
        6 -> {
            matrix.postRotate(90f)
        }
        8 -> {
            matrix.postRotate(270f)
        }
    }

    // Always goes through createBitmap, even with no rotation; filter true smooths the pixels when
    // they are transformed.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * Uses two passes: the first reads only the bounds into outWidth and outHeight without allocating
 * pixels, and the second decodes with the computed sample size.
 */
fun decodeSampledBitmapFromFile(imageFile: File, reqWidth: Int, reqHeight: Int): Bitmap {
    val options: BitmapFactory.Options = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
    }

    BitmapFactory.decodeFile(imageFile.absolutePath, options)

    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

    options.inJustDecodeBounds = false

    return BitmapFactory.decodeFile(imageFile.absolutePath, options)
}

/**
 * Measures both sides against the larger requested side. For example, a 4000×3000 image
 * (height×width) with a request of 1080×1920 uses 1920, giving round(2.08) = 2 and round(1.56) =
 * 2, so the sample size is 2.
 */
fun calculateInSampleSize(
    options: BitmapFactory.Options,
    reqWidth: Int,
    reqHeight: Int
): Int {
    // Raw height and width of image
    val (height: Int, width: Int) = options.run { outHeight to outWidth }
    var inSampleSize = 1

    if (height > reqHeight || width > reqWidth) {

        val reqSize = if (reqHeight > reqWidth) reqHeight else reqWidth

        val heightRatio = (height / reqSize.toFloat()).roundToInt()
        val widthRatio = (width / reqSize.toFloat()).roundToInt()

        // Choose the largest ratio as inSampleSize value
        inSampleSize = if (heightRatio > widthRatio) heightRatio else widthRatio
    }
    return inSampleSize
}

/**
 * Animates to a page with a chosen duration by fake-dragging the pager. The distance is the page
 * width times the number of pages to move: a width of 1080 moving from page 1 to page 3 drags 2160
 * px.
 */
fun ViewPager2.setCurrentItem(
    item: Int,
    duration: Long,
    interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(),
    pagePxWidth: Int = width // Default value taken from getWidth() from ViewPager2 view
) {
    val pxToDrag: Int = pagePxWidth * (item - currentItem)
    val animator = ValueAnimator.ofInt(0, pxToDrag)
    // Remembers the last animated value, so each frame drags only the change since the previous
    // frame.
    var previousValue = 0

    animator.addUpdateListener { valueAnimator ->
        val currentValue = valueAnimator.animatedValue as Int
        val currentPxToDrag = (currentValue - previousValue).toFloat()
        // The offset is negated because dragging toward negative x moves the pager forward.
        fakeDragBy(-currentPxToDrag)
        previousValue = currentValue
    }

    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            // The fake drag must begin before the first update, and it is ended when the animation
            // ends.
            beginFakeDrag()
        }

        override fun onAnimationEnd(animation: Animator) {
            endFakeDrag()
        }

        override fun onAnimationCancel(animation: Animator) { /* Ignored */
        }

        override fun onAnimationRepeat(animation: Animator) { /* Ignored */
        }

    })

    animator.interpolator = interpolator
    animator.duration = duration
    animator.start()
}

/**
 * Fires only on downward scrolls, when the last visible position is exactly itemCount − 1 −
 * preloadCount; for example, with 20 items and a preloadCount of 5, it fires at position 14.
 * Because it tests equality, it can fire again on each scroll event at that position, and it does
 * not fire if a scroll jumps past it.
 */
fun RecyclerView.addOnPreloadListener(preloadCount: Int, onPreload: () -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = recyclerView.layoutManager
            if (layoutManager != null) {
                if (dy > 0) {
                    val lastVisiblePosition = layoutManager.getLastVisiblePosition()
                    val rvTotalCount = layoutManager.itemCount
                    if (lastVisiblePosition == rvTotalCount - 1 - preloadCount) {
                        onPreload()
                    }
                }
            }
        }
    })
}

/**
 * A staggered grid reports one last position per span, and the largest is used. Any other manager
 * is treated as showing the last item.
 */
fun RecyclerView.LayoutManager.getLastVisiblePosition(): Int =
    when (this) {
        is LinearLayoutManager -> {
            findLastVisibleItemPosition()
        }
        is GridLayoutManager -> {
            findLastVisibleItemPosition()
        }
        is StaggeredGridLayoutManager -> {
            findMax(findLastVisibleItemPositions(IntArray(spanCount)))
        }
        else -> itemCount - 1
    }

/**
 * For a staggered grid the smallest first position across spans is used; any other manager returns
 * 0.
 */
fun RecyclerView.LayoutManager.getFirstVisiblePosition(): Int =
    when (this) {
        is LinearLayoutManager -> {
            findFirstVisibleItemPosition()
        }
        is GridLayoutManager -> {
            findFirstVisibleItemPosition()
        }
        is StaggeredGridLayoutManager -> {
            findMin(findFirstVisibleItemPositions(IntArray(spanCount)))
        }
        else -> 0
    }

/**
 * Needs a non-empty array, which spanCount of at least 1 provides.
 */
private fun findMax(lastPositions: IntArray): Int {
    var max = lastPositions[0]
    for (value in lastPositions) {
        if (value > max) {
            max = value
        }
    }
    return max
}

private fun findMin(firstPositions: IntArray): Int {
    var min = firstPositions[0]
    for (value in firstPositions) {
        if (value < min) {
            min = value
        }
    }
    return min
}

/**
 * Registers the listener and returns it, so the caller can remove it later; callbacks that are not
 * given default to no-ops.
 */
fun ViewPager.doOnPageChangeListener(
    onPageScrolled: (position: Int, positionOffset: Float, positionOffsetPixels: Int) -> Unit = { _,_,_-> },
    onPageSelected: (position: Int) -> Unit = {},
    onPageScrollStateChanged: (state: Int) -> Unit = {}
): ViewPager.OnPageChangeListener {
    val listener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(position: Int) = onPageScrollStateChanged(position)
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) = onPageScrolled(position, positionOffset, positionOffsetPixels)

        override fun onPageSelected(position: Int) = onPageSelected(position)
    }
    addOnPageChangeListener(listener)
    return listener
}


/**
 * setOnSeekBarChangeListener replaces any listener already set, unlike the additive ViewPager
 * registration above.
 */
fun SeekBar.doOnSeekBarChangeListener(
    onProgressChanged: (seekBar: SeekBar, progress: Int, fromUser: Boolean) -> Unit = { _,_,_-> },
    onStartTrackingTouch: (seekBar: SeekBar) -> Unit = { _ -> },
    onStopTrackingTouch: (seekBar: SeekBar) -> Unit = { _ -> }
): SeekBar.OnSeekBarChangeListener {
    val listener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) =
            onProgressChanged(seekBar, progress, fromUser)
        override fun onStartTrackingTouch(seekBar: SeekBar) = onStartTrackingTouch(seekBar)
        override fun onStopTrackingTouch(seekBar: SeekBar) = onStopTrackingTouch(seekBar)
    }
    setOnSeekBarChangeListener(listener)
    return listener
}

/**
 * GONE, not INVISIBLE, so hidden views take no layout space.
 */
fun showOrHide(show: Boolean, vararg views: View) {
    views.forEach { it.visibility = if (show) View.VISIBLE else View.GONE }
}

/**
 * Each view gets its own listener that runs the same action, replacing any click listener the view
 * had before.
 */
fun sameClickListener(views: Array<View>, action: () -> Unit) {
    views.forEach {
        it.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                action()
            }
        })
    }
}

/**
 * Colors every digit, then colors each dot that sits between two digits, so in "3.14kg" the whole
 * of "3.14" is colored but the dot in "end." is not.
 */
fun stringColorNumber(digest: String, color: Int): SpannableStringBuilder {
    val builder = SpannableStringBuilder(digest)
    digest.indices.forEach {
        if (digest[it].isDigit()) {
            builder.setSpan(ForegroundColorSpan(color), it, it + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    if (digest.contains(".")) {
        for (i in digest.indices) {
            // Searching from i + 1 walks forward through the dots; a dot at index 0 is never
            // found, and the loop stops once no further dot exists.
            val index = digest.indexOf(".",i + 1)
            if (index > 0) {
                if (digest[index - 1].isDigit()) {
                    if (digest.length > index + 1) {
                        if (digest[index + 1].isDigit())
                            builder.setSpan(ForegroundColorSpan(color), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            } else {
                break
            }
        }
    }
    return builder
}
