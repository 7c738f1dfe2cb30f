/*
 * Empty model for the web screen: it implements WebContract.Model over BaseModel's repository
 * manager.
 */
package com.dralania.mokeng.module.web.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel

import javax.inject.Inject

@ActivityScope
class WebModel @Inject constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager),WebContract.Model
