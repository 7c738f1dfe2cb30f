/*
 * Singleton that builds search analytics records and sends them through SearchService. For each
 * keyword and search tab, it keeps the deepest result page reached and the number of product
 * opens. recordPage, recordPro and buyEvent update these shared counters and flags, and
 * searchRecord reads them to build requests of type 0 to 4. initContext must run before any record
 * is sent, because every searchRecord call reads the stored user through context. Each request
 * gets a fresh identifier, and the identifier of the last successful non-product request links the
 * records that follow.
 */
package com.dralania.mokeng.app.utils

import android.content.Context
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.app.data.api.service.SearchService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.EventOrderCreate
import com.dralania.mokeng.app.event.newversion.SearchRecordEventPage
import com.dralania.mokeng.app.event.newversion.SearchRecordEventPro
import io.reactivex.schedulers.Schedulers

object SearchPoint {
    private val repositoryManager: IRepositoryManager by lazy { AppUtils.createRepositoryManager() }
    lateinit var context: Context

    @JvmName("initContext")
    fun setContext(context: Context) {
        this.context = context
    }

    var currentSearchStr: String? = null
    private var identifier: String? = null
    /**
     * Identifier of the last successful non-product request; it is sent as LastIdentifier, pId, or
     * as the identifier of a type 2 record.
     */
    private var identifierLast: String? = null
    /**
     * Identifier of the last product-open (type 3) record; a type 4 record is not sent until this
     * is set.
     */
    private var identifierPro: String? = null

    private var lastSearchStr: String? = null

    //是否已完成过一次搜索记录请求
    private var searchRecordFirstDone = false

    var visitProId: String? = null
    private var buySomeThing = false

    var visitSearchTab: Int = 0

    /**
     * keyword -> (tab -> highest page seen); proNum has the same shape but holds product-open
     * counts.
     */
    private val pageNum: MutableMap<String, MutableMap<Int, Int>> by lazy { mutableMapOf<String, MutableMap<Int, Int>>() }
    private val proNum: MutableMap<String, MutableMap<Int, Int>> by lazy { mutableMapOf<String, MutableMap<Int, Int>>() }

    /**
     * Clears session counters and identifiers only; currentSearchStr, visitSearchTab and context
     * are kept.
     */
    fun reset() {
        buySomeThing = false
        searchRecordFirstDone = false
        visitProId = null
        identifier = null
        identifierLast = null
        identifierPro = null
        lastSearchStr = null
        pageNum.clear()
        proNum.clear()
    }

    /**
     * A purchase counts only while a product visit is open, from recordPro setting visitProId
     * until a type 4 record clears it.
     */
    fun buyEvent(event: EventOrderCreate) {
        if (visitProId != null) {
            buySomeThing = true
        }
    }

    fun recordPro(event: SearchRecordEventPro) {
        try {
            // An exist event closes the visit: the purchase flag is passed as the string "true" or
            // "false", which searchRecord tells apart from a real product id.
            if (event.exist) {
                searchRecord(jumpPro = true, proId = buySomeThing.toString())
                return
            }
            if (proNum[event.keyword] == null) {
                proNum[event.keyword] = mutableMapOf(Pair(visitSearchTab, 1))
            } else {
                // Counts opens per tab, for example two opens on tab 1 for "shoe" give
                // proNum["shoe"][1] = 2.
                proNum[event.keyword]!![visitSearchTab] = (proNum[event.keyword]!![visitSearchTab] ?: 0) + 1
            }
            visitProId = event.id
            searchRecord(jumpPro = true, proId = event.id)
        } catch (e: Exception) {
        }
    }

