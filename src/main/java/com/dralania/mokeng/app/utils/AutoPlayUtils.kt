package com.dralania.mokeng.app.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dralania.video.Jzvd

/**
 * Autoplay of the videos of a list: while scrolling, the first fully visible player starts; the
 * playing one is released once it has mostly left the screen.
 */
object AutoPlayUtils {
    private var positionInList = -1

    /**
     * Starts the first player (view id jzvdId) of the visible rows that is fully on screen.
     */
    @JvmStatic
    fun onScrollPlayVideo(recyclerView: RecyclerView, jzvdId: Int, firstVisiblePosition: Int, lastVisiblePosition: Int) {
        for (i in 0..lastVisiblePosition - firstVisiblePosition) {
            val player = recyclerView.getChildAt(i)?.findViewById<View>(jzvdId) as? Jzvd ?: continue
            if (visiblePercent(player) == 1f) {
                if (positionInList != i + firstVisiblePosition) {
                    if (player.state != Jzvd.STATE_PLAYING) player.startButton.performClick()
                    positionInList = i + firstVisiblePosition
                }
                break
            }
        }
    }

    /**
     * Releases the playing video when its row is at an edge of the visible rows and less than
     * percent of it is on screen.
     */
    @JvmStatic
    fun onScrollReleaseAllVideos(firstVisiblePosition: Int, lastVisiblePosition: Int, percent: Float) {
        val current = Jzvd.CURRENT_JZVD ?: return
        if (positionInList < 0) return
        if (positionInList <= firstVisiblePosition || positionInList >= lastVisiblePosition - 1) {
            if (visiblePercent(current) < percent) {
                Jzvd.releaseAllVideos()
                positionInList = -1
            }
        }
    }

    private fun visiblePercent(view: View): Float {
        val rect = Rect()
        if (!view.getLocalVisibleRect(rect) || view.height == 0) return 0f
        return rect.height().toFloat() / view.height
    }
}
