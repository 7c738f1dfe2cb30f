/* Stand-in for the Weibo SDK (com.sina.weibo.sdk): makes the share client. There is no Weibo app here,
 * so a share is started through an intent nothing on the device handles, and its answer is whatever
 * result the starting screen gets back. */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {

    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        return new Client();
    }

    private static class Client implements IWBAPI {

        private AuthInfo authInfo;

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            this.authInfo = authInfo;
        }

        @Override
        public void setLoggerEnable(boolean enable) {
        }

        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            Intent intent = new Intent("com.sina.weibo.sdk.action.SHARE");
            if (message.textObject != null) intent.putExtra("text", message.textObject.text);
            try {
                activity.startActivityForResult(intent, 10001);
            } catch (ActivityNotFoundException ignored) {
                // no screen takes the share: nothing is posted and no result comes back
            }
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            if (callback == null) return;
            int code = data == null ? 1 : data.getIntExtra("errCode", 2);
            if (code == 0) callback.onComplete();
            else if (code == 1) callback.onCancel();
            else callback.onError(new UiError(code, data.getStringExtra("errMsg"), null));
        }
    }
}
