/*
 * Hooks two required views in a fragment's layout to the fragment's onClick(View), which receives
 * the clicked view and so must branch on it, and reverses this in unbind. Calling unbind twice
 * throws because the first call nulls target.
 */
package com.dralania.mokeng.module.product.part;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.mokeng.R;

public final class PDPartStudioFragment_ViewBinding implements Unbinder {
  private PDPartStudioFragment target;

  private View productDetailStudioView;

  private View productDetailProtoView;

  public PDPartStudioFragment_ViewBinding(final PDPartStudioFragment target, View source) {
    this.target = target;

    View view;
    // The local view is reused for each lookup; the field keeps the reference that unbind needs.
    view = Utils.findRequiredView(source, R.id.product_detail_studio, "method 'onClick'");
    productDetailStudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_detail_proto, "method 'onClick'");
    productDetailProtoView = view;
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

    // Removing the listener drops the anonymous class's hold on the fragment once the bindings are
    // cleared.
    productDetailStudioView.setOnClickListener(null);
    productDetailStudioView = null;
    productDetailProtoView.setOnClickListener(null);
    productDetailProtoView = null;
  }
}
