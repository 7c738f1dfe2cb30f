/* Stand-in for Banner 1.4.x (customised fork, com.youth.banner): only what the app calls. */
package com.youth.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ViewLoaderInterface;
import com.youth.banner.utils.ViewItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout holding a ViewPager with one page per item given to setImages, built by start().
 * Video items (ViewItemBean made with a snapshot and size) are shown with the video loader, all
 * others with the image loader. With more than one item the pages loop (a copy of the last item
 * before the first and of the first after the last), and with isAutoPlay they advance every
 * delayTime ms while not touched. A tap on an image page calls OnBannerListener.OnBannerClick
 * with the item's index. The indicator (dots or "n/total") is drawn over the pages.
 */
public class Banner extends FrameLayout {

    private final ViewPager mViewPager;
    private final List<Object> mItems = new ArrayList<>();
    private ViewLoaderInterface mImageLoader;
    private ViewLoaderInterface mVideoLoader;
    private OnBannerListener mBannerListener;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private int mDelayTime = 2000;
    private boolean mAutoPlay = true;
    private int mBannerStyle = BannerConfig.CIRCLE_INDICATOR;
    private int mIndicatorGravity = BannerConfig.CENTER;

    /** Number of real items shown since the last start(). */
    private int mCount;
    private int mLastReported = -1;
    private boolean mStarted;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (mCount <= 1 || !mAutoPlay) {
                return;
            }
            int next = mViewPager.getCurrentItem() % (mCount + 1) + 1;
            if (next == 1) {
                mViewPager.setCurrentItem(1, false);
                mHandler.post(this);
            } else {
                mViewPager.setCurrentItem(next);
                mHandler.postDelayed(this, mDelayTime);
            }
        }
    };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mPageChangeListener != null) {
                    mPageChangeListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                invalidate();
                int real = toRealPosition(position);
                // The same item is not reported twice in a row here, for example when the loop
                // jumps from a copy page to the real page it copies; Banner 1.4.x reports every
                // selection.
                if (real != mLastReported) {
                    mLastReported = real;
                    if (mPageChangeListener != null) {
                        mPageChangeListener.onPageSelected(real);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE && mCount > 1) {
                    int current = mViewPager.getCurrentItem();
                    if (current == 0) {
                        mViewPager.setCurrentItem(mCount, false);
                    } else if (current == mCount + 1) {
                        mViewPager.setCurrentItem(1, false);
                    }
                }
                if (mPageChangeListener != null) {
                    mPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public Banner setImages(List<?> imageUrls) {
        mItems.clear();
        if (imageUrls != null) {
            mItems.addAll(imageUrls);
        }
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        mAutoPlay = isAutoPlay;
        return this;
    }

    public Banner setImageLoader(ViewLoaderInterface imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setVideoLoader(ViewLoaderInterface videoLoader) {
        mVideoLoader = videoLoader;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public int getBannerStyle() {
        return mBannerStyle;
    }

    /** One of BannerConfig.NOT_INDICATOR, CIRCLE_INDICATOR, NUM_INDICATOR. */
    public Banner setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
        invalidate();
        return this;
    }

    /** Where the dots sit: BannerConfig.LEFT, CENTER or RIGHT. */
    public Banner setIndicatorGravity(int indicatorGravity) {
        mIndicatorGravity = indicatorGravity;
        invalidate();
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mBannerListener = listener;
        return this;
    }

    /** Replaces the listener; it is given item indices, not the looping page indices. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        mPageChangeListener = onPageChangeListener;
    }

    /** Builds the pages from the current items and loaders and starts auto-play if enabled. */
    public Banner start() {
        stopAutoPlay();
        mCount = mItems.size();
        int pageCount = mCount > 1 ? mCount + 2 : mCount;
        List<View> pages = new ArrayList<>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            pages.add(createPage(toRealPosition(i)));
        }
        mLastReported = -1;
        mViewPager.setAdapter(new PagesAdapter(pages));
        mViewPager.setCurrentItem(mCount > 1 ? 1 : 0, false);
        mStarted = true;
        invalidate();
        startAutoPlay();
        return this;
    }

    /** Stops auto-play; call when the screen is destroyed. */
    public void onDestroy() {
        mStarted = false;
        stopAutoPlay();
    }

    private View createPage(final int realPosition) {
        Object item = mItems.get(realPosition);
        boolean video = mVideoLoader != null && item instanceof ViewItemBean && ((ViewItemBean) item).isVideo();
        ViewLoaderInterface loader = video ? mVideoLoader : mImageLoader;
        View view = loader != null ? loader.createView(getContext()) : null;
        if (view == null) {
            view = new View(getContext());
        } else {
            loader.displayView(getContext(), item, view);
        }
        if (!video) {
            // Video pages keep their own touch handling (the player's controls).
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBannerListener != null) {
                        mBannerListener.OnBannerClick(realPosition);
                    }
                }
            });
        }
        return view;
    }

    private int toRealPosition(int position) {
        if (mCount <= 1) {
            return position;
        }
        int real = (position - 1) % mCount;
        return real < 0 ? real + mCount : real;
    }

    private void startAutoPlay() {
        mHandler.removeCallbacks(mAutoPlayTask);
        if (mStarted && mAutoPlay && mCount > 1) {
            mHandler.postDelayed(mAutoPlayTask, mDelayTime);
        }
    }

    private void stopAutoPlay() {
        mHandler.removeCallbacks(mAutoPlayTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopAutoPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mCount <= 1) {
            return;
        }
        int current = toRealPosition(mViewPager.getCurrentItem());
        if (mBannerStyle == BannerConfig.CIRCLE_INDICATOR) {
            drawCircles(canvas, current);
        } else if (mBannerStyle == BannerConfig.NUM_INDICATOR) {
            drawNumber(canvas, current);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void drawCircles(Canvas canvas, int current) {
        float size = dp(6);
        float gap = dp(5);
        float margin = dp(10);
        float total = mCount * size + (mCount - 1) * gap;
        float start;
        if (mIndicatorGravity == BannerConfig.LEFT) {
            start = margin;
        } else if (mIndicatorGravity == BannerConfig.RIGHT) {
            start = getWidth() - margin - total;
        } else {
            start = (getWidth() - total) / 2f;
        }
        float cy = getHeight() - margin - size / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == current ? Color.WHITE : 0x88FFFFFF);
            canvas.drawCircle(start + i * (size + gap) + size / 2f, cy, size / 2f, mPaint);
        }
    }

    private void drawNumber(Canvas canvas, int current) {
        String text = (current + 1) + "/" + mCount;
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float textWidth = mPaint.measureText(text);
        float textHeight = fm.descent - fm.ascent;
        float margin = dp(10);
        float padX = dp(8);
        float padY = dp(3);
        mRect.right = getWidth() - margin;
        mRect.bottom = getHeight() - margin;
        mRect.left = mRect.right - textWidth - 2 * padX;
        mRect.top = mRect.bottom - textHeight - 2 * padY;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x80000000);
        float radius = mRect.height() / 2f;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawText(text, mRect.left + padX, mRect.top + padY - fm.ascent, mPaint);
    }

    private static class PagesAdapter extends PagerAdapter {

        private final List<View> mPages;

        PagesAdapter(List<View> pages) {
            mPages = pages;
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = mPages.get(position);
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