    fun recordPage(event: SearchRecordEventPage) {
        try {
            //切换tab等情况，不用理会
            if (event.page == 0) return
            if (pageNum[event.keyword] == null) {
                pageNum[event.keyword] = mutableMapOf(Pair(visitSearchTab, event.page))
            } else {
                //如果出现重复页强行刷新的情况，只记录最大页
                if ((pageNum[event.keyword]!![visitSearchTab] ?: 0) >= event.page) return
                // For one tab, pages 1, 2, 2, 3 store 3, and the repeated 2 returns early without
                // sending anything.
                pageNum[event.keyword]!![visitSearchTab] = kotlin.math.max(pageNum[event.keyword]!![visitSearchTab] ?: 0, event.page)
            }

            if (event.request) {
                searchRecord()
            }
        } catch (e: Exception) {
        }
    }

    fun searchRecord(last: Boolean = false, jumpPro: Boolean = false, proId: String? = null) {
        // Builds a new identifier on every call from the MD5 of the stored user id (empty if none)
        // plus the current millis, so it is never null in the branches below.
        identifier = CommonUtils.toMD5("${(DataHelper.getDeviceData(context, "SP_UserInfo") as UserInfo?)?.id ?: ""}${System.currentTimeMillis()}")
        val map = mutableMapOf<String, Any>()

        val searchService = repositoryManager.obtainRetrofitService(SearchService::class.java)
        when {
            // Type 2 totals every keyword and tab: "a" with tab 0 at page 3 and tab 1 at page 2,
            // plus "b" at page 1, gives pageNum 6.
            last -> {
                map["type"] = 2
                if (!identifierLast.isNullOrEmpty()) map["identifier"] = identifierLast!!
                var num = 0
                pageNum.forEach { entry ->
                    entry.value.forEach {
                        num += it.value
                    }
                }
                var num2 = 0
                proNum.forEach { entry ->
                    entry.value.forEach {
                        num2 += it.value
                    }
                }
                map["proNum"] = num2
                map["pageNum"] = num
            }
            jumpPro -> {

                // A "true" or "false" proId always comes from the exist path in recordPro and
                // closes the visit as type 4; any other value opens one as type 3.
                if (proId == "true" || proId == "false") {
                    map["type"] = 4
                    identifierPro?.let {
                        if (it.isNotEmpty()) map["identifier"] = it
                        map["isBuy"] = if (proId == "true") "1" else "0"
                        visitProId = null
                        buySomeThing = false
                    } ?: return
                } else {
                    map["type"] = 3
                    identifier?.let {
                        if (it.isNotEmpty()) map["identifier"] = it
                        identifierPro = it
                    }
                    if (!identifierLast.isNullOrEmpty()) map["pId"] = identifierLast!!
                    if (!proId.isNullOrEmpty()) map["targetId"] = proId
                }
            }
            else -> {
                identifier?.let {
                    if (it.isNotEmpty()) map["identifier"] = it
                }
                // This branch needs currentSearchStr; if it is null this line throws, and
                // recordPage's catch swallows the exception.
                map["keyword"] = currentSearchStr!!
                // After the first success, type 1 reports the previous keyword's counts summed
                // over its tabs and links to that keyword's request through LastIdentifier.
                if (searchRecordFirstDone) {
                    map["type"] = 1
                    if (!identifierLast.isNullOrEmpty()) map["LastIdentifier"] = identifierLast!!
                    var num = 0
                    pageNum[lastSearchStr]?.forEach {
                        num += it.value
                    }
                    var num2 = 0
                    proNum[lastSearchStr]?.forEach {
                        num2 += it.value
                    }
                    map["proNum"] = num2
                    map["pageNum"] = num
                } else {
                    map["type"] = 0
                }
            }
        }

        // Captured because another call can replace identifier and currentSearchStr before this
        // request completes.
        val requestIdentifier = identifier
        val requestSearchStr = currentSearchStr
        searchService.searchRecord(map)
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Product records leave identifierLast and lastSearchStr unchanged so the link
                // stays on the search request; failures are ignored and change no state.
                searchRecordFirstDone = true
                if (!jumpPro) {
                    identifierLast = requestIdentifier
                    lastSearchStr = requestSearchStr
                }
            }, {})
    }
}
