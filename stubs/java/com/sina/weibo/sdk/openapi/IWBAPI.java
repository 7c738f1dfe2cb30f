/* Stand-in for the Weibo SDK (com.sina.weibo.sdk): the client a share goes through. */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;

public interface IWBAPI {

    void registerApp(Context context, AuthInfo authInfo);

    void setLoggerEnable(boolean enable);

    /** Starts the share for a result, request code 10001; the answer comes back through doResultIntent. */
    void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly);

    /**
     * Reads the result of a share: no data is a cancelled share; otherwise the int extra "errCode"
     * (0 done, 1 cancelled, anything else failed, with the string extra "errMsg").
     */
    void doResultIntent(Intent data, WbShareCallback callback);
}
