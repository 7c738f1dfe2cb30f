/*
 * Int codes for banner kinds. 2, 16–27 and 29–30 are unused, MKList shares 28 with
 * ActionType.ACTIONMKLIST, and NotJump shares 404 with ActionType.ACTIONNOTJUMP.
 */
package com.dralania.mokeng.app.constant

@Retention(AnnotationRetention.SOURCE)
annotation class BannerType {
    companion object {
        const val OpusDetail = 0
        const val ProductDetail = 1
        const val HyperLink = 3
        const val AgentHome = 4
        const val StudioHome = 5
        const val Search = 6
        const val Luck = 7
        const val Auction = 8
        const val AuctionList = 9
        const val Interaction = 10
        const val Topic = 11
        const val Ip = 12
        const val SubjectList = 13
        const val Subject = 14
        const val HyperLinkFull = 15

        const val Diamond2Score = 31
        const val MKList = 28
        /**
         * 未跳转
         */
        const val NotJump = 404
    }
}
