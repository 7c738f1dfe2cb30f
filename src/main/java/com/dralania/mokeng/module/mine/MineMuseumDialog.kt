/*
 * Shows a bottom sheet with a looping video and a single action button. The video plays the
 * downloaded file in the app's external Downloads folder if it exists, otherwise the remote
 * `museumInfo.videoUrl`. The button's label and click action depend on whether a launch intent
 * exists for the target package and on the `isOnline` and `downloadUrl` fields of `museumInfo`.
 * `museumInfo` comes from the arguments set by `newInstance`, is read in `onCreate`, and is used
 * by the view setup and listeners. Playback position is saved in `onPause` and restored in
 * `onResume`.
 */
package com.dralania.mokeng.module.mine

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.MuseumInfo
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.MarketUtils
import java.io.File
import org.simple.eventbus.EventBus

class MineMuseumDialog : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(museumInfo: MuseumInfo): MineMuseumDialog =
            MineMuseumDialog().apply { arguments = bundleOf("KEY_OBJECT" to museumInfo) }
    }

    /**
     * Resolved once, on first use; it is null when the package manager has no launch intent for
     * the target package, so installing the app while the dialog is open is not noticed.
     */
    private val intent: Intent? by lazy {
        context!!.packageManager.getLaunchIntentForPackage("com.dralania.mocmeta")
    }
    private val filePath: File by lazy {
        File(
            context?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            "museum.mp4"
        )
    }

    /**
     * Playback position in milliseconds; it starts at 0, so the first `onResume` plays from the
     * beginning.
     */
    private var seekTime = 0
    lateinit var museumInfo: MuseumInfo

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `as?` yields null both when the argument is missing and when it has another type; the
        // fallback shows a toast, dismisses the dialog and returns early.
        museumInfo = arguments?.getSerializable("KEY_OBJECT") as? MuseumInfo ?: run {
            showToast(R.string.no_useful_info)
            dismiss()
            return
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.mine_museum_dialog, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Completion resets the same source and starts again, which makes the video loop; the
        // source is chosen again, so a file downloaded meanwhile is picked up on the next loop.
        requireView().findViewById<VideoView>(R.id.museum_video_view).setOnCompletionListener(object :MediaPlayer.OnCompletionListener{
            override fun onCompletion(player: MediaPlayer) {
                requireView().findViewById<VideoView>(R.id.museum_video_view).setVideoPath(
                    if (filePath.exists()) filePath.absolutePath else Uri.parse(museumInfo.videoUrl)
                        .toString()
                )
                requireView().findViewById<VideoView>(R.id.museum_video_view).start()
            }
        })
        // Returning false lets the VideoView's own error handling run after the toast.
        requireView().findViewById<VideoView>(R.id.museum_video_view).setOnErrorListener(object :MediaPlayer.OnErrorListener{
            override fun onError(player: MediaPlayer, i: Int, i1: Int): Boolean {
                showToast("播放错误")
                return false
            }
        })
        // The info listener is installed only once the player is prepared, so any info event after
        // preparation makes the view's background transparent.
        requireView().findViewById<VideoView>(R.id.museum_video_view).setOnPreparedListener(object :MediaPlayer.OnPreparedListener{
            override fun onPrepared(player: MediaPlayer) {
                requireView().findViewById<VideoView>(R.id.museum_video_view).setOnInfoListener(object :MediaPlayer.OnInfoListener{
                    override fun onInfo(player: MediaPlayer, i: Int, i1: Int): Boolean {
                        requireView().findViewById<VideoView>(R.id.museum_video_view).setBackgroundColor(Color.TRANSPARENT)
                        return false

                    }
                })
            }
        })
        // Example: if museum.mp4 exists the absolute file path is used; otherwise the `videoUrl`
        // string is passed through `Uri.parse` and back to a string.
        requireView().findViewById<VideoView>(R.id.museum_video_view).setVideoPath(
            if (filePath.exists()) filePath.absolutePath else Uri.parse(museumInfo.videoUrl)
                .toString()
        )
        // The first two branches give the same label, so an installed app or an `isOnline` value
        // of 1 both show it; only the remaining case gets the other label.
        requireView().findViewById<TextView>(R.id.museum_btn).text =
            when {
                intent != null -> "前往MOC META"
                museumInfo.isOnline == 1 -> "前往MOC META"
                else -> "参与MOC META内测"
            }
        // Same order as the label: launch the installed app; else, if online, show a toast and
        // open the store detail page; else open `downloadUrl` in a viewer, or show a toast when it
        // is null.
        requireView().findViewById<TextView>(R.id.museum_btn).setOnClickListener {
            if (intent != null) {
                // Assigning `flags` replaces any flags already on the launch intent.
                startActivity(intent?.apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            } else if (museumInfo.isOnline == 1) {
                showToast("尚未安装")
                MarketUtils.launchAppDetail(
                    activity,
                    `package` = "com.dralania.mocmeta"
                )
            } else {
                if (null != museumInfo.downloadUrl) {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    val share_url = museumInfo.downloadUrl
                    intent.data = Uri.parse(share_url)
                    startActivity(intent)
                } else {
                    showToast("即将上线，敬请期待")
                }
            }
        }


    }


    /**
     * `seekTo` runs right after `start`, so playback resumes from the position saved in `onPause`.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<VideoView>(R.id.museum_video_view).start()
        requireView().findViewById<VideoView>(R.id.museum_video_view).seekTo(seekTime)
        requireView().findViewById<VideoView>(R.id.museum_video_view).requestFocus()
    }

    /**
     * The position is stored only while playing; if the video was already stopped, `seekTime`
     * keeps its earlier value. Example: paused at 12500 ms gives `seekTime` 12500, resumed there.
     */
    override fun onPause() {
        super.onPause()
        if (requireView().findViewById<VideoView>(R.id.museum_video_view).isPlaying == true) {
            requireView().findViewById<VideoView>(R.id.museum_video_view).pause()
            seekTime = requireView().findViewById<VideoView>(R.id.museum_video_view).currentPosition
        }
    }

    /**
     * Every dismissal posts `false` under the "ReserveSuccess" tag, however the dialog was closed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        EventBus.getDefault().post(false, "ReserveSuccess")
    }
}
