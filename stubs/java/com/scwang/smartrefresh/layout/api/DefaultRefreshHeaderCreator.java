/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): only what the app calls. */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/** Builds the header of every SmartRefreshLayout that has none of its own. */
public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
