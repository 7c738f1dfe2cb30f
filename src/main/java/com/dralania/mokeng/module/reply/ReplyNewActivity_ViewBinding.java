/*
 * Attaches two required views of an activity to its onClick(View) and detaches them in unbind.
 * Each debounced listener forwards the clicked view, so the activity picks its action from the
 * view it receives; the one-argument constructor searches the window's decor view.
 */
package com.dralania.mokeng.module.reply;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrevel.oqwj.R;

public final class ReplyNewActivity_ViewBinding implements Unbinder {
  private ReplyNewActivity target;

  private View headerLeftView;

  private View headerCornerView;

  public ReplyNewActivity_ViewBinding(ReplyNewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReplyNewActivity_ViewBinding(final ReplyNewActivity target, View source) {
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
    view = Utils.findRequiredView(source, R.id.header_corner, "method 'onClick'");
    headerCornerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // target is the only state checked, so unbind is single-use: the first call nulls it and the
    // second throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    headerLeftView.setOnClickListener(null);
    headerLeftView = null;
    headerCornerView.setOnClickListener(null);
    headerCornerView = null;
  }
}
