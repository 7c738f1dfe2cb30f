package com.dralania.video;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;

/**
 * The playback engine behind a {@link Jzvd}. The player makes one per start from its {@code mediaInterfaceClass}
 * (constructor taking the Jzvd), hands it the texture view's surface through the listener methods, and drives it
 * with {@link #prepare()}, {@link #start()}, {@link #pause()} and {@link #release()}. The engine reports back on the
 * main thread through the player's onPrepared, onCompletion, onError, onInfo, onVideoSizeChanged, onSeekComplete and
 * setBufferProgress.
 */
public abstract class JZMediaInterface implements TextureView.SurfaceTextureListener {

    /** The surface the current video draws on; null until the first texture of a start is available. */
    public static SurfaceTexture SAVED_SURFACE;

    public HandlerThread mMediaHandlerThread;
    public Handler mMediaHandler;
    /** Main-thread handler for the callbacks to {@link #jzvd}. */
    public Handler handler;
    public Jzvd jzvd;

    public JZMediaInterface(Jzvd jzvd) {
        this.jzvd = jzvd;
    }

    public abstract void start();

    public abstract void prepare();

    public abstract void pause();

    public abstract boolean isPlaying();

    public abstract void seekTo(long time);

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void setSpeed(float speed);

    public abstract void setSurface(Surface surface);
}
