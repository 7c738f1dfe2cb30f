package com.dralania.mokeng.app.data.entity.newversion

data class AuthorGrowUp(
        val missionNum: String, //	文字	任务数量
        val rights: AuthorRightEntity,   //	对象	我的权益
        val levelList: List<AuthorLevel>	            //	数组	等级列表

) {
    /**
     * lockNum is a separate String, not computed from rightsList.
     */
    data class AuthorRightEntity(
            val lockNum: String,            //	文字	锁定的权益数量
            val rightsList: List<AuthorRight>        //	数组	权益列表
    )
}
