/*
 * Connects the clickable views of OrderDetailSellActivity's layout to its single onClick handler
 * using ButterKnife. The constructor looks up ten views under a source view and gives each one a
 * DebouncingOnClickListener that passes the clicked view to target.onClick, so the activity tells
 * the clicks apart by the view it receives. Each looked-up view is kept in its own field so that
 * unbind() can later detach its listener and drop the reference. Bind once per layout and call
 * unbind() once, because a second call throws.
 */
package com.dralania.mokeng.module.sell;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrevel.oqwj.R;

public final class OrderDetailSellActivity_ViewBinding implements Unbinder {
  /**
   * unbind() sets this to null, and it uses that null as the sign that the bindings are already
   * cleared.
   */
  private OrderDetailSellActivity target;

  private View view2131623954;

  private View view2131624065;

  private View view2131624069;

  private View view2131624071;

  private View view2131624070;

  private View view2131624072;

  private View view2131624076;

  private View view2131624080;

  private View view2131624077;

  private View view2131624082;

  /**
   * Searches from the window's decor view, so the activity's content view must be set before this
   * runs, or the required lookups below fail.
   */
  public OrderDetailSellActivity_ViewBinding(OrderDetailSellActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OrderDetailSellActivity_ViewBinding(final OrderDetailSellActivity target, View source) {
    this.target = target;

    // One local is reused for every lookup, so the field assigned right after each lookup is the
    // only thing that keeps that view reachable for unbind().
    View view;
    // findRequiredView throws if the id is absent under source, and the description string names
    // this binding in that error.
    view = Utils.findRequiredView(source, R.id.header_left, "method 'onClick'");
    view2131623954 = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // fast double tap reaches target.onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order_detail_express_layout, "method 'onClick'");
    view2131624065 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order_detail_seller_avatar, "method 'onClick'");
    view2131624069 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order_detail_seller_name, "method 'onClick'");
    view2131624071 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order_detail_seller_type, "method 'onClick'");
    view2131624070 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order_detail_seller_contact, "method 'onClick'");
    view2131624072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order_detail_bottom_right, "method 'onClick'");
    view2131624076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order_detail_action_button, "method 'onClick'");
    view2131624080 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Only this id comes from the com.dralania.mokeng R class instead of the imported R, so it
    // resolves against that package's ids.
    view = Utils.findRequiredView(source, com.dralania.mokeng.R.id.order_detail_order_number_copy, "method 'onClick'");
    view2131624077 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order_detail_product_layout, "method 'onClick'");
    view2131624082 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A repeat call fails here, before it reaches view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener stops later clicks from reaching the activity, and clearing each
    // field lets the view be released.
    view2131623954.setOnClickListener(null);
    view2131623954 = null;
    view2131624065.setOnClickListener(null);
    view2131624065 = null;
    view2131624069.setOnClickListener(null);
    view2131624069 = null;
    view2131624071.setOnClickListener(null);
    view2131624071 = null;
    view2131624070.setOnClickListener(null);
    view2131624070 = null;
    view2131624072.setOnClickListener(null);
    view2131624072 = null;
    view2131624076.setOnClickListener(null);
    view2131624076 = null;
    view2131624080.setOnClickListener(null);
    view2131624080 = null;
    view2131624077.setOnClickListener(null);
    view2131624077 = null;
    view2131624082.setOnClickListener(null);
    view2131624082 = null;
  }
}
