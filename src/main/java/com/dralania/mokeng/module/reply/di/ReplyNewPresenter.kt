/*
 * Sends a new reply through the model and, on success, broadcasts a ReplyEvent and closes the
 * view. Dagger injects the error handler and the app manager; the subscriber uses them, taking the
 * app manager's current top activity as its context.
 */
package com.dralania.mokeng.module.reply.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.app.event.ReplyEvent
import com.dralania.mokeng.app.utils.ProgressSubscriber
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import org.simple.eventbus.EventBus
import javax.inject.Inject

@ActivityScope
class ReplyNewPresenter @Inject constructor(model: ReplyNewContract.Model, rootView: ReplyNewContract.View)
    : BasePresenter<ReplyNewContract.Model, ReplyNewContract.View>(model, rootView) {

    @Inject
    lateinit var mErrorHandler: RxErrorHandler

    @Inject
    lateinit var mAppManager: AppManager

    fun replyAdd(map: Map<String, Any>) {
        // The request is bound to the view's lifecycle through RxLifecycleUtils. In onNext the
        // event is posted before killMyself, so listeners learn of the new reply as this screen
        // closes.
        mModel.replyAdd(map)
                .compose(RxLifecycleUtils.bindToLifecycle<Boolean>(mRootView)).subscribe(
                        object : ProgressSubscriber<Boolean>(mAppManager.topActivity, mErrorHandler) {
                            override fun onNext(aBoolean: Boolean) {
                                super.onNext(aBoolean)
                                EventBus.getDefault().post(ReplyEvent(""))
                                mRootView.killMyself()
                            }
                        })

    }
}
