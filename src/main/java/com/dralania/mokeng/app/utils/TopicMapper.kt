/*
 * Unwraps a CommonResponse to its Topic result, as an RxJava Function for a stream's map step.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.newversion.Topic

import io.reactivex.functions.Function

internal object TopicMapper : Function<CommonResponse<Topic>, Topic> {

    override fun apply(info: CommonResponse<Topic>): Topic {
        // No other field of the response is read.
        return info.result
    }

}
