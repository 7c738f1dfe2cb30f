/*
 * Builds the paging object for the lucky list screen. Each load writes paging parameters into the
 * activity's shared request map, fetches a page of LuckInfo from ProductService on the IO thread,
 * and applies it on the main thread. The activity owns every piece of state touched here: map,
 * mList, mAdapter, page and the refresh layout. The stream is bound to the activity's lifecycle. A
 * first page replaces the list and later pages append to it.
 */
package com.dralania.mokeng.module.newversion

import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.utils.commentAdapter.AdapterDataFactory
import com.dralania.mokeng.app.utils.page.Page1
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

internal class MKLuckyListPageFactory constructor(
        private val luckyList: MKLuckyListActivity): Function0<Page1> {
    override fun invoke(): Page1 {
        return object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                // These keys go into the activity's shared map, so they overwrite earlier values,
                // and any other keys already in the map are sent with the request too.
                luckyList.map["pageNumber"] = pageNumber
                luckyList.map["pageSize"] = size
                luckyList.map["type"] = 1
                luckyList.repositoryManager.obtainRetrofitService(ProductService::class.java)
                        .luckList(luckyList.map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(luckyList))
                        .subscribe(object : ErrorHandleSubscriber<List<LuckInfo>>(luckyList.errorHandler) {
                            override fun onNext(luckInfos: List<LuckInfo>) {
                                // On the first page the old items are dropped before the new ones
                                // are added, so a refresh replaces the list instead of extending
                                // it.
                                if (isFirstPage()) {
                                    luckyList.mList.clear()
                                }
                                // Items pass through AdapterDataFactory before being stored, so
                                // mList holds adapter entries rather than raw LuckInfo.
                                luckyList.mList.addAll(AdapterDataFactory.fromLuck(luckInfos.toMutableList()))
                                luckyList.mAdapter.notifyInserted(luckInfos.size)
                                // compared against the page's own pageSize field
                                luckyList.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(luckInfos.size < pageSize)
                                // Tells the page whether this page returned anything, so an empty
                                // page reports false.
                                luckyList.page.finishLoad(luckInfos.isNotEmpty())
                            }

                            // On failure the page and refresh layout are reset first, then the
                            // inherited handler passes the error on.
                            override fun onError(t: Throwable) {
                                luckyList.page.finishLoad(false)
                                luckyList.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(false)
                                super.onError(t)
                            }

                            // After a successful emission onComplete follows, so finishLoad runs a
                            // second time, here in its no-argument form.
                            override fun onComplete() {
                                super.onComplete()
                                luckyList.page.finishLoad()
                            }
                        })
            }
        }
    }
}
