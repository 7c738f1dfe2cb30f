/*
 * Game web page contract: the View shows load progress, and the Model is bare.
 */
package com.dralania.mokeng.module.web.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView

interface WebGameContract {
    interface View : IView {
        fun updateProgress(progress: Int)
    }

    interface Model : IModel
}
