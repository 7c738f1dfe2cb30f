/*
 * Each prepare starts a fresh media thread and MediaPlayer. Every command is posted to that
 * thread, and every player callback is posted to the Jzvd on the main handler. release hands the
 * old player and thread to that thread to be freed. The state getters read the player straight
 * from the calling thread and fall back to false or 0.
 */
package com.dralania.mokeng.app.video

import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface
import com.dralania.video.JZMediaInterface
import com.dralania.video.Jzvd

/**
 * The player engine the app's video views use. ExoPlayer is not available, so it plays with the
 * platform MediaPlayer, on its own thread, and reports back to the Jzvd view on the main thread.
 */
class JZMediaExo(jzvd: Jzvd) : JZMediaInterface(jzvd), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
    MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Set on the media thread and cleared by release, both under the lock on this object.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun prepare() {
        // Any earlier player and its thread are released first.
        release()
        mMediaHandlerThread = HandlerThread("JZVD").apply { start() }
        val mediaHandler = Handler(mMediaHandlerThread.looper)
        mMediaHandler = mediaHandler
        handler = Handler(Looper.getMainLooper())
        mediaHandler.post {
            try {
                val player = MediaPlayer()
                synchronized(this@JZMediaExo) {
                    // If release or another prepare replaced the handler before this task ran, the
                    // new player is freed at once instead of being kept.
                    if (mMediaHandler !== mediaHandler) {
                        player.release()
                        return@post
                    }
                    mediaPlayer = player
                }
                player.setAudioAttributes(
                    AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build()
                )
                player.isLooping = jzvd.jzDataSource.looping
                player.setOnPreparedListener(this)
                player.setOnCompletionListener(this)
                player.setOnBufferingUpdateListener(this)
                player.setScreenOnWhilePlaying(true)
                player.setOnSeekCompleteListener(this)
                player.setOnErrorListener(this)
                player.setOnInfoListener(this)
                player.setOnVideoSizeChangedListener(this)
                player.setDataSource(jzvd.jzDataSource.currentUrl.toString())
                // Only a texture already saved by onSurfaceTextureAvailable is attached here.
                SAVED_SURFACE?.let { player.setSurface(Surface(it)) }
                player.prepareAsync()
            } catch (e: Exception) {
                handler.post { jzvd.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0) }
            }
        }
    }

    override fun start() {
        // Like the other commands, this does nothing once released, since mMediaHandler is null
        // then.
        mMediaHandler?.post { mediaPlayer?.start() }
    }

    override fun pause() {
        mMediaHandler?.post { mediaPlayer?.pause() }
    }

    /**
     * A player in a state that refuses the query counts as not playing.
     */
    override fun isPlaying(): Boolean = try {
        mediaPlayer?.isPlaying == true
    } catch (e: IllegalStateException) {
        false
    }

    override fun seekTo(time: Long) {
        mMediaHandler?.post { mediaPlayer?.seekTo(time.toInt()) }
    }

    override fun release() {
        val thread = mMediaHandlerThread
        val mediaHandler = mMediaHandler
        // Clearing the fields under the lock means any command task that runs after this finds no
        // player. The player is then freed on its own thread, behind those tasks.
        val player = synchronized(this) {
            mMediaHandler = null
            mediaPlayer.also { mediaPlayer = null }
        }
        if (mediaHandler != null && thread != null) {
            SAVED_SURFACE = null
            mediaHandler.post {
                player?.setSurface(null)
                player?.release()
                // Quitting after the release lets the thread end only once the player is freed.
                thread.quit()
            }
        }
    }

    override fun getCurrentPosition(): Long = try {
        mediaPlayer?.currentPosition?.toLong() ?: 0L
    } catch (e: IllegalStateException) {
        0L
    }

    override fun getDuration(): Long = try {
        mediaPlayer?.duration?.toLong() ?: 0L
    } catch (e: IllegalStateException) {
        0L
    }

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        mMediaHandler?.post { mediaPlayer?.setVolume(leftVolume, rightVolume) }
    }

    override fun setSpeed(speed: Float) {
        // Playback speed needs PlaybackParams, which exist from API 23, so earlier devices keep
        // normal speed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        mMediaHandler?.post {
            mediaPlayer?.let { it.playbackParams = it.playbackParams.setSpeed(speed) }
        }
    }

    override fun setSurface(surface: Surface?) {
        mMediaHandler?.post { mediaPlayer?.setSurface(surface) }
    }

    override fun onPrepared(mp: MediaPlayer) {
        handler.post { jzvd.onPrepared() }
    }

    override fun onCompletion(mp: MediaPlayer) {
        handler.post { jzvd.onCompletion() }
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        handler.post { jzvd.setBufferProgress(percent) }
    }

    override fun onSeekComplete(mp: MediaPlayer) {
        handler.post { jzvd.onSeekComplete() }
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        handler.post { jzvd.onError(what, extra) }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        handler.post { jzvd.onInfo(what, extra) }
        return false
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        handler.post { jzvd.onVideoSizeChanged(width, height) }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface
            prepare()
        } else {
            // Later textures are swapped for the saved one, so the view keeps using the same
            // surface.
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE!!)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Returning false keeps TextureView from releasing the texture, which the else branch above
     * can then put back.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = false

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
