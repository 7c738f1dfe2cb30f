/*
 * Unwraps a CommonResponse to its Subject result, as an RxJava Function for a stream's map step.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.newversion.Subject

import io.reactivex.functions.Function

internal object SubjectMapper : Function<CommonResponse<Subject>, Subject> {

    override fun apply(info: CommonResponse<Subject>): Subject {
        // No other field of the response is read.
        return info.result
    }

}
