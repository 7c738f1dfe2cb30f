/*
 * Exposes the orderDetail property of one OperateBookCardActivity instance as a mutable property
 * reference. Its name, owner class and getter signature are fixed, while get and set cast the
 * bound receiver and access the field directly.
 */
package com.dralania.mokeng.module.newversion

import com.dralania.mokeng.app.data.entity.OrderDetail

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class OrderDetailProperty(receiver: OperateBookCardActivity) : MutablePropertyReference0(receiver) {

    override val name: String get() {
        return "orderDetail"
    }

    override fun getOwner(): KDeclarationContainer {
        return OperateBookCardActivity::class
    }

    override fun getSignature(): String {
        return "getOrderDetail()Lcom/dralania/mokeng/app/data/entity/OrderDetail;"
    }

    /**
     * If orderDetail is a lateinit that has not been set yet, reading it throws, just as any
     * direct access would.
     */
    override fun get(): Any {
        return (receiver as OperateBookCardActivity).orderDetail
    }

    override fun set(value: Any?) {
        (receiver as OperateBookCardActivity).orderDetail = value as OrderDetail
    }
}
