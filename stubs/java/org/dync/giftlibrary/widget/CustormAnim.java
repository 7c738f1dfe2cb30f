/* Stand-in for GiftLibrary (org.dync.giftlibrary.widget): the animation of a gift row (the library's spelling). */
package org.dync.giftlibrary.widget;

import android.view.View;

/** A gift row slides in from the left and fades out. */
public class CustormAnim {

    public void startAnim(View row) {
        row.setAlpha(0f);
        row.setTranslationX(-row.getResources().getDisplayMetrics().widthPixels / 2f);
        row.animate().alpha(1f).translationX(0f).setDuration(300).start();
    }

    public void endAnim(View row, Runnable whenDone) {
        row.animate().alpha(0f).translationY(-row.getHeight() / 2f).setDuration(300).withEndAction(whenDone).start();
    }
}
