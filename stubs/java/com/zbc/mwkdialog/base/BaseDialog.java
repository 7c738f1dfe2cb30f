/* Stand-in for mwkdialog (com.zbc.mwkdialog.base): the base dialog and its builder, only what the app calls. */
package com.zbc.mwkdialog.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

/** A dialog whose content comes from a {@link Builder}. */
public class BaseDialog extends AppCompatDialog {

    /** Window animation that slides the dialog in from the bottom. */
    public static final int ANIM_BOTTOM = android.R.style.Animation_InputMethod;

    public BaseDialog(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Collects the content view and window settings, then creates and shows the dialog.
     * Subclasses build their views in their constructor and override {@link #onClick(View)}.
     */
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {

        private final Context mContext;
        private BaseDialog mDialog;
        private View mContentView;
        private int mAnimStyle;
        private boolean mCancelable = true;
        private int mGravity = Gravity.CENTER;
        private LinearLayout mPanel;

        public Builder(Context context) {
            mContext = context;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public Context getContext() {
            return mContext;
        }

        /** Inflates the given layout as the dialog's content. */
        public B setContentView(int layoutId) {
            return setContentView(LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false));
        }

        protected B setContentView(View view) {
            mContentView = view;
            if (mDialog != null) {
                mDialog.setContentView(view);
            }
            return self();
        }

        public B setAnimStyle(int animStyle) {
            mAnimStyle = animStyle;
            if (mDialog != null && mDialog.getWindow() != null) {
                mDialog.getWindow().setWindowAnimations(animStyle);
            }
            return self();
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            if (mDialog != null) {
                mDialog.setCancelable(cancelable);
            }
            return self();
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            if (mDialog != null && mDialog.getWindow() != null) {
                mDialog.getWindow().setGravity(gravity);
            }
            return self();
        }

        protected int getGravity() {
            return mGravity;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findViewById(int id) {
            return mContentView == null ? null : (V) mContentView.findViewById(id);
        }

        /** Routes the clicks of the given views to {@link #onClick(View)}. */
        public void setOnClickListener(View... views) {
            for (View view : views) {
                view.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
        }

        /** The dialog class this builder creates. */
        protected BaseDialog createDialog(Context context) {
            return new BaseDialog(context);
        }

        /** The created dialog, or null before {@link #create()}. */
        protected BaseDialog getDialog() {
            return mDialog;
        }

        public BaseDialog create() {
            if (mDialog == null) {
                mDialog = createDialog(mContext);
                if (mContentView != null) {
                    if (mContentView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) mContentView.getParent()).removeView(mContentView);
                    }
                    mDialog.setContentView(mContentView);
                }
                mDialog.setCancelable(mCancelable);
                if (mPanel != null) {
                    // Bottom dialogs span the screen width; the others keep a side margin.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPanel.getLayoutParams();
                    int margin = mGravity == Gravity.BOTTOM ? 0 : dp(36);
                    params.setMargins(margin, dp(12), margin, mGravity == Gravity.BOTTOM ? 0 : dp(12));
                    mPanel.setLayoutParams(params);
                }
                Window window = mDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(mGravity);
                    if (mAnimStyle != 0) {
                        window.setWindowAnimations(mAnimStyle);
                    }
                }
            }
            return mDialog;
        }

        public BaseDialog show() {
            BaseDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        // Small helpers for the code-built dialogs of this library.

        protected int dp(float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
        }

        /** A white rounded vertical panel inside a frame that keeps a margin to the screen edges. */
        protected LinearLayout newPanel(FrameLayout frame) {
            LinearLayout panel = new LinearLayout(mContext);
            panel.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(10));
            panel.setBackground(background);
            frame.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mPanel = panel;
            return panel;
        }

        protected TextView newText(float sizeSp, int color) {
            TextView text = new TextView(mContext);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            text.setTextColor(color);
            return text;
        }

        /** A flat, tappable text button whose clicks go to {@link #onClick(View)}. */
        protected TextView newButton(CharSequence label, int color) {
            TextView button = newText(16, color);
            button.setText(label);
            button.setGravity(Gravity.CENTER);
            button.setMinHeight(dp(48));
            button.setPadding(dp(12), 0, dp(12), 0);
            button.setOnClickListener(this);
            return button;
        }

        protected View newDivider() {
            View divider = new View(mContext);
            divider.setBackgroundColor(0xFFEEEEEE);
            return divider;
        }
    }
}
