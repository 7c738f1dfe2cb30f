package com.dralania.mokeng.app.utils.page

/**
 * An IPage whose load gets the page number and the page size.
 */
abstract class Page1 : IPage() {

    abstract fun load(pageNumber: Int, size: Int)

    override fun request(page: Int) {
        load(page, pageSize)
    }
}
