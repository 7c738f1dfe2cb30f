package com.dralania.mokeng.app.data.entity.newversion

/**
 * closeFansList is the only nullable field and defaults to null, so readers must handle it being
 * absent; weekDataList has no default.
 */
data class AuthorDataWeekly(
        val userName: String,            //	文字	用户名称
        val userAvatar: String,             //	文字	用户头像
        val weeklyTime: String,            //	文字	周报数据时间
        val closeFansList: List<CloseFans>? = null,        //	数组	亲密粉丝
        val weekDataList: List<WeekData>         //	数组


) {
    data class CloseFans(
            val id: String,        //	文字	用户id
            val nickName: String,    //	文字	用户昵称
            val avatar: String,        //	文字	用户头像
            val remark: String        //	文字	备注
    )

    data class WeekData(
            val name: String,        //	文字	数据名称
            val thisWeek: Int,    //	数字	本周
            val lastWeek: Int,    //	数字	上周
            val remark: String        //	文字	数据描述


    )
}
