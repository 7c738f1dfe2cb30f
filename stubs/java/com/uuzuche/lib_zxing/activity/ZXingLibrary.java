/* Stand-in for zxing-library (com.uuzuche.lib_zxing): the one-time set-up call. */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public final class ZXingLibrary {

    private ZXingLibrary() {
    }

    /** Nothing to set up: the stand-in scanner shows no camera preview to size. */
    public static void initDisplayOpinion(Context context) {
    }
}
