/*
 * Links one required view in the fragment's layout to its no-argument onClick and undoes the link
 * on unbind; unbind may run only once, since a second call finds target null and throws.
 */
package com.dralania.mokeng.module.product.part;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.mokeng.R;

public final class PDPartProcessFragment_ViewBinding implements Unbinder {
  private PDPartProcessFragment target;

  private View productDetailBookExplainView;

  public PDPartProcessFragment_ViewBinding(final PDPartProcessFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.product_detail_book_explain, "method 'onClick'");
    productDetailBookExplainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is dropped here, so the fragment's handler cannot tell which view fired
        // it.
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    productDetailBookExplainView.setOnClickListener(null);
    productDetailBookExplainView = null;
  }
}
