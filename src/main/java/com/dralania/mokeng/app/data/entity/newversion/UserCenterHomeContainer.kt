/*
 * Pairs a role code with a mutable list of UserCenterHome entries.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class UserCenterHomeContainer(

    val role: Int,  //角色: 1普通用户，3鉴别师，4渠道经理
    val list: MutableList<UserCenterHome>
)
