/* Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth): clicks on the login page's own controls,
 * as a code ("700000" back, "700001" switch, "700002" login, "700003" checkbox, "700004" agreement) and a JSON string. */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {

    void onClick(String code, Context context, String jsonString);
}
