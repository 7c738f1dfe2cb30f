/* Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): only what the app calls. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

/** Where a badge is placed against its title's content (text) bounds. */
public enum BadgeAnchor {
    /** x: the content's right edge. */
    CONTENT_RIGHT,
    /** y: the content's top edge. */
    CONTENT_TOP
}
