/* Stand-in for zxing-library (com.uuzuche.lib_zxing): the QR scanner screen. There is no camera scanner here,
 * so it closes at once and reports a failed scan. Needs a manifest entry:
 * <activity android:name="com.uuzuche.lib_zxing.activity.CaptureActivity" />. */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failed scan: "result_type" 2 and no "result_string", as the callers read it.
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", 2);
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
