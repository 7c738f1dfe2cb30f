/*
 * Int codes for product states, running from 0 to 5 without gaps in the order declared.
 */
package com.dralania.mokeng.app.constant

@Retention(AnnotationRetention.SOURCE)
annotation class ProductState {
    companion object {
        const val STATE_NOT_YET_START=0
        const val STATE_ALREADY_START=1
        const val STATE_ALREADY_OVER=2
        const val STATE_WAITSUPPORT=3
        const val STATE_WAITRECEIVE=4
        const val STATE_PRO_RESEVE=5
    }
}
