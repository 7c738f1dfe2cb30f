/* Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth): the app's hook into a custom layout on the
 * login page. The stand-in never shows the page, so onViewCreated is never called and there is no view to search. */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {

    private View rootView;

    public abstract void onViewCreated(View view);

    /** Finds a view in the inflated custom layout; null while no layout is shown. */
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
