/* Stand-in for mwkdialog (com.zbc.mwkdialog): the menu (list) dialog, only what the app calls. */
package com.zbc.mwkdialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zbc.mwkdialog.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;


/** A list of items to pick one from; at the bottom of the screen by default, with a cancel button there. */
public class MenuDialog extends BaseDialog {

    public MenuDialog(Context context) {
        super(context);
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final LinearLayout mItemsView;
        private final View mCancelDivider;
        private final TextView mCancelView;
        private final List<Object> mItems = new ArrayList<>();
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setGravity(Gravity.BOTTOM);
            FrameLayout frame = new FrameLayout(context);
            LinearLayout panel = newPanel(frame);
            ScrollView scroll = new ScrollView(context);
            mItemsView = new LinearLayout(context);
            mItemsView.setOrientation(LinearLayout.VERTICAL);
            scroll.addView(mItemsView);
            panel.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mCancelDivider = newDivider();
            panel.addView(mCancelDivider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8)));
            mCancelView = newButton("取消", 0xFF999999);
            panel.addView(mCancelView);
            setContentView(frame);
        }

        @Override
        protected BaseDialog createDialog(Context context) {
            return new MenuDialog(context);
        }

        /** The items, shown with their toString(). */
        public Builder setList(List data) {
            mItems.clear();
            mItems.addAll(data);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public BaseDialog create() {
            boolean created = getDialog() != null;
            mItemsView.removeAllViews();
            for (int i = 0; i < mItems.size(); i++) {
                if (i > 0) {
                    mItemsView.addView(newDivider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                TextView item = newButton(String.valueOf(mItems.get(i)), 0xFF333333);
                item.setTag(i);
                mItemsView.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
            }
            if (getGravity() == Gravity.BOTTOM) {
                setAnimStyle(ANIM_BOTTOM);
            }
            // A centred menu has no cancel button.
            int cancelVisibility = getGravity() == Gravity.CENTER ? View.GONE : View.VISIBLE;
            mCancelDivider.setVisibility(cancelVisibility);
            mCancelView.setVisibility(cancelVisibility);
            final BaseDialog dialog = super.create();
            if (!created) {
                dialog.setOnCancelListener(d -> {
                    if (mListener != null) {
                        mListener.onCancel(dialog);
                    }
                });
            }
            return dialog;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onClick(View view) {
            MenuDialog dialog = (MenuDialog) getDialog();
            dismiss();
            if (mListener == null) {
                return;
            }
            if (view == mCancelView) {
                mListener.onCancel(dialog);
            } else if (view.getTag() instanceof Integer) {
                int position = (Integer) view.getTag();
                mListener.onSelected(dialog, position, mItems.get(position));
            }
        }
    }

    /** Selection callbacks; the dialog is already dismissed when they run. */
    public interface OnListener<T> {

        void onSelected(BaseDialog dialog, int position, T data);

        default void onCancel(BaseDialog dialog) {
        }
    }
}
