/*
 * Binds LoginModel as the injected LoginContract.Model.
 */
package com.dralania.mokeng.module.login.di

import dagger.Binds
import dagger.Module

@Module
abstract class LoginModule {

    @Binds
    abstract fun bindModel(model: LoginModel): LoginContract.Model

}
