/* Stand-in for Banner 1.4.x (customised fork, com.youth.banner): only what the app calls. */
package com.youth.banner;

/** Indicator styles and gravities, with the v1 values (the app also passes the raw ints). */
public final class BannerConfig {

    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
    public static final int NUM_INDICATOR = 2;

    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    private BannerConfig() {
    }
}
