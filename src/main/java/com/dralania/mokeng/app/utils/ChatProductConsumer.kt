/*
 * For any incoming string, which it ignores, posts the product given at construction to the
 * EventBus under the TAG_Rong_Order tag.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.event.ConversationProduct

import io.reactivex.functions.Consumer

import org.simple.eventbus.EventBus

internal class ChatProductConsumer(val product: ConversationProduct): Consumer<String> {
    override fun accept(t: String) {
        EventBus.getDefault().post(product, "TAG_Rong_Order")
    }
}
