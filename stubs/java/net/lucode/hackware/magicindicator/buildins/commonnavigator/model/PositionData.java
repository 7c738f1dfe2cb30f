/* Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): only what the app calls. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** Horizontal bounds of one title inside its navigator. */
public class PositionData {

    public final int left;
    public final int right;

    public PositionData(int left, int right) {
        this.left = left;
        this.right = right;
    }

    public int width() {
        return right - left;
    }

    public float centerX() {
        return (left + right) / 2f;
    }
}
