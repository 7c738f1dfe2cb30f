/* Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): only what the app calls. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A title in a CommonNavigator (normally a View). While the pager scrolls, the title that is
 * being entered gets onEnter with how far it is in (0..1) and the one being left gets onLeave
 * with how far it is out (0..1); leftToRight tells the direction of the move. A settled page's
 * title gets onEnter(.., 1f, ..); uninvolved titles get onLeave(.., 1f, ..).
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
