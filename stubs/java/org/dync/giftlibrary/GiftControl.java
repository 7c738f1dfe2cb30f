/* Stand-in for GiftLibrary (org.dync.giftlibrary): shows incoming gifts as short-lived rows, only what the app calls. */
package org.dync.giftlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.dync.giftlibrary.widget.CustormAnim;
import org.dync.giftlibrary.widget.GiftModel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Each loaded gift becomes a row (avatar, sender name, "x count") in the gift layout and goes away after a few
 * seconds. At most the given number of rows show at once; further gifts wait their turn. With combo support a gift
 * of the same id from the same sender adds to the row already showing.
 */
public class GiftControl {

    private static final long SHOW_MILLIS = 3000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<GiftModel> waiting = new ArrayDeque<>();
    private final List<Row> rows = new ArrayList<>();
    private LinearLayout giftLayout;
    private int maxRows = 1;
    private boolean hideMode;
    private CustormAnim anim;

    public GiftControl(Context context) {
        this.context = context;
    }

    /** The layout the rows go into, and how many rows may show at once. */
    public GiftControl setGiftLayout(LinearLayout giftLayout, int maxGiftCount) {
        this.giftLayout = giftLayout;
        this.maxRows = Math.max(1, maxGiftCount);
        updateVisibility();
        return this;
    }

    /** True hides the gift layout while no gift shows. */
    public GiftControl setHideMode(boolean hideMode) {
        this.hideMode = hideMode;
        updateVisibility();
        return this;
    }

    public GiftControl setCustormAnim(CustormAnim anim) {
        this.anim = anim;
        return this;
    }

    /** Shows the gift (may be called from any thread); supportCombo adds to a showing row of the same gift and sender. */
    public void loadGift(final GiftModel gift, final boolean supportCombo) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> loadGift(gift, supportCombo));
            return;
        }
        if (gift == null || giftLayout == null) {
            return;
        }
        if (supportCombo) {
            for (Row row : rows) {
                if (!row.leaving && TextUtils.equals(row.gift.getGiftId(), gift.getGiftId())
                        && TextUtils.equals(row.gift.getSendUserId(), gift.getSendUserId())) {
                    row.count += gift.getGiftCount();
                    row.countView.setText("x" + row.count);
                    handler.removeCallbacks(row.remove);
                    handler.postDelayed(row.remove, SHOW_MILLIS);
                    return;
                }
            }
            for (GiftModel queued : waiting) {
                if (TextUtils.equals(queued.getGiftId(), gift.getGiftId())
                        && TextUtils.equals(queued.getSendUserId(), gift.getSendUserId())) {
                    queued.setGiftCount(queued.getGiftCount() + gift.getGiftCount());
                    return;
                }
            }
        }
        waiting.add(gift);
        showWaiting();
    }

    /** Removes every row and forgets the waiting gifts. */
    public void cleanAll() {
        handler.removeCallbacksAndMessages(null);
        waiting.clear();
        for (Row row : rows) {
            row.view.animate().cancel();
            if (giftLayout != null) {
                giftLayout.removeView(row.view);
            }
        }
        rows.clear();
        updateVisibility();
    }

    private void showWaiting() {
        while (rows.size() < maxRows && !waiting.isEmpty()) {
            Row row = new Row(waiting.poll());
            rows.add(row);
            giftLayout.addView(row.view);
            if (anim != null) {
                anim.startAnim(row.view);
            }
            handler.postDelayed(row.remove, SHOW_MILLIS);
        }
        updateVisibility();
    }

    private void removeRow(final Row row) {
        if (row.leaving) {
            return;
        }
        row.leaving = true;
        Runnable done = () -> {
            if (rows.remove(row)) {
                giftLayout.removeView(row.view);
                showWaiting();
            }
        };
        if (anim != null) {
            anim.endAnim(row.view, done);
        } else {
            done.run();
        }
    }

    private void updateVisibility() {
        if (giftLayout != null && hideMode) {
            giftLayout.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        } else if (giftLayout != null) {
            giftLayout.setVisibility(View.VISIBLE);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** One gift on screen. */
    private final class Row {

        final GiftModel gift;
        final LinearLayout view;
        final TextView countView;
        final Runnable remove = () -> removeRow(this);
        int count;
        boolean leaving;

        Row(GiftModel gift) {
            this.gift = gift;
            this.count = gift.getGiftCount();
            view = new LinearLayout(context);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(dp(3), dp(3), dp(12), dp(3));
            GradientDrawable background = new GradientDrawable();
            background.setColor(0x99000000);
            background.setCornerRadius(dp(20));
            view.setBackground(background);

            ImageView avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.addView(avatar, new LinearLayout.LayoutParams(dp(34), dp(34)));
            if (!TextUtils.isEmpty(gift.getSendUserPic())) {
                Glide.with(avatar).load(gift.getSendUserPic()).apply(RequestOptions.circleCropTransform()).into(avatar);
            }

            TextView name = new TextView(context);
            name.setTextColor(Color.WHITE);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setMaxWidth(dp(120));
            name.setText(gift.getSendUserName());
            name.setPadding(dp(6), 0, dp(8), 0);
            view.addView(name);

            countView = new TextView(context);
            countView.setTextColor(0xFFFFD54F);
            countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            countView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.ITALIC);
            countView.setText("x" + count);
            view.addView(countView);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(6);
            view.setLayoutParams(params);
        }
    }
}
