/*
 * Web screen contract: the View updates its title, and the Model is bare.
 */
package com.dralania.mokeng.module.web.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView

interface WebContract {
    interface View : IView {
        fun updateTitle(title: String)
    }

    interface Model : IModel
}
