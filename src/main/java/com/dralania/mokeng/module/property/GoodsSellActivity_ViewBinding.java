/*
 * Binds six required views of an activity to its single onClick(View) handler, which gets the
 * clicked view and must branch on it. The one-argument constructor uses the window's decor view as
 * the lookup root, the two-argument one accepts any root, and both leave every view with a
 * debounced listener that passes the clicked view through. unbind nulls target first, then
 * detaches listeners, so a repeated call throws before touching the views.
 */
package com.dralania.mokeng.module.property;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrevel.oqwj.R;

public final class GoodsSellActivity_ViewBinding implements Unbinder {
  private GoodsSellActivity target;

  private View headerLeftView;

  private View headerCornerView;

  private View productNewPriceExpressView;

  private View productNewCityView;

  private View payAliLayoutView;

  private View payWechatLayoutView;

  public GoodsSellActivity_ViewBinding(GoodsSellActivity target) {
    // The decor view is the root of the whole window, so the ids are searched across the
    // activity's full view tree; the content must already be in place, or the required lookups
    // below throw.
    this(target, target.getWindow().getDecorView());
  }

  public GoodsSellActivity_ViewBinding(final GoodsSellActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.header_left, "method 'onClick'");
    headerLeftView = view;
    // DebouncingOnClickListener uses a shared flag, so a click on this or any other debounced view
    // is dropped until the re-enable step posted to the main thread has run; a fast double tap
    // reaches onClick once.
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
    view = Utils.findRequiredView(source, com.dralania.mokeng.R.id.product_new_price_express, "method 'onClick'");
    productNewPriceExpressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_new_city, "method 'onClick'");
    productNewCityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.pay_ali_layout, "method 'onClick'");
    payAliLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.pay_wechat_layout, "method 'onClick'");
    payWechatLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // Guards against a second unbind: target doubles as the bound flag.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    headerLeftView.setOnClickListener(null);
    headerLeftView = null;
    headerCornerView.setOnClickListener(null);
    headerCornerView = null;
    productNewPriceExpressView.setOnClickListener(null);
    productNewPriceExpressView = null;
    productNewCityView.setOnClickListener(null);
    productNewCityView = null;
    payAliLayoutView.setOnClickListener(null);
    payAliLayoutView = null;
    payWechatLayoutView.setOnClickListener(null);
    payWechatLayoutView = null;
  }
}
