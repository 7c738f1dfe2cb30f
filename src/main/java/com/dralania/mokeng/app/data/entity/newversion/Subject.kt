package com.dralania.mokeng.app.data.entity.newversion

/*
 * [专题]
 */
data class Subject(
        val id: String,
        val name: String,
        val imgUrl: String,
        val subProList: List<SubjectProto>
)
