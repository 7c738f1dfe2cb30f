/*
 * Holds four nullable strings and, unlike ProtoInfo, is not Serializable.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class ProtoInfoSimple(
    val id: String?,
    val name: String?,
    val studioId: String?,
    val userName: String?
)
