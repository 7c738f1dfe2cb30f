/*
 * Int codes for order kinds; BuyDemand takes 31, directly after Transfer's 30.
 */
package com.dralania.mokeng.app.constant

@Retention(AnnotationRetention.SOURCE)
annotation class OrderType {
    companion object {
        const val Book=10
        const val Spot=20
        const val Transfer=30
        const val BlindBox=40
        const val BuyDemand=31
        const val Ticket=50
    }
}
