/*
 * Bound reference to the protoId property of one ProductOperateActivity. get and set go straight
 * to the property, and name, owner and signature describe it to Kotlin reflection.
 */
package com.dralania.mokeng.module.newversion

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * protoId 属性的引用
 */
internal class ProductOperateActivityInitData1(activity: ProductOperateActivity) : MutablePropertyReference0(activity) {

    override fun get(): Any? {
        return (receiver as ProductOperateActivity).protoId
    }

    /**
     * The cast fails for null or non-String values, so only strings can be stored.
     */
    override fun set(value: Any?) {
        (receiver as ProductOperateActivity).protoId = value as String
    }

    override val name: String get() {
        return "protoId"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ProductOperateActivity::class.java)
    }

    override fun getSignature(): String {
        // JVM descriptor of the getter: it takes no arguments and returns String.
        return "getProtoId()Ljava/lang/String;"
    }
}
