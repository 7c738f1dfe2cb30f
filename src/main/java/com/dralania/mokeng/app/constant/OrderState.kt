/*
 * Int codes for order states; the values cluster by hundreds in line with the names: 1xx before or
 * during payment, 2xx shipping, 3xx finished, 4xx refunds and 9xx cancellations or timeouts. 904,
 * 906 and 907 are unused.
 */
package com.dralania.mokeng.app.constant

@Retention(AnnotationRetention.SOURCE)
annotation class OrderState {
    companion object {
        const val STATE_CANCEL =901
        const val STATE_TIMEOUT= 902
        const val STATE_TIMEOUT_ADVANCE = 903
        const val STATE_ALREADY_TRANSFER=905

        const val STATE_SEND_OVERTIME = 908
        const val STATE_WAITAPPRAISE =301

        const val STATE_EARNEST_MONEY = 111
        const val STATE_EARNEST_NON_TRANSFER = 112
        const val STATE_SUCCESS = 311
        const val STATE_REFUNDIND = 401
        const val STATE_REFUND_SUCCESS = 411
        const val STATE_WAITRECEIVE = 211
        const val STATE_WAITSEND = 201
        const val STATE_WAITPAY = 101
        const val STATE_WAIT_DEPOSIT = 141  //待支付定金
        const val STATE_DEPOSIT_ING = 142   //支付定金中

        const val STATE_SUPPLEMENT = 121//待支付补差价
        const val STATE_NON_TRANSFER = 122//待转手
        const val STATE_TRANSFER_ING = 123 //转手中
        const val STATE_TRANSFER_SUCCESS = 312//转手出去成功
    }
}
