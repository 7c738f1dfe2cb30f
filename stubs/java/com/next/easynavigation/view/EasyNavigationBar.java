/* Stand-in for EasyNavigation (com.next.easynavigation): a bottom tab bar over a fragment area, only what the app calls. */
package com.next.easynavigation.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Configure with titleItems / normalIconItems / selectIconItems / fragmentList / fragmentManager /
 * onTabClickListener, then build(). The content area above the tabs shows the selected fragment of
 * fragmentList (added lazily through the given FragmentManager, the others hidden).
 */
public class EasyNavigationBar extends LinearLayout {

    /** Fixed id of the content area, so fragments restored after a process or configuration change find it again. */
    private static final int CONTENT_ID = 0x00EA5E01;
    private static final String TAG_PREFIX = "easy_navigation_";
    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_SELECTED = 0xFF333333;

    private final FrameLayout content;
    private final LinearLayout tabBar;
    private final List<ImageView> tabIcons = new ArrayList<>();
    private final List<TextView> tabTitles = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();
    private final SparseIntArray msgCounts = new SparseIntArray();
    private String[] titles = new String[0];
    private int[] normalIcons = new int[0];
    private int[] selectIcons = new int[0];
    private List<Fragment> fragments = new ArrayList<>();
    private boolean[] added = new boolean[0];
    private boolean smoothScroll;
    private FragmentManager fragmentManager;
    private OnTabClickListener onTabClickListener;
    private int selected = -1;

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        content = new FrameLayout(context);
        content.setId(CONTENT_ID);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        View divider = new View(context);
        divider.setBackgroundColor(0xFFEEEEEE);
        addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tabBar = new LinearLayout(context);
        tabBar.setBackgroundColor(Color.WHITE);
        addView(tabBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public EasyNavigationBar titleItems(String[] titles) {
        this.titles = titles;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] icons) {
        this.normalIcons = icons;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] icons) {
        this.selectIcons = icons;
        return this;
    }

    public EasyNavigationBar fragmentList(List<Fragment> fragments) {
        this.fragments = new ArrayList<>(fragments);
        return this;
    }

    /** The tab fragments (empty before fragmentList); after build() restored instances replace the given ones. */
    public List<Fragment> getFragmentList() {
        return fragments;
    }

    /** True fades the fragments when the tab changes. */
    public EasyNavigationBar smoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
        return this;
    }

    public EasyNavigationBar fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public EasyNavigationBar onTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
        return this;
    }

    /** Creates the tabs and shows the first one. */
    public EasyNavigationBar build() {
        tabBar.removeAllViews();
        tabIcons.clear();
        tabTitles.clear();
        badges.clear();
        int count = titles.length;
        for (int i = 0; i < count; i++) {
            addTab(i);
        }
        added = new boolean[fragments.size()];
        if (fragmentManager != null) {
            // Fragments the FragmentManager restored are reused instead of adding second copies.
            for (int i = 0; i < fragments.size(); i++) {
                Fragment restored = fragmentManager.findFragmentByTag(TAG_PREFIX + i);
                if (restored != null) {
                    fragments.set(i, restored);
                    added[i] = true;
                }
            }
        }
        selected = -1;
        selectTab(0);
        return this;
    }

    private void addTab(final int index) {
        Context context = getContext();
        FrameLayout tab = new FrameLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(context);
        column.addView(icon, new LayoutParams(dp(24), dp(24)));
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setText(titles[index]);
        title.setPadding(0, dp(3), 0, 0);
        column.addView(title);
        tab.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView badge = new TextView(context);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        badge.setTextColor(Color.WHITE);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(dp(16));
        badge.setPadding(dp(4), 0, dp(4), 0);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setColor(0xFFE5372A);
        badgeBackground.setCornerRadius(dp(8));
        badge.setBackground(badgeBackground);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.leftMargin = dp(22);
        badgeParams.topMargin = dp(4);
        tab.addView(badge, badgeParams);

        tab.setOnClickListener(view -> {
            if (onTabClickListener != null && onTabClickListener.onTabClickEvent(view, index)) {
                return;
            }
            selectTab(index);
        });
        tabBar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        tabIcons.add(icon);
        tabTitles.add(title);
        badges.add(badge);
        showCount(index);
    }

    /** Shows tab index and its fragment (without asking the OnTabClickListener). */
    public void selectTab(int index) {
        if (index < 0 || index >= tabTitles.size()) {
            return;
        }
        for (int i = 0; i < tabTitles.size(); i++) {
            boolean on = i == index;
            tabTitles.get(i).setTextColor(on ? COLOR_SELECTED : COLOR_NORMAL);
            int[] icons = on ? selectIcons : normalIcons;
            if (i < icons.length) {
                tabIcons.get(i).setImageResource(icons[i]);
            }
        }
        if (index == selected || fragmentManager == null || index >= fragments.size()) {
            selected = index;
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (smoothScroll) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        for (int i = 0; i < fragments.size(); i++) {
            if (i != index && added[i]) {
                transaction.hide(fragments.get(i));
            }
        }
        Fragment fragment = fragments.get(index);
        if (added[index]) {
            transaction.show(fragment);
        } else {
            transaction.add(CONTENT_ID, fragment, TAG_PREFIX + index);
            added[index] = true;
        }
        transaction.commitAllowingStateLoss();
        selected = index;
    }

    /** Shows count (99+ above 99) on the badge of tab index; 0 or less hides it. */
    public void setMsgPointCount(int index, int count) {
        msgCounts.put(index, count);
        showCount(index);
    }

    private void showCount(int index) {
        if (index < 0 || index >= badges.size()) {
            return;
        }
        int count = msgCounts.get(index, 0);
        TextView badge = badges.get(index);
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public interface OnTabClickListener {

        /** True stops the switch to this tab. */
        boolean onTabClickEvent(View view, int position);
    }
}
