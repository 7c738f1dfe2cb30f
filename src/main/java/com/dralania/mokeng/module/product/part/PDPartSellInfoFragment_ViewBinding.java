/*
 * Wires five required views inside a fragment's layout to one shared onClick(View) handler on the
 * fragment, and detaches them on unbind. The constructor looks each id up under source, keeps the
 * view in a field and gives it its own debounced listener that forwards the clicked view, so the
 * fragment must tell the five apart by the view it receives. unbind works only once: it nulls
 * target, then clears each listener and field in binding order.
 */
package com.dralania.mokeng.module.product.part;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrevel.oqwj.R;

public final class PDPartSellInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value is how a second unbind is detected.
   */
  private PDPartSellInfoFragment target;

  /**
   * Each view field is kept only so unbind can remove that view's listener later; nothing else
   * here reads it.
   */
  private View productDetailCollView;

  private View productDetailTaobaoView;

  private View productDetailUserAvatarView;

  private View productDetailUserLayoutView;

  private View productDetailTransferAgentView;

  public PDPartSellInfoFragment_ViewBinding(final PDPartSellInfoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception if this id is not found under source, so a layout
    // lacking any of these five views breaks construction.
    view = Utils.findRequiredView(source, R.id.product_detail_coll, "method 'onClick'");
    productDetailCollView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_detail_taobao, "method 'onClick'");
    productDetailTaobaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_detail_user_avatar, "method 'onClick'");
    productDetailUserAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, com.dralania.mokeng.R.id.product_detail_user_layout, "method 'onClick'");
    productDetailUserLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_detail_transfer_agent, "method 'onClick'");
    productDetailTransferAgentView = view;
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

    productDetailCollView.setOnClickListener(null);
    productDetailCollView = null;
    productDetailTaobaoView.setOnClickListener(null);
    productDetailTaobaoView = null;
    productDetailUserAvatarView.setOnClickListener(null);
    productDetailUserAvatarView = null;
    productDetailUserLayoutView.setOnClickListener(null);
    productDetailUserLayoutView = null;
    productDetailTransferAgentView.setOnClickListener(null);
    productDetailTransferAgentView = null;
  }
}
