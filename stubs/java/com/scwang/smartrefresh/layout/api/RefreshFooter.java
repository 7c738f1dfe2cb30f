/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): only what the app calls. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** Supplies the view shown below the content while it is pulled up and while loading more. */
public interface RefreshFooter {
    View getView();

    /** Told true when a load-more starts and false when it finishes. */
    default void onLoading(boolean loading) {
    }

    /** Told whether the layout is in the no-more-data state. */
    default void setNoMoreData(boolean noMoreData) {
    }
}
