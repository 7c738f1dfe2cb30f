/*
 * Immutable pair of an Int and a Boolean, compared by value.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AllianceCheck(
        val isNewInvite: Int,
        val isCreate: Boolean
)
