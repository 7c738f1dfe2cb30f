package com.dralania.mokeng.module.product.di

import androidx.fragment.app.FragmentManager
import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckRecord
import io.reactivex.Observable

interface BountyMK1Contract {
    //This interface should be got by the rule when the app needs to request data from the server: request data-> show loading -> process data -> hide loading -> return result(usually refresh the UI).
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View : IView {

        /**
         * The flag is passed through to the View alongside the detail.
         */
        fun updateDetail(detail: LuckDetail, fragment: Boolean)

        fun getSupportFragmentManage(): FragmentManager

        /**
         * Receives the Int that addWant emits.
         */
        fun wantResult(result: Int)

        fun gogo()

        //隐藏进度条
        fun hideLoading(complete: Boolean)

    }

    //Model层定义接口, 外部只需关心Model返回的数据,无需关心内部细节,即是否使用缓存
    interface Model : IModel {
        /**
         * Each Model call already delivers on the main thread, so callers can update the View
         * directly.
         */
        fun luckDetail(pId: String): Observable<LuckDetail>
        fun luckRecord(map: Map<String, Any>): Observable<List<LuckRecord>>
        fun shareWord(targetId: String, type: Int): Observable<String>
        fun addWant(targetId: String, type: Int): Observable<Int>
    }
}
