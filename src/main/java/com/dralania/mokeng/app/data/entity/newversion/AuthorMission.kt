package com.dralania.mokeng.app.data.entity.newversion

//作者中心 任务
data class AuthorMission(
    val title: String,
    val intro: String,
    val intro2: String,
    val label: String,
    val action: Int,//动作类型，1：发布作品，2:发布动态，3：发布回答，4：发布视频问答
    val param: String,//跳转参数，预留
    val targetNum: String,//对应预幅数量
    val finishNum: String,//完成数量
    val finish: Int//任务是否完成 1完成，0未完成
)
