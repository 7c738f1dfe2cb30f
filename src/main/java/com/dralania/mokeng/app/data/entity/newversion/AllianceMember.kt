package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

/**
 * 联盟管理下的联盟成员
 *
 */
data class AllianceMember(val userId: String, //成员ID
                          val userName: String, //成员名称
                          val userAvatar: String, //成员头像
                          val userLevel: String, //成员等级
                          val role: Int, //成员权限 0=盟员,1=Elite, 2=管理员，3=盟主
                          val nowScore: Int, //当前分数
                          var selected: Boolean = false //选中 true 被选中
                          ): Serializable {
}
