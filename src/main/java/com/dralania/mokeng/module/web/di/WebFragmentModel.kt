/*
 * Supplies the web fragment screen's model: a BaseModel over the injected repository manager with
 * no members of its own.
 */
package com.dralania.mokeng.module.web.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel

import javax.inject.Inject

@ActivityScope
class WebFragmentModel @Inject constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), WebFragmentContract.Model
