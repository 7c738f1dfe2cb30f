/*
 * Int codes for the action kinds, grouped in the companion of a source-only annotation. The values
 * are not contiguous (6–9, 19, 29–31, 33–34, 38–40 and 42–43 are unused), so no code can be
 * derived by counting.
 */
package com.dralania.mokeng.app.constant

/**
 * SOURCE retention keeps the annotation out of compiled classes, and const values are inlined
 * where used, so changing a number needs its callers recompiled.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ActionType {
    companion object {
        const val ActionProduct = 0
        const val ActionOrder = 1
        const val ActionDynamic = 2
        const val ActionOrderRefuse = 3
        const val ActionCommentInfo = 4
        const val ActionUserInfo = 5
        const val ActionCalendar = 10
        const val ActionNewProto = 11
        const val ActionBuyList = 12
        const val ActionStudioList = 13
        const val ActionFactoryNotice = 14
        const val ActionStudioHome = 15
        const val ActionProtoDetail = 16
        const val ActionAgentHome = 17
        const val ActionIPList = 18
        const val ActionNewsDetail = 20
        const val ActionLuck = 21
        const val ActionAuction = 22
        const val ActionAuctionBond = 23
        const val ActionPitGame = 24
        const val ACTION_DYNAMIC_VIDEO = 25
        const val ACTIONMKLUCK = 26
        const val ACTIONAUCTIONSUBJECT = 27
        const val ACTIONMKLIST = 28
        const val ACTIONBUYDORDERDETAIL = 32

        const val ACTION_PUBLISH_VIDEO = 36
        const val ACTION_PUBLISH_IMG = 37
        const val ACTION_USER_EDIT = 35
        const val ACTION_BADGE = 41

        const val ACTION_CARD_DETAIL = 44
        const val ACTIONALLIANCEPRIZE = 45

        /**
         * 未跳转
         */
        const val ACTIONNOTJUMP = 404
    }
}
