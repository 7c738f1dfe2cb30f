/* Stand-in for mwkdialog (com.zbc.mwkdialog): the SMS-code (safety check) dialog, only what the app calls. */
package com.zbc.mwkdialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zbc.mwkdialog.base.BaseDialog;

/**
 * Asks for the SMS code sent to the given mobile. The caller has already sent a code when it shows the dialog, so
 * the resend button starts in its countdown; a resend tap calls {@link OnListener#onMessage}, and the caller
 * starts the next countdown with {@link Builder#countdown()} once the new code is on its way.
 */
public final class SafeDialog {

    private SafeDialog() {
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private static final int COUNTDOWN_SECONDS = 60;

        private final TextView mTipsView;
        private final EditText mCodeView;
        private final TextView mResendView;
        private final TextView mConfirmView;
        private final TextView mCancelView;
        private boolean mAutoDismiss = true;
        private OnListener mListener;
        private CountDownTimer mTimer;

        public Builder(Context context) {
            super(context);
            FrameLayout frame = new FrameLayout(context);
            LinearLayout panel = newPanel(frame);

            TextView title = newText(17, 0xFF333333);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, dp(20), 0, 0);
            title.setText("安全验证");
            panel.addView(title);

            mTipsView = newText(14, 0xFF666666);
            mTipsView.setGravity(Gravity.CENTER);
            mTipsView.setPadding(dp(20), dp(10), dp(20), dp(10));
            panel.addView(mTipsView);

            LinearLayout codeRow = new LinearLayout(context);
            codeRow.setGravity(Gravity.CENTER_VERTICAL);
            codeRow.setPadding(dp(20), 0, dp(20), dp(16));
            mCodeView = new EditText(context);
            mCodeView.setHint("请输入验证码");
            mCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
            mCodeView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            mCodeView.setSingleLine(true);
            codeRow.addView(mCodeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            mResendView = newButton("获取验证码", 0xFFE5372A);
            mResendView.setTextSize(14);
            codeRow.addView(mResendView);
            panel.addView(codeRow);

            panel.addView(newDivider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            LinearLayout buttons = new LinearLayout(context);
            mCancelView = newButton("取消", 0xFF999999);
            buttons.addView(mCancelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            buttons.addView(newDivider(), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            mConfirmView = newButton("确定", 0xFFE5372A);
            buttons.addView(mConfirmView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            panel.addView(buttons);
            setContentView(frame);
        }

        public Builder setMobile(String mobile) {
            String shown = mobile;
            if (mobile != null && mobile.length() == 11) {
                shown = mobile.substring(0, 3) + "****" + mobile.substring(7);
            }
            mTipsView.setText(TextUtils.isEmpty(shown) ? "验证码已发送" : "验证码已发送至 " + shown);
            return this;
        }

        /** True (the default) closes the dialog when a code is confirmed; false leaves that to the caller. */
        public Builder setAutoDismiss(boolean autoDismiss) {
            mAutoDismiss = autoDismiss;
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /** Disables the resend button for 60 seconds, showing the seconds left. */
        public void countdown() {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mResendView.setEnabled(false);
            mTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mResendView.setText((millisUntilFinished + 999) / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    mResendView.setText("重新发送");
                    mResendView.setEnabled(true);
                }
            };
            mTimer.start();
        }

        @Override
        public BaseDialog create() {
            if (getDialog() == null) {
                BaseDialog dialog = super.create();
                dialog.setOnDismissListener(d -> {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                });
                countdown();
                return dialog;
            }
            return super.create();
        }

        @Override
        public void onClick(View view) {
            BaseDialog dialog = getDialog();
            if (view == mCancelView) {
                dismiss();
            } else if (view == mResendView) {
                if (mListener != null) {
                    mListener.onMessage(dialog);
                }
            } else if (view == mConfirmView) {
                String code = mCodeView.getText().toString().trim();
                if (code.isEmpty()) {
                    Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mAutoDismiss) {
                    dismiss();
                }
                if (mListener != null) {
                    mListener.onCompleted(dialog, code);
                }
            }
        }
    }

    public interface OnListener {

        /** The confirmed code. */
        void onCompleted(BaseDialog dialog, String code);

        /** The resend button was tapped. */
        default void onMessage(BaseDialog dialog) {
        }
    }
}
