package com.dralania.mokeng.app.data.entity

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * A row of the filter dialog: a group header (named after the group) or one option. isOver8 marks
 * a header of a group with more than 8 options, isShowAll whether all of them are shown.
 */
class ConditionSection : SectionEntity<ConditionInfo.ArrsBean> {
    var isOver8: Boolean = false
    var isShowAll: Boolean = false

    constructor(isHeader: Boolean, header: String) : super(isHeader, header)

    constructor(t: ConditionInfo.ArrsBean) : super(t)
}
