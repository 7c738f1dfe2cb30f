/*
 * Connects six required views of an activity to its onClick(View), handing over the clicked view
 * so the activity can branch on it, and undoes the connections in unbind. The lookup root is
 * either the activity's decor view or a view the caller gives. Each view sits in its own field
 * until unbind, which runs once, nulls target and then clears listener and field for every view in
 * binding order.
 */
package com.dralania.mokeng.module.reply;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrevel.oqwj.R;

public final class ReplyDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity between construction and unbind; after unbind it is null and any further
   * unbind call throws.
   */
  private ReplyDetailActivity target;

  private View headerLeftView;

  private View replyDetailAvatarView;

  private View replyDetailNameView;

  private View replyDetailPraiseAnimationView;

  private View replyDetailVideoView;

  private View replyBottomImageView;

  public ReplyDetailActivity_ViewBinding(ReplyDetailActivity target) {
    // Delegates with the decor view as root, so the lookups search the entire window's hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  public ReplyDetailActivity_ViewBinding(final ReplyDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.header_left, "method 'onClick'");
    headerLeftView = view;
    // Each listener captures target from the constructor parameter rather than the field, so it
    // keeps calling the activity until unbind removes it, even though unbind nulls the field
    // first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.reply_detail_avatar, "method 'onClick'");
    replyDetailAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.reply_detail_name, "method 'onClick'");
    replyDetailNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.reply_detail_praise_animation_view, "method 'onClick'");
    replyDetailPraiseAnimationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.reply_detail_video, "method 'onClick'");
    replyDetailVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, com.dralania.mokeng.R.id.reply_bottom_image, "method 'onClick'");
    replyBottomImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling target stops nothing in the listeners, which hold their own captured reference;
    // clearing each listener below is what cuts the link.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    headerLeftView.setOnClickListener(null);
    headerLeftView = null;
    replyDetailAvatarView.setOnClickListener(null);
    replyDetailAvatarView = null;
    replyDetailNameView.setOnClickListener(null);
    replyDetailNameView = null;
    replyDetailPraiseAnimationView.setOnClickListener(null);
    replyDetailPraiseAnimationView = null;
    replyDetailVideoView.setOnClickListener(null);
    replyDetailVideoView = null;
    replyBottomImageView.setOnClickListener(null);
    replyBottomImageView = null;
  }
}
