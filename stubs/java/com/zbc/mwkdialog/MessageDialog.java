/* Stand-in for mwkdialog (com.zbc.mwkdialog): the message dialog, only what the app calls. */
package com.zbc.mwkdialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zbc.mwkdialog.base.BaseDialog;

/** A title, a message and confirm / "don't remind again" / cancel buttons. */
public final class MessageDialog {

    private MessageDialog() {
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final TextView mTitleView;
        private final TextView mMessageView;
        private final LinearLayout mButtonBar;
        private final TextView mConfirmView;
        private final TextView mCancelView;
        private final TextView mNoRemindView;
        private boolean mShowHorizontal = true;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            FrameLayout frame = new FrameLayout(context);
            LinearLayout panel = newPanel(frame);

            mTitleView = newText(17, 0xFF333333);
            mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
            mTitleView.setGravity(Gravity.CENTER);
            mTitleView.setPadding(dp(20), dp(20), dp(20), 0);
            mTitleView.setVisibility(View.GONE);
            panel.addView(mTitleView);

            mMessageView = newText(15, 0xFF666666);
            mMessageView.setGravity(Gravity.CENTER);
            mMessageView.setPadding(dp(20), dp(20), dp(20), dp(20));
            mMessageView.setLineSpacing(dp(3), 1f);
            panel.addView(mMessageView);

            panel.addView(newDivider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mButtonBar = new LinearLayout(context);
            panel.addView(mButtonBar);

            mConfirmView = newButton("确定", 0xFFE5372A);
            mCancelView = newButton("取消", 0xFF999999);
            mNoRemindView = newButton("", 0xFF666666);
            mNoRemindView.setVisibility(View.GONE);
            setContentView(frame);
        }

        public Builder setTitle(int id) {
            return setTitle(getContext().getString(id));
        }

        public Builder setTitle(CharSequence text) {
            mTitleView.setText(text);
            mTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setMessage(int id) {
            return setMessage(getContext().getString(id));
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        public Builder setConfirm(int id) {
            return setConfirm(getContext().getString(id));
        }

        public Builder setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            mConfirmView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setCancel(int id) {
            return setCancel(getContext().getString(id));
        }

        /** Null or empty hides the cancel button. */
        public Builder setCancel(CharSequence text) {
            mCancelView.setText(text);
            mCancelView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return this;
        }

        /** Shows a "don't remind again" button with this text; its tap calls {@link OnListener#onNoMind}. */
        public Builder setNoRemind(int id) {
            mNoRemindView.setText(id);
            mNoRemindView.setVisibility(View.VISIBLE);
            return this;
        }

        /** True (the default) puts the buttons side by side, false stacks them. */
        public Builder setShowHorizontal(boolean horizontal) {
            mShowHorizontal = horizontal;
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public BaseDialog create() {
            boolean created = getDialog() != null;
            arrangeButtons();
            BaseDialog dialog = super.create();
            if (!created) {
                // Back press or an outside tap count as cancel.
                dialog.setOnCancelListener(d -> {
                    if (mListener != null) {
                        mListener.onCancel(dialog);
                    }
                });
            }
            return dialog;
        }

        private void arrangeButtons() {
            mButtonBar.removeAllViews();
            mButtonBar.setOrientation(mShowHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            TextView[] order = mShowHorizontal
                    ? new TextView[]{mCancelView, mNoRemindView, mConfirmView}
                    : new TextView[]{mConfirmView, mNoRemindView, mCancelView};
            boolean first = true;
            for (TextView button : order) {
                if (button.getVisibility() != View.VISIBLE) {
                    continue;
                }
                if (!first) {
                    mButtonBar.addView(newDivider(), mShowHorizontal
                            ? new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
                            : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                mButtonBar.addView(button, mShowHorizontal
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                first = false;
            }
        }

        @Override
        public void onClick(View view) {
            BaseDialog dialog = getDialog();
            dismiss();
            if (mListener == null) {
                return;
            }
            if (view == mConfirmView) {
                mListener.onConfirm(dialog);
            } else if (view == mCancelView) {
                mListener.onCancel(dialog);
            } else if (view == mNoRemindView) {
                mListener.onNoMind(dialog);
            }
        }
    }

    /** Button callbacks; the dialog is already dismissed when they run. */
    public interface OnListener {

        void onConfirm(BaseDialog dialog);

        default void onCancel(BaseDialog dialog) {
        }

        /** The "don't remind again" button (see {@link Builder#setNoRemind(int)}). */
        default void onNoMind(BaseDialog dialog) {
        }
    }
}
