/*
 * Score and VIP details, holding a list of nested equity entries.
 */
package com.dralania.mokeng.app.data.entity

data class ScoreInfo(
    var score: String,
    var vipName: String,
    var rule: String,
    var explainImg: String,
    var vipEquityArr: List<VipEquityArrEntity>
) {
    /**
     * One equity entry: image URL, intro and name.
     */
    data class VipEquityArrEntity(
        var imgUrl: String,
        var intro: String,
        var name: String
    )
}
