/*
 * Wraps the bounty page's remote calls behind the contract's Model interface. Each method fetches
 * a Retrofit service from the injected repository manager and starts the request on the IO
 * scheduler. It then switches delivery to the Android main thread and maps the response to its
 * result field, so callers get only the payload. The methods share no state, and the presenter
 * subscribes to each returned Observable and ties it to the view's lifecycle.
 */
package com.dralania.mokeng.module.product.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckRecord
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

@ActivityScope
class BountyMK3Model @Inject constructor(repositoryManager: IRepositoryManager) :
        BaseModel(repositoryManager), BountyMK3Contract.Model {

    override fun luckDetail(pId: String): Observable<LuckDetail> {
        val publicService = mRepositoryManager.obtainRetrofitService(ProductService::class.java)
        // Because map comes after observeOn, unwrapping result runs on the main thread, and
        // nothing is requested until something subscribes.
        return publicService.treeDetail(pId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map { it.result }
    }


    /**
     * This uses the same product service as luckDetail but its treeResult endpoint, and the
     * presenter opens a result page with what it returns.
     */
    override fun luckResult(pId: String): Observable<MoLiRewardResult> {
        val publicService = mRepositoryManager.obtainRetrofitService(ProductService::class.java)
        return publicService.treeResult(pId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map { it.result }
    }

    override fun luckRecord(map: Map<String, Any>): Observable<List<LuckRecord>> {
        val publicService = mRepositoryManager.obtainRetrofitService(ProductService::class.java)
        return publicService.luckRecord(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map { it.result }
    }

    /**
     * This goes through the common service instead of the product service.
     */
    override fun shareWord(targetId: String, type: Int): Observable<String> {
        val publicService = mRepositoryManager.obtainRetrofitService(CommonService::class.java)
        return publicService.shareWord(targetId, type).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map { it.result }
    }

    /**
     * This goes through the user service, and the presenter always passes type 0 and hands the
     * returned integer to the view.
     */
    override fun addWant(targetId: String, type: Int): Observable<Int> {
        val publicService = mRepositoryManager.obtainRetrofitService(UserService::class.java)
        return publicService.addWant(targetId, type).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map { it.result }
    }
}
