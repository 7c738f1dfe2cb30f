/*
 * Attaches the edit activity's six required views to its onClick(View) and releases them in
 * unbind, using the same id set as the sell activity's binding. Either constructor finds each view
 * by id under a root, stores it and installs a debounced listener forwarding the clicked view, so
 * one handler serves all six. After unbind, target and every stored view are null and the views no
 * longer call back into the activity.
 */
package com.dralania.mokeng.module.property;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrevel.oqwj.R;

public final class GoodsSellEditActivity_ViewBinding implements Unbinder {
  private GoodsSellEditActivity target;

  private View headerLeftView;

  private View headerCornerView;

  private View productNewPriceExpressView;

  private View productNewCityView;

  private View payAliLayoutView;

  private View payWechatLayoutView;

  public GoodsSellEditActivity_ViewBinding(GoodsSellEditActivity target) {
    // Passing the decor view makes the whole window the search root; each lookup below throws if
    // the layout is not yet in that window.
    this(target, target.getWindow().getDecorView());
  }

  public GoodsSellEditActivity_ViewBinding(final GoodsSellEditActivity target, View source) {
    this.target = target;

    View view;
    // Ids are looked up in a fixed order, and the first one missing stops construction with an
    // exception, leaving the later views without listeners.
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
    // The check comes before any view is touched, so a second call throws without changing
    // anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listener and field are cleared pairwise, so afterwards the view no longer reaches the
    // activity through a listener.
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
