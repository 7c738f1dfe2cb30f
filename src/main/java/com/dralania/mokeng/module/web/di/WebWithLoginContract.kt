/*
 * Contract for the web page with login: the View updates its title and progress, and the Model is
 * bare.
 */
package com.dralania.mokeng.module.web.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView

interface WebWithLoginContract {
    interface View : IView {
        fun updateTitle(title: String)

        fun updateProgress(progress: Int)
    }

    interface Model : IModel
}
