/* Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): only what the app calls. */
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/** Drives MagicIndicators without a ViewPager: the caller reports the selected index. */
public class FragmentContainerHelper {

    private final List<MagicIndicator> mIndicators = new ArrayList<>();

    public FragmentContainerHelper() {
    }

    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        if (magicIndicator != null && !mIndicators.contains(magicIndicator)) {
            mIndicators.add(magicIndicator);
        }
    }

    public void handlePageSelected(int selectedIndex) {
        for (MagicIndicator indicator : mIndicators) {
            indicator.onPageSelected(selectedIndex);
            indicator.onPageScrolled(selectedIndex, 0f, 0);
            indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }
    }
}
