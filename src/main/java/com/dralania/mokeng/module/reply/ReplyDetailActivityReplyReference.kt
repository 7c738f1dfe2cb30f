/*
 * A bound, writable property reference to a ReplyDetailActivity's reply. It gives the owner class,
 * the property name and the JVM getter signature. get and set read or assign reply on the receiver
 * activity, casting the value to Reply.
 */
package com.dralania.mokeng.module.reply

import com.dralania.mokeng.app.data.entity.Reply
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ReplyDetailActivityReplyReference(activity: ReplyDetailActivity?) : MutablePropertyReference0(activity) {
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ReplyDetailActivity::class.java)
    override val name get() = "reply"
    override fun getSignature() = "getReply()Lcom/dralania/mokeng/app/data/entity/Reply;"
    override fun get() = (this.receiver as ReplyDetailActivity).reply
    override fun set(value: Any?) { (this.receiver as ReplyDetailActivity).reply = (value as Reply) }
}
