/* Stand-in for Banner 1.4.x (customised fork, com.youth.banner): only what the app calls. */
package com.youth.banner.listener;

public interface OnBannerListener {

    /** position is the index of the tapped item in the list given to setImages. */
    void OnBannerClick(int position);
}
