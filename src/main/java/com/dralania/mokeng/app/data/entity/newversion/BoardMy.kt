/*
 * Pairs a total count with a list of nested BoardPit records.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class BoardMy(
        val total: Int,
        val records: List<BoardPit>
) {
    /**
     * Only selectMode and selected are mutable; both default to false and can be changed after
     * construction.
     */
    data class BoardPit(
            val coordinate: String,
            val coverPic: String,
            val todayPrice: String,
            val s: String,
            val signNum: String,
            val userPitId: String,
            val capturePrice: Double,
            val x: String,
            val y: String,
            val l: Int,
            val toysPic: List<String>,
            var selectMode:Boolean=false,
            var selected:Boolean=false
    )
}
