/*
 * A guide text plus a replaceable, mutable list of QuestionAnswer items.
 */
package com.dralania.mokeng.app.data.entity

data class ConversationPre(val guideTxt:String,var qusList:MutableList<QuestionAnswer>)
