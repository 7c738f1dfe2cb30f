/*
 * Holds a diamond flag, an Int count and an exact BigDecimal value.
 */
package com.dralania.mokeng.app.data.entity

import java.math.BigDecimal

data class LuckBuyInfo(
        val diamond: Boolean,
        val count: Int,
        val value: BigDecimal
)
