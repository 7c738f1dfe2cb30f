/*
 * Builds each video page as a FrameLayout whose children sit in a fixed order: VideoView, snapshot
 * ImageView, play mark. displayView finds them by that index. Each bind shows the snapshot and the
 * play mark again, and the click listener then keeps the playback state on the views themselves.
 */
package com.dralania.mokeng.app.utils

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.bumptech.glide.Glide
import com.youth.banner.loader.ViewLoaderInterface
import com.youth.banner.utils.ViewItemBean

/**
 * The video page of a banner: its snapshot with a play mark; a tap plays the video in place.
 */
class LocalVideoLoader : ViewLoaderInterface {
    override fun createView(context: Context): View = FrameLayout(context).apply {
        setBackgroundColor(Color.BLACK)
        // The order of these three addView calls is what getChildAt(0), (1) and (2) in displayView
        // rely on; reordering them breaks the casts there.
        addView(VideoView(context), FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER },
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        addView(TextView(context).apply {
            text = "▶"
            textSize = 40f
            setTextColor(Color.WHITE)
        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    override fun displayView(context: Context, path: Any?, view: View) {
        val layout = view as FrameLayout
        val video = layout.getChildAt(0) as VideoView
        val snapshot = layout.getChildAt(1) as ImageView
        val play = layout.getChildAt(2)
        val item = path as? ViewItemBean
        val url = item?.url ?: path?.toString() ?: return
        // Without a snapshot, the video address itself is passed to Glide.
        Glide.with(context).load(item?.snapshot ?: url).into(snapshot)
        snapshot.visibility = View.VISIBLE
        play.visibility = View.VISIBLE
        layout.setOnClickListener {
            if (video.isPlaying) {
                video.pause()
                play.visibility = View.VISIBLE
            } else {
                // A visible snapshot marks the first tap after a bind. The path is set only then,
                // so later taps resume the same video instead of loading it again.
                if (snapshot.visibility == View.VISIBLE) {
                    snapshot.visibility = View.GONE
                    video.setVideoPath(url)
                }
                video.start()
                play.visibility = View.GONE
            }
        }
    }
}
