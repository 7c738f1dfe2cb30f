/* Stand-in for the QQ open SDK (com.tencent.tauth): the QQ app is not present here,
 * so every share ends in IUiListener.onError. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    /** Error code reported when a share cannot reach the QQ app. */
    private static final int ERROR_QQ_ABSENT = -1;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportAbsent(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportAbsent(listener);
    }

    /**
     * The answer of the QQ app to a share (request codes 10103 QQ, 10104 QZone), read from the
     * result of the screen that started it: cancelled, or done. Other results are not QQ's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != 10103 && requestCode != 10104) return false;
        if (listener != null) {
            if (resultCode == Activity.RESULT_CANCELED) listener.onCancel();
            else listener.onComplete(data == null ? null : data.getStringExtra("key_response"));
        }
        return true;
    }

    private static void reportAbsent(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_ABSENT, "QQ is not installed", null));
        }
    }
}
