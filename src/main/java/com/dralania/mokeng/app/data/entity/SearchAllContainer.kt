/*
 * Wraps nullable search results grouped by category together with a nullable list of key strings.
 */
package com.dralania.mokeng.app.data.entity

import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo

data class SearchAllContainer(var data: SearchAll?, var key: List<String>?) {

    /**
     * Any category list may be null instead of empty, so callers must check before iterating.
     */
    data class SearchAll(
        var product_blind_box: List<ProductInfo>?,
        var product_lucky: List<LuckInfo>?,
        var user: List<UserExpertInfo>?,
        var dynamic : List<InteractionInfo>?,//互动 动态
        var circle : List<CircleInfo>?,//圈子列表
        var studio : List<StudioInfo>?,//工作室列表
        var agent : List<AgentInfo>?,
        var prototype : List<ProtoInfo>?,
        var product_second_hand: List<SearchSecondHand>?//二手市场
    )
}
