/*
 * Base of every screen here. onCreate runs component setup, EventBus registration, layout, the
 * view hook and data setup in a fixed order, and onDestroy undoes them in turn, ending with the
 * presenter's own onDestroy. The lifecycle subject reaches the framework through
 * provideLifecycleSubject.
 */
package com.dralania.mokeng.app.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import butterknife.ButterKnife
import butterknife.Unbinder
import com.jess.arms.di.component.AppComponent
import com.jess.arms.integration.lifecycle.ActivityLifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import org.simple.eventbus.EventBus
import javax.inject.Inject

/**
 * Builds the screen from initView's layout, injects the presenter through setupActivityComponent,
 * binds ButterKnife views and registers the @Subscriber methods, then calls initData.
 */
abstract class BaseActivity<P : IPresenter?> : AppCompatActivity(), ActivityLifecycleable {
    private val mLifecycleSubject = BehaviorSubject.create<ActivityEvent>()
    private var mUnbinder: Unbinder? = null

    @Inject
    @JvmField
    var mPresenter: P? = null

    override fun provideLifecycleSubject(): Subject<ActivityEvent> = mLifecycleSubject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before initView and initData, so mPresenter is already set when either of
        // them uses it.
        setupActivityComponent(ArmsUtils.obtainAppComponentFromContext(this))
        EventBus.getDefault().register(this)
        val layoutResID = initView(savedInstanceState)
        // A subclass that returns 0 sets its own content view. ButterKnife is then not bound and
        // mUnbinder stays null, which the safe call in onDestroy allows for.
        if (layoutResID != 0) {
            setContentView(layoutResID)
            mUnbinder = ButterKnife.bind(this)
        }
        // Called whether or not a layout was set.
        onViewCreated()
        initData(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mUnbinder?.unbind()
        mPresenter?.onDestroy()
        mPresenter = null
    }

    protected open fun onViewCreated() {}

    open fun setupActivityComponent(appComponent: AppComponent) {}

    abstract fun initView(savedInstanceState: Bundle?): Int

    abstract fun initData(savedInstanceState: Bundle?)
}
