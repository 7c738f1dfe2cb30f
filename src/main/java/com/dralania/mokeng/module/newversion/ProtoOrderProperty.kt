/*
 * Exposes the protoOrder property of one OperateOrderActivity instance as a mutable property
 * reference. get and set cast the bound receiver and access protoOrder, while the name, owner and
 * getter signature are constant.
 */
package com.dralania.mokeng.module.newversion

import com.dralania.mokeng.app.data.entity.bean.ProtoOrder

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class ProtoOrderProperty(receiver: OperateOrderActivity) : MutablePropertyReference0(receiver)
{
    override fun get(): Any?
    {
        return (receiver as OperateOrderActivity).protoOrder
    }
    /**
     * The incoming value is cast to ProtoOrder, so a value of any other type fails the cast.
     */
    override fun set(value: Any?)
    {
        (receiver as OperateOrderActivity).protoOrder = value as ProtoOrder
    }
    override val name: String get()
    {
        return "protoOrder"
    }
    override fun getOwner(): KDeclarationContainer
    {
        return OperateOrderActivity::class
    }
    override fun getSignature(): String
    {
        return "getProtoOrder()Lcom/dralania/mokeng/app/data/entity/bean/ProtoOrder;"
    }
}
