/*
 * Supplies bounty data to the screen's presenter, keeping no state between calls. Each of the five
 * methods gets a Retrofit service from the repository manager and calls one endpoint. It runs the
 * request on the IO scheduler, delivers on the Android main thread and unwraps the response's
 * result field. Product, common and user services are each used.
 */
package com.dralania.mokeng.module.product.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.LuckCongratulation
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckRecord
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * With activity scope, one model instance serves every injection within the same component, so
 * callers share its repository manager.
 */
@ActivityScope
class BountyModel @Inject constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), BountyContract.Model {

    override fun luckDetail(pId: String): Observable<LuckDetail> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
                .luckDetail(pId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { t -> t.result  }
    }

    /**
     * The map is handed to the endpoint unchanged, so the caller builds all query parameters.
     */
    override fun luckRecord(map: Map<String, Any>): Observable<List<LuckRecord>> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
                .luckRecord(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { t -> t.result  }
    }

    override fun shareWord(targetId: String, type: Int): Observable<String> {
        return mRepositoryManager.obtainRetrofitService(CommonService::class.java)
                .shareWord(targetId, type)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { t -> t.result  }
    }

    override fun addWant(targetId: String, type: Int): Observable<Int> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
                .addWant(targetId, type)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { t -> t.result  }
    }

    override fun luckTry(pId: String): Observable<List<LuckCongratulation>> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
                .luckTry(pId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { t -> t.result  }
    }
}
