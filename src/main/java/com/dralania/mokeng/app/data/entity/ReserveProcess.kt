package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * One step of a presale schedule: date as "yyyy-MM-dd HH:mm:ss" (or free text) and what happens.
 */
data class ReserveProcess(
    val date: String,
    val describe: String
) : Serializable
