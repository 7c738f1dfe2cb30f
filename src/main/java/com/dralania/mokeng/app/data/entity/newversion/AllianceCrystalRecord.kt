/*
 * Serializable holder of one string and a list of per-user records.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class AllianceCrystalRecord(
    val myDiamond: String,
    val list: List<CrystalRecord>
) : Serializable {
    /**
     * Also Serializable, since serializing the outer object writes every list element.
     */
    data class CrystalRecord(
        val userId: String,
        val userName: String,
        val userAvatar: String,
        val diamond: String
    ) : Serializable
}
