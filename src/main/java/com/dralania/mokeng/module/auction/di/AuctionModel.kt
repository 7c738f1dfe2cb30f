/*
 * Wraps the auction screen's network calls, drawn from three Retrofit services, behind the
 * contract's Model interface. Every method follows the same chain: get the service from the
 * repository manager, run the request on the io scheduler, deliver on the Android main thread,
 * then map the response. The calls that carry data unwrap the response's result field. The delete,
 * reply, praise and off-shelf calls drop the body and emit true for each response. Only
 * auctionDetail reshapes its data, trimming the record list before subscribers see it.
 */
package com.dralania.mokeng.module.auction.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.TopicService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.OrderTransferDetail
import com.dralania.mokeng.app.data.entity.newversion.AuctionDetail
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

@ActivityScope
class AuctionModel @Inject
constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), AuctionContract.Model {

    // Both maps sit after observeOn, so the unwrap and the trimming run on the main thread. The
    // trimming edits the received object in place. Example: with 8 records, recordMore becomes
    // true and the loop removes the last element three times, leaving the first five in their
    // server order.
    override fun auctionDetail(id: String): Observable<AuctionDetail> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
            .auctionDetail(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { t -> t.result }
            .map { t ->
                // keep only the first 5 records and flag that more exist
                if (!t.recordList.isNullOrEmpty()) {
                    // recordMore is only ever set to true here. A list of exactly 5 records, or
                    // an empty one, leaves the flag untouched.
                    if (t.recordList.size > 5) {
                        t.recordMore = true
                        // Removing from the end each time keeps the earliest records and stops
                        // once the size reaches 5.
                        while (t.recordList.size > 5)
                            t.recordList.removeAt(t.recordList.size - 1)
                    }
                }
                t
            }
    }

    // The second argument is always 1. The emitted Int is whatever the server returns in result.
    override fun addWant(pId: String): Observable<Int> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
            .addWant(pId, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }

    // map { true } ignores the body, so onNext alone means success. A failed request reaches
    // subscribers through onError instead.
    override fun replyDelete(id: String): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java)
            .replyDelete(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { true }
    }

    // The map is handed to the service unchanged, so its keys must match what replyAdd sends.
    override fun replyAdd(map: Map<String, Any>): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java)
            .replyAdd(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { true }
    }

    override fun dynamicPraise(map: Map<String, Any>): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java)
            .dynamicPraise(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { true }
    }

    override fun productTransferInfo(id: String): Observable<OrderTransferDetail> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
            .productTransferInfo(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {it.result}
    }

    // type is forwarded as given. AuctionPresenter passes 0.
    override fun auctionRemind(targetId: String, type: Int): Observable<Int> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
            .auctionRemind(targetId, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {it.result}
    }

    override fun auctionOffShelves(id: String): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
            .auctionOffShelves(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { true }
    }
}
