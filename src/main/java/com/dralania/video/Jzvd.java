package com.dralania.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A small video player view. The picture is drawn on a {@link TextureView}; the sound and decoding are done by a
 * {@link JZMediaInterface} engine made from {@link #mediaInterfaceClass} at each start.
 *
 * <p>At most one player plays at a time: {@link #CURRENT_JZVD} is the one that started last, and starting another
 * stops it. The static helpers act on that player (pause when the screen pauses, leave fullscreen on back, release
 * when its row scrolls away).
 *
 * <p>Written in Java like the player library it stands for: callers read the public fields directly and compare
 * them with null.
 */
public class Jzvd extends FrameLayout implements View.OnClickListener {

    public static final int SCREEN_NORMAL = 0;
    public static final int SCREEN_FULLSCREEN = 1;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_AUTO_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    /** The player that started last, or null when none holds playback. */
    public static Jzvd CURRENT_JZVD;

    public JZDataSource jzDataSource;
    public int screen = SCREEN_NORMAL;
    public int state = STATE_NORMAL;
    /** The engine class; a player without one cannot start and shows the error state. */
    public Class<? extends JZMediaInterface> mediaInterfaceClass;
    public JZMediaInterface mediaInterface;
    public FrameLayout textureViewContainer;
    public TextureView textureView;
    public ImageView startButton;

    private int videoWidth;
    private int videoHeight;

    public Jzvd(Context context) {
        super(context);
        init(context);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        textureViewContainer = new FrameLayout(context);
        addView(textureViewContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(this);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addView(startButton, new LayoutParams(size, size, Gravity.CENTER));
        setOnClickListener(this);
    }

    public void setUp(String url, String title) {
        setUp(new JZDataSource(url, title), screen);
    }

    public void setUp(JZDataSource dataSource, int screen) {
        // A row bound again to the video it is already playing keeps playing.
        if (jzDataSource != null && dataSource != null && jzDataSource.containsTheUrl(dataSource.getCurrentUrl())
                && state != STATE_NORMAL) {
            return;
        }
        stopPlayback();
        this.jzDataSource = dataSource;
        this.screen = screen;
    }

    /** Starts the source from the beginning; the player that held playback before stops. */
    public void startVideo() {
        if (jzDataSource == null || jzDataSource.url == null) return;
        if (CURRENT_JZVD != null && CURRENT_JZVD != this) {
            CURRENT_JZVD.resetPlayer();
        }
        releaseMedia();
        CURRENT_JZVD = this;
        try {
            mediaInterface = mediaInterfaceClass.getConstructor(Jzvd.class).newInstance(this);
        } catch (ReflectiveOperationException | RuntimeException e) {
            mediaInterface = null;
            setState(STATE_ERROR);
            return;
        }
        addTextureView();
        setState(STATE_PREPARING);
    }

    /** A fresh texture; the engine prepares once its surface is available. */
    private void addTextureView() {
        JZMediaInterface.SAVED_SURFACE = null;
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(mediaInterface);
        textureViewContainer.addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void releaseMedia() {
        if (mediaInterface != null) {
            mediaInterface.release();
            mediaInterface = null;
        }
        if (textureView != null) {
            textureViewContainer.removeView(textureView);
            textureView = null;
        }
        videoWidth = 0;
        videoHeight = 0;
    }

    public void onPrepared() {
        if (state == STATE_PREPARING && mediaInterface != null) {
            mediaInterface.start();
            setState(STATE_PLAYING);
        }
    }

    public void onCompletion() {
        releaseMedia();
        setState(STATE_AUTO_COMPLETE);
    }

    public void onError(int what, int extra) {
        releaseMedia();
        if (CURRENT_JZVD == this) CURRENT_JZVD = null;
        setState(STATE_ERROR);
    }

    public void onInfo(int what, int extra) {
    }

    public void onSeekComplete() {
    }

    public void setBufferProgress(int bufferProgress) {
    }

    /** Fits the picture into the player, keeping the video's aspect ratio. */
    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        fitTexture();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::fitTexture);
    }

    private void fitTexture() {
        if (textureView == null || videoWidth <= 0 || videoHeight <= 0) return;
        int w = textureViewContainer.getWidth();
        int h = textureViewContainer.getHeight();
        if (w <= 0 || h <= 0) return;
        LayoutParams params;
        if ((long) videoWidth * h > (long) videoHeight * w) {
            params = new LayoutParams(w, (int) ((long) w * videoHeight / videoWidth), Gravity.CENTER);
        } else {
            params = new LayoutParams((int) ((long) h * videoWidth / videoHeight), h, Gravity.CENTER);
        }
        textureView.setLayoutParams(params);
    }

    public void pause() {
        if (mediaInterface != null && (state == STATE_PLAYING || state == STATE_PREPARING)) {
            mediaInterface.pause();
            setState(STATE_PAUSE);
        }
    }

    public void resume() {
        if (mediaInterface != null && state == STATE_PAUSE) {
            mediaInterface.start();
            setState(STATE_PLAYING);
        }
    }

    /** The start button and a tap on the picture: start, pause or resume. */
    @Override
    public void onClick(View v) {
        switch (state) {
            case STATE_PLAYING:
                pause();
                break;
            case STATE_PAUSE:
                resume();
                break;
            case STATE_PREPARING:
                break;
            default:
                startVideo();
        }
    }

    /** Stops playback and shows the start state again; a fullscreen player also leaves the screen. */
    public void resetPlayer() {
        stopPlayback();
        if (screen == SCREEN_FULLSCREEN && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void stopPlayback() {
        releaseMedia();
        if (CURRENT_JZVD == this) CURRENT_JZVD = null;
        setState(STATE_NORMAL);
    }

    protected void setState(int state) {
        this.state = state;
        onStateChanged();
    }

    /** Updates the controls for {@link #state}. */
    protected void onStateChanged() {
        startButton.setVisibility(state == STATE_PLAYING || state == STATE_PREPARING ? GONE : VISIBLE);
        startButton.setImageResource(state == STATE_ERROR ? android.R.drawable.ic_menu_rotate
                : android.R.drawable.ic_media_play);
    }

    /** A player taken off screen (a row scrolled away, a closed screen) cannot show its video, so it stops. */
    @Override
    protected void onDetachedFromWindow() {
        if (state != STATE_NORMAL || CURRENT_JZVD == this) stopPlayback();
        super.onDetachedFromWindow();
    }

    /** Stops the current player, if any. */
    public static void releaseAllVideos() {
        if (CURRENT_JZVD != null) {
            Jzvd current = CURRENT_JZVD;
            CURRENT_JZVD = null;
            current.resetPlayer();
        }
    }

    /**
     * Handles back while a fullscreen player is up: closes it and returns true. Returns false when there is
     * nothing to close, so the screen handles back itself.
     */
    public static boolean backPress() {
        if (CURRENT_JZVD != null && CURRENT_JZVD.screen == SCREEN_FULLSCREEN) {
            releaseAllVideos();
            return true;
        }
        return false;
    }

    /** Pauses the current player when its screen goes to the background. */
    public static void goOnPlayOnPause() {
        if (CURRENT_JZVD != null) {
            CURRENT_JZVD.pause();
        }
    }
}
