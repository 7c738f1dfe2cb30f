package com.dralania.mokeng.app.data.entity

/**
 * A group of filter options (ProductService.conditionList): the group name and its options.
 */
data class ConditionInfo(
    val name: String,
    val arrs: List<ArrsBean>
) {
    /**
     * One filter option. id and type are what a submitted filter sends back (as JSON); the other
     * fields are state of the filter dialog: type1 is the name of the option's group, scope marks
     * the first 8 options of a group and effect the options shown by "show all".
     */
    data class ArrsBean(
        var id: String? = null,
        var type: Int = 0,
        val name: String? = null,
        var type1: String? = null,
        var isSelected: Boolean = false,
        var scope: Boolean = false,
        var effect: Boolean = false
    ) {
        val isScope: Boolean get() = scope
        val isEffect: Boolean get() = effect
    }
}
