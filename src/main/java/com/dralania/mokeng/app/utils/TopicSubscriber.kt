/*
 * Opens the topic detail page for each Topic in a stream. Its ProgressSubscriber base is built
 * from the Activity and errorHandler1.
 */
package com.dralania.mokeng.app.utils

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.Topic

import me.jessyan.rxerrorhandler.core.RxErrorHandler

class TopicSubscriber(val context: Context, val errorHandler: RxErrorHandler, activity: Activity, errorHandler1: RxErrorHandler) : ProgressSubscriber<Topic>(activity, errorHandler1) {

    override fun onNext(t: Topic) {
        // The base onNext runs before the page is opened.
        super.onNext(t)
        ARouter.getInstance().build("/PAGE/dynamic/detail/topic").withObject("KEY_OBJECT", t).navigation()
    }
}
