package com.dralania.mokeng.app.pay;

/**
 * Result of a payment. type: 0 Alipay (errCode 9000 is success), 1 WeChat (errCode 0 is success,
 * -2 cancelled, -1 failed); result is the SDK's message.
 * Java, so implementations may take result as String or as String?.
 */
public interface OnPayListener {
    void onPayResult(int type, int errCode, String result);
}
