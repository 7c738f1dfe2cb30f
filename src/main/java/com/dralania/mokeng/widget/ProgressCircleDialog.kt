/*
 * Non-cancelable dialog showing a circular progress bar, with a tip line that is hidden when the
 * tip is null or blank and shown otherwise.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import cn.bingoogolapple.progressbar.BGAProgressBar
import com.dralania.mokeng.R

/**
 * 圆形进度条
 */
class ProgressCircleDialog(context: Context, tips: String?) : AppCompatDialog(context, R.style.AppDialogTheme) {
    private val mProgressBar: BGAProgressBar?
    private val mTitle: TextView?

    init {
        setContentView(R.layout.weight_dialog_progress_circle)
        mProgressBar = findViewById(R.id.pb_downloading_content)
        mTitle = findViewById(R.id.tv_tips)
        if (tips.isNullOrBlank()) {
            mTitle?.visibility = View.GONE
        } else {
            mTitle?.text = tips
            mTitle?.visibility = View.VISIBLE
        }
        setCancelable(false)
    }

    /**
     * Long.toInt keeps only the low 32 bits of each value. Calls made before show are overwritten,
     * because show resets the bar to 0 of 100.
     */
    fun setProgress(progress: Long, maxProgress: Long) {
        mProgressBar?.max = java.lang.Long.valueOf(maxProgress).toInt()
        mProgressBar?.progress = java.lang.Long.valueOf(progress).toInt()
    }

    override fun show() {
        super.show()
        mProgressBar?.max = 100
        mProgressBar?.progress = 0
    }
}
