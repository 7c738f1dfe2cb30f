/*
 * Binds two required views of an activity to its onClick(View), using the window's decor view as
 * root unless a root is passed, and removes both listeners in unbind. Both listeners forward the
 * clicked view, so the activity decides the action by that view.
 */
package com.dralania.mokeng.module.reply;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrevel.oqwj.R;

public final class ReplyListActivity_ViewBinding implements Unbinder {
  private ReplyListActivity target;

  private View headerLeftView;

  private View replyNewView;

  public ReplyListActivity_ViewBinding(ReplyListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReplyListActivity_ViewBinding(final ReplyListActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.header_left, "method 'onClick'");
    headerLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Both lookups must succeed; if this second id is absent, construction throws after the first
    // view already has its listener.
    view = Utils.findRequiredView(source, com.dralania.mokeng.R.id.reply_new, "method 'onClick'");
    replyNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    headerLeftView.setOnClickListener(null);
    headerLeftView = null;
    replyNewView.setOnClickListener(null);
    replyNewView = null;
  }
}
