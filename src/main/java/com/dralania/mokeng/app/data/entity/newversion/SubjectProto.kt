/*
 * Holds one subject entry with its related items; bannerPic and clickImage are nullable, and only
 * clickImage can be reassigned.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class SubjectProto(
        val subjectId: String,
        val name: String,
        val bannerPic: String?,
        val subTitle: String,
        val des: String,
        var clickImage: String?,
        val relationProtoIds: String,
        val relationObjList: List<SubjectRelation> // 专题所关联的类
)
