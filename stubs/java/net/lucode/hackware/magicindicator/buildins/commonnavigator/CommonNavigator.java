/* Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): only what the app calls. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the adapter's titles out in a row, with the adapter's indicator drawn behind them.
 * In adjust mode the titles share the width equally; otherwise they keep their own widths and
 * the row scrolls horizontally, keeping the current title centred.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    private boolean mAttached;

    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    private final List<IPagerTitleView> mTitles = new ArrayList<>();
    private final List<PositionData> mPositions = new ArrayList<>();
    /** Per title: already told it is fully left, so it need not be told again. */
    private boolean[] mFullyLeft = new boolean[0];

    private int mSelected;
    private int mScrollPosition;
    private float mScrollOffset;
    private float mLastScroll;

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (mAdapter == adapter) {
            return;
        }
        mAdapter = adapter;
        if (mAttached) {
            build();
        }
    }

    public boolean isAdjustMode() {
        return mAdjustMode;
    }

    public boolean getAdjustMode() {
        return mAdjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        if (mAdjustMode == adjustMode) {
            return;
        }
        // Here a change of mode rebuilds the row at once when attached. The library only stores
        // the flag, so the new mode takes effect at the next rebuild.
        mAdjustMode = adjustMode;
        if (mAttached) {
            build();
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        mAttached = true;
        build();
    }

    @Override
    public void onDetachFromMagicIndicator() {
        mAttached = false;
    }

    @Override
    public void notifyDataSetChanged() {
        build();
    }

    private void build() {
        removeAllViews();
        mTitles.clear();
        mPositions.clear();
        mScrollView = null;
        mTitleContainer = null;
        mIndicator = null;
        if (mAdapter == null) {
            mFullyLeft = new boolean[0];
            return;
        }
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        FrameLayout indicatorContainer = new FrameLayout(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(indicatorContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mAdapter.getTitleView(context, i);
            mTitles.add(title);
            if (title instanceof View) {
                LinearLayout.LayoutParams lp = mAdjustMode
                        ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                        : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                mTitleContainer.addView((View) title, lp);
            }
        }
        mIndicator = mAdapter.getIndicator(context);
        if (mIndicator instanceof View) {
            indicatorContainer.addView((View) mIndicator,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        if (mAdjustMode) {
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            mScrollView = new HorizontalScrollView(context);
            mScrollView.setHorizontalScrollBarEnabled(false);
            mScrollView.setFillViewport(true);
            mScrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        if (count > 0 && mSelected >= count) {
            mSelected = count - 1;
        }
        if (mScrollPosition >= count) {
            mScrollPosition = Math.max(mSelected, 0);
            mScrollOffset = 0f;
        }
        mLastScroll = mScrollPosition + mScrollOffset;
        mFullyLeft = new boolean[count];
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mTitles.get(i);
            if (title == null) {
                continue;
            }
            if (i == mSelected) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        dispatchTitleScroll(mScrollPosition, mScrollOffset);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mTitleContainer == null) {
            return;
        }
        mPositions.clear();
        for (IPagerTitleView title : mTitles) {
            if (title instanceof View) {
                View view = (View) title;
                mPositions.add(new PositionData(view.getLeft(), view.getRight()));
            } else {
                mPositions.add(new PositionData(0, 0));
            }
        }
        if (mIndicator != null) {
            mIndicator.onPositionDataProvide(mPositions);
            mIndicator.onPageScrolled(mScrollPosition, mScrollOffset, 0);
        }
        scrollToTitle(mScrollPosition, mScrollOffset);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        dispatchTitleScroll(position, positionOffset);
        scrollToTitle(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        int old = mSelected;
        mSelected = position;
        int count = mTitles.size();
        if (old != position) {
            if (old >= 0 && old < count && mTitles.get(old) != null) {
                mTitles.get(old).onDeselected(old, count);
            }
            if (position >= 0 && position < count && mTitles.get(position) != null) {
                mTitles.get(position).onSelected(position, count);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }

    /** Tells the two titles the pager is between how far the move has got; the rest are left. */
    private void dispatchTitleScroll(int position, float offset) {
        int count = mTitles.size();
        if (count == 0) {
            return;
        }
        float now = position + offset;
        boolean leftToRight = now >= mLastScroll;
        mLastScroll = now;

        int entering;
        int leaving;
        float enterPercent;
        float leavePercent;
        if (offset == 0f) {
            entering = position;
            enterPercent = 1f;
            leaving = -1;
            leavePercent = 0f;
        } else if (leftToRight) {
            leaving = position;
            leavePercent = offset;
            entering = position + 1;
            enterPercent = offset;
        } else {
            leaving = position + 1;
            leavePercent = 1f - offset;
            entering = position;
            enterPercent = 1f - offset;
        }
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mTitles.get(i);
            if (title == null) {
                continue;
            }
            if (i == entering) {
                title.onEnter(i, count, enterPercent, leftToRight);
                mFullyLeft[i] = false;
            } else if (i == leaving) {
                title.onLeave(i, count, leavePercent, leftToRight);
                mFullyLeft[i] = false;
            } else if (!mFullyLeft[i]) {
                title.onLeave(i, count, 1f, leftToRight);
                mFullyLeft[i] = true;
            }
        }
    }

    /** Without adjust mode, keeps the title under the indicator centred in the scrolling row. */
    private void scrollToTitle(int position, float offset) {
        if (mScrollView == null || mPositions.isEmpty() || position < 0) {
            return;
        }
        int last = mPositions.size() - 1;
        PositionData current = mPositions.get(Math.min(position, last));
        PositionData next = mPositions.get(Math.min(position + 1, last));
        float half = mScrollView.getWidth() / 2f;
        float from = current.centerX() - half;
        float to = next.centerX() - half;
        mScrollView.scrollTo((int) (from + (to - from) * offset), 0);
    }
}
