/*
 * Contract for the web fragment, with neither side adding members.
 */
package com.dralania.mokeng.module.web.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView

interface WebFragmentContract {
    interface View : IView

    interface Model : IModel
}
