/*
 * Declares the view and model sides of a bounty detail screen that a presenter connects. The model
 * returns RxJava Observables for result, detail, record, want and share-word requests, and the
 * view receives details, want results and loading state.
 */
package com.dralania.mokeng.module.product.di

import androidx.fragment.app.FragmentManager
import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckRecord
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult
import io.reactivex.Observable

interface BountyMK3Contract {
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View : IView {
        fun getSupportFragmentManage(): FragmentManager

        fun updateDetail(detail: LuckDetail, fragment: Boolean)
        fun wantResult(result: Int)
        fun gogo()
        fun hideLoading(complete:Boolean)
    }

    //必须继承IModel,当Model层某些方法需要Presenter层的参与才能真正使用,例如通过Okhttp请求数据,需要Presenter层的参与才能正确执行
    interface Model : IModel {
        fun luckResult(pId: String): Observable<MoLiRewardResult>
        fun luckDetail(pId: String): Observable<LuckDetail>
        /**
         * Record query parameters are passed as a loose key-value map.
         */
        fun luckRecord(map: Map<String, Any>): Observable<List<LuckRecord>>
        fun addWant(targetId: String, type: Int): Observable<Int>
        fun shareWord(targetId: String, type: Int): Observable<String>
    }
}
