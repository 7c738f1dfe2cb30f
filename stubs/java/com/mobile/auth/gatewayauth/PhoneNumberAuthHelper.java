/* Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth): one-click login is unavailable here (no
 * carrier network vouches for the number), so a token request fails and the auth page is never shown; the page
 * settings are only kept. */
package com.mobile.auth.gatewayauth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAuthHelper {

    private static PhoneNumberAuthHelper instance;

    private TokenResultListener tokenResultListener;
    private AuthUIControlClickListener uiClickListener;
    private AuthUIConfig authUIConfig;
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();

    private PhoneNumberAuthHelper() {
    }

    /** One shared helper; a non-null listener replaces the one held. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        if (listener != null) {
            instance.tokenResultListener = listener;
        }
        return instance;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    /** Nothing to remove: the app adds no custom views other than XML layouts. */
    public void removeAuthRegisterViewConfig() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        authUIConfig = config;
    }

    /** No number can be vouched for here: the answer is always a failure. */
    public void getLoginToken(Context context, int timeout) {
        if (tokenResultListener != null) {
            tokenResultListener.onTokenFailed("{\"msg\":\"one-click login unavailable\"}");
        }
    }

    /** The login page is never shown here, so there is nothing to close. */
    public void quitLoginPage() {
    }
}
