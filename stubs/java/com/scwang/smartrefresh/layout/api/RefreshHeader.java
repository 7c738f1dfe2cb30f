/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): only what the app calls. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** Supplies the view shown above the content while it is pulled down and while refreshing. */
public interface RefreshHeader {
    View getView();

    /** Told true when a refresh starts and false when it finishes. */
    default void onRefreshing(boolean refreshing) {
    }
}
