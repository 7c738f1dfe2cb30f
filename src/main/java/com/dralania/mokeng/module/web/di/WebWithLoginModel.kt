/*
 * Empty model for the web-with-login screen, implementing WebWithLoginContract.Model over
 * BaseModel's injected repository manager.
 */
package com.dralania.mokeng.module.web.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel

import javax.inject.Inject

@ActivityScope
class WebWithLoginModel @Inject constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager),WebWithLoginContract.Model
