package com.dralania.mokeng.app.data.entity.newversion

import com.dralania.mokeng.app.data.entity.BannerInfo

/**
 * Money and diamond amounts are held as Strings, signGrass and signVideo as Int status values;
 * every field is required and non-null.
 */
data class AuthorHome(
        val userId: String,      //	文字	用户id
        val userName: String, //	文字	用户名称
        val userAvatar: String, //	文字	用户头像
        val todayDiamond: String,             //	文字	今日钻石
        val yesMoney: String,            //	文字	昨日金额
        val totalMoney: String,           //	文字	累计金额
        val signGrass: Int,            //	数字	签约草资格状态
        val signVideo: Int,            //	数字	特约中视频资格状态
        val levelData: AuthorLevel,	//对象	当前等级数据
        val bannerList: List<BannerInfo>,            //	数组	banner
        val coreData: AuthorDataCore,	            //	对象	核心数据
        val mission: List<AuthorMission>,	            //	数组	任务列表
        val activity: List<BannerInfo>       //	数组	活动列表


)
