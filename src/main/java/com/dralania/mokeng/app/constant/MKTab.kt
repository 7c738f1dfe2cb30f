/*
 * Tag styles, each holding a background drawable, a label and a text colour that defaults to white
 * when not given. Since res is a var on a single enum instance, changing it changes the tag for
 * every user. DEPOSIT and SPOT share both drawable and label.
 */
package com.dralania.mokeng.app.constant

import android.graphics.Color

import com.dralania.mokeng.R

enum class MKTab(var res: Int, val label: String, val textColor: Int = Color.parseColor("#FFFFFF")) {
    RESERVE(R.drawable.shape_c_1bc088_2, "预留"),
    PRESELL(R.drawable.shape_c_dd1a1a_2, "预售"),
    TRANSFER(R.drawable.shape_c_dd1a1a_2, "官转"),
    SPOT(R.drawable.shape_c_000000_2, "现货"),
    AUTH(R.drawable.shape_c_000000_2, "认证"),
    AUCTION(R.drawable.shape_c_000000_2, "拍卖"),
    BLINDBOX(R.drawable.shape_c_f3c974_2, "抽",Color.parseColor("#000000")),
    VIP(R.drawable.shape_c_f1cc8a_2, "黑卡",Color.parseColor("#000000")),
    BOUNTY(R.drawable.shape_c_000000_2, "一番赏"),
    SECONDHAND(R.drawable.shape_c_eeeeee_2, "二手", Color.parseColor("#333333")),
    DEPOSIT(R.drawable.shape_c_000000_2, "现货"),// 现货
    SOLDOUT(R.drawable.shape_c_f2f2f2_4, "无货",Color.parseColor("#979797")),
    BUYDEMANDTRANS(R.drawable.shape_c_dd1a1a_2, "求购官转"),
    BUYDEMANDSPOT(R.drawable.shape_c_000000_2, "求购现货"),
    MOLI(R.drawable.shape_c_0d84fe_2, "模坑赏"),
}
