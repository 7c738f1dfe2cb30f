/*
 * Wires seven views of a ProductSellFastActivity layout to its onClick method with Butter Knife,
 * and undoes that on unbind. The constructor looks up each view by id in the given root and keeps
 * a reference to it. It then installs a DebouncingOnClickListener that forwards the clicked view
 * to target.onClick, so the activity must tell the views apart by the View it receives. unbind
 * clears the target, removes every listener and drops every reference, and it may be called only
 * once.
 */
package com.dralania.mokeng.module.newversion;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrevel.oqwj.R;

public final class ProductSellFastActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null as its already-cleared marker.
     */
    private ProductSellFastActivity target;

    /**
     * Each view field is kept only so that unbind can remove the listener it received in the
     * constructor.
     */
    private View viewHeaderLeft;

    private View viewPayButton;

    private View viewPayAliDefault;

    private View viewPayAliCheckboxLayout;

    private View viewPayWechatDefault;

    private View viewPayWechatCheckboxLayout;

    private View viewSubmit;

    /**
     * Searches from the window's decor view, so the content view must already be set before this
     * runs, or the required lookups below throw.
     */
    public ProductSellFastActivity_ViewBinding(ProductSellFastActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ProductSellFastActivity_ViewBinding(final ProductSellFastActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws instead of returning null when the id is absent, naming the
        // bound method in its message. Every one of the seven lookups must therefore succeed for
        // construction to finish.
        view = Utils.findRequiredView(source, R.id.header_left, "method 'onClick'");
        viewHeaderLeft = view;
        // The debouncing listener drops clicks that follow another too closely. This keeps a quick
        // double tap on a header, pay or submit view from calling onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.sell_fast_pay_button, "method 'onClick'");
        viewPayButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.sell_fast_pay_ali_defalut, "method 'onClick'");
        viewPayAliDefault = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, com.dralania.mokeng.R.id.sell_fast_pay_ali_checkbox_layout, "method 'onClick'");
        viewPayAliCheckboxLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.sell_fast_pay_wechat_defalut, "method 'onClick'");
        viewPayWechatDefault = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, com.dralania.mokeng.R.id.sell_fast_pay_wechat_checkbox_layout, "method 'onClick'");
        viewPayWechatCheckboxLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.sell_fast_submit, "method 'onClick'");
        viewSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws rather than doing nothing quietly.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing each listener releases the anonymous classes, which capture the final target
        // parameter. After that, the views no longer keep the activity reachable through this
        // binding.
        viewHeaderLeft.setOnClickListener(null);
        viewHeaderLeft = null;
        viewPayButton.setOnClickListener(null);
        viewPayButton = null;
        viewPayAliDefault.setOnClickListener(null);
        viewPayAliDefault = null;
        viewPayAliCheckboxLayout.setOnClickListener(null);
        viewPayAliCheckboxLayout = null;
        viewPayWechatDefault.setOnClickListener(null);
        viewPayWechatDefault = null;
        viewPayWechatCheckboxLayout.setOnClickListener(null);
        viewPayWechatCheckboxLayout = null;
        viewSubmit.setOnClickListener(null);
        viewSubmit = null;
    }
}
