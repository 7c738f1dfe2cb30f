/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): only what the app calls. */
package com.scwang.smartrefresh.layout.api;

/** The refresh layout as handed to listeners and to the default header/footer creators. */
public interface RefreshLayout {
}
