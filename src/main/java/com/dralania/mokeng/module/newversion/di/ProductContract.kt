/*
 * Declares the MVP contract for a product-detail screen. The View is told about detail data, want
 * counts and loading completion, and supplies its FragmentManager. The Model returns Observables
 * for detail, replies, praise, wants, recommendations and transfer info.
 */
package com.dralania.mokeng.module.newversion.di

import androidx.fragment.app.FragmentManager
import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.OrderTransferDetail
import com.dralania.mokeng.app.data.entity.bean.ProtoInfoBean
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import io.reactivex.Observable

interface ProductContract {
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View : IView {
        fun updateWant(integer: Int)
        fun getMyFragmentManager(): FragmentManager
        fun updateDetail(detail: ProtoInfoBean)
        fun hideLoading(complete: Boolean)
    }

    //⚠️ Model层定义接口,外部只需关心Model返回的数据,无需关心内部细节,及是否使用缓存
    interface Model : IModel {
        fun protoTypeInfo(map: Map<String, Any>): Observable<ProtoInfoBean>
        fun replyAdd(map: Map<String, Any>): Observable<Boolean>
        fun dynamicPraise(map: Map<String, Any>): Observable<Boolean>
        fun replyDelete(id: String): Observable<Boolean>
        /**
         * Emits an Int, the same type that View.updateWant accepts.
         */
        fun addWant(pId: String): Observable<Int>
        fun protoTypeRecommend(map: Map<String, Any>): Observable<List<ProtoInfo>>
        /**
         * Takes a single id rather than a parameter map and emits an OrderTransferDetail.
         */
        fun productTransferInfo(id: String): Observable<OrderTransferDetail>
    }
}
