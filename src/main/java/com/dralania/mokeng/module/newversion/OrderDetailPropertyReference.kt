/*
 * Binds a mutable property reference to one activity's orderDetail: get and set go straight to the
 * field, while name, signature and owner describe it for reflection.
 */
package com.dralania.mokeng.module.newversion

import com.dralania.mokeng.app.data.entity.OrderDetail

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OrderDetailPropertyReference(receiver: OperateBalanceActivity) : MutablePropertyReference0(receiver) {

    override fun get(): Any? {
        return (this.receiver as OperateBalanceActivity).orderDetail
    }

    /**
     * The value is cast to OrderDetail, so null or another type throws.
     */
    override fun set(value: Any?) {
        (this.receiver as OperateBalanceActivity).orderDetail = value as OrderDetail
    }

    override val name: String get() {
        return "orderDetail"
    }

    override fun getSignature(): String {
        return "getOrderDetail()Lcom/dralania/mokeng/app/data/entity/OrderDetail;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(OperateBalanceActivity::class.java)
    }

}
