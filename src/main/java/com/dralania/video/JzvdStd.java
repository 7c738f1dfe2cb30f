/*
 * Adds a poster image and a one-line title on top of the base player view and keeps them in step
 * with it: setUp writes the title, and onStateChanged hides the poster while the video plays or is
 * paused. startFullscreenDirectly finds the activity behind a context, builds a player by
 * reflection and gives it its engine and source as fullscreen. It then lays the player over the
 * whole decor view with a close button and starts it.
 */
package com.dralania.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The player with a poster picture (shown until the video plays) and a title; fullscreen players also get a close
 * button.
 */
public class JzvdStd extends Jzvd {

    public ImageView posterImageView;
    public TextView titleTextView;

    public JzvdStd(Context context) {
        super(context);
        initStd(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStd(context);
    }

    private void initStd(Context context) {
        posterImageView = new ImageView(context);
        posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Above the video picture, below the start button.
        addView(posterImageView, indexOfChild(startButton), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setPadding(pad, pad, pad, pad);
        titleTextView.setSingleLine(true);
        addView(titleTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // Applies the current state to the start button and the new poster once all views exist.
        onStateChanged();
    }

    @Override
    public void setUp(JZDataSource dataSource, int screen) {
        super.setUp(dataSource, screen);
        if (titleTextView != null) {
            // The title is written even when the base setUp kept the current video playing because
            // the URL matched; a null source clears it.
            titleTextView.setText(dataSource == null ? null : dataSource.title);
        }
    }

    @Override
    protected void onStateChanged() {
        super.onStateChanged();
        if (posterImageView != null) {
            // The poster shows in NORMAL, PREPARING, AUTO_COMPLETE and ERROR, so it covers the
            // texture until the engine reports prepared and comes back when the video ends.
            posterImageView.setVisibility(state == STATE_PLAYING || state == STATE_PAUSE ? GONE : VISIBLE);
        }
    }

    /**
     * Opens a player of {@code clazz} over the whole activity and starts {@code url} at once with the given engine.
     * Back (through {@link Jzvd#backPress()}) or the close button ends it.
     */
    public static void startFullscreenDirectly(Context context, Class<?> clazz, String url, String title,
                                               Class<? extends JZMediaInterface> mediaInterfaceClass) {
        Activity activity = findActivity(context);
        // Without an activity there is no window to cover, and without a URL startVideo would do
        // nothing, so it returns before touching the current player.
        if (activity == null || url == null) return;
        // Stops whichever player held playback so the new one takes over.
        releaseAllVideos();
        Jzvd player;
        try {
            // clazz needs a public constructor taking a Context. If it has none, the constructor
            // fails, or the object is not a Jzvd, a plain JzvdStd is used.
            player = (Jzvd) clazz.getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException | ClassCastException e) {
            player = new JzvdStd(activity);
        }
        // Must be set before startVideo, which builds the engine from this class. A null class
        // ends in the error state there.
        player.mediaInterfaceClass = mediaInterfaceClass;
        // Marking the player fullscreen makes resetPlayer take it off the decor view when playback
        // ends through backPress or releaseAllVideos.
        player.setUp(new JZDataSource(url, title), SCREEN_FULLSCREEN);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(activity);
        close.setText("✕");
        close.setTextSize(20);
        close.setTextColor(Color.WHITE);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        close.setPadding(pad, pad * 2, pad, pad);
        // Closes through backPress, which resets the current fullscreen player and removes it from
        // the decor view.
        close.setOnClickListener(v -> backPress());
        player.addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Started only once the player is in the window, with its source, engine class and close
        // button in place.
        player.startVideo();
    }

    private static Activity findActivity(Context context) {
        // Walks down the chain of wrapped contexts until it reaches an Activity. An application or
        // other non-wrapper context ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
