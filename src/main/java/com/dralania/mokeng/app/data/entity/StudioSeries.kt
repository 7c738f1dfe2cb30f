package com.dralania.mokeng.app.data.entity

/**
 * The series tags of a studio (UserService.studioSeries). Only the tag items are read, by the tag
 * adapters.
 */
class StudioSeries {

    /** One tag; isSelected/isMoreSelected mark it as chosen in the short and the long list. */
    data class RecordsBean(
        val name: String,
        val isSelected: Boolean = false,
        val isMoreSelected: Boolean = false
    )
}
