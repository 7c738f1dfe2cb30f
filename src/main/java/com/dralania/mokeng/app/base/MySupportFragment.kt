/*
 * Base of every fragment here. onAttach keeps the context that onCreate uses to inject the
 * presenter, and that the lazy repository, error-handler and cache properties read. The view is
 * bound in onCreateView and unbound in onDestroyView, while the EventBus registration and the
 * presenter last from onCreate to onDestroy, so they survive a rebuilt view.
 */
package com.dralania.mokeng.app.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import butterknife.Unbinder
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.di.component.AppComponent
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.integration.cache.Cache
import com.jess.arms.integration.lifecycle.FragmentLifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import org.simple.eventbus.EventBus
import javax.inject.Inject

/**
 * The app's fragments: the view comes from initView, initData runs once it exists, and
 * lazyLoadData runs the first time the fragment is resumed (shown).
 */
abstract class MySupportFragment<P : IPresenter?> : Fragment(), FragmentLifecycleable {
    private val mLifecycleSubject = BehaviorSubject.create<FragmentEvent>()
    private var mUnbinder: Unbinder? = null
    /**
     * Never reset, so lazyLoadData runs once per fragment instance, even when the fragment is
     * resumed again or its view is rebuilt.
     */
    private var lazyLoaded = false

    /** True once lazyLoadData has been started, i.e. the fragment has been resumed once. */
    val isDataLoaded: Boolean get() = lazyLoaded

    @Inject
    @JvmField
    var mPresenter: P? = null
    /**
     * Set in onAttach; reading it, or any lazy property below, before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    /**
     * Resolved on first access and then kept, so the component comes from the first context that
     * was read.
     */
    val repositoryManager: IRepositoryManager by lazy { ArmsUtils.obtainAppComponentFromContext(mContext).repositoryManager() }
    val errorHandler: RxErrorHandler by lazy { ArmsUtils.obtainAppComponentFromContext(mContext).rxErrorHandler() }
    val cache: Cache<String, Any> by lazy { ArmsUtils.obtainAppComponentFromContext(mContext).extras() }

    override fun provideLifecycleSubject(): Subject<FragmentEvent> = mLifecycleSubject

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ARouter's injectors read the fragment's arguments; a fragment made without any keeps its defaults
        if (arguments != null) ARouter.getInstance().inject(this)
        // Injected here in onCreate, before initView and initData run.
        setupFragmentComponent(ArmsUtils.obtainAppComponentFromContext(mContext))
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = initView(inflater, container, savedInstanceState)
        // A null view leaves mUnbinder null, so onDestroyView skips the unbind.
        if (view != null) mUnbinder = ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs each time the view is created, for example when the fragment returns from the back
        // stack, unlike lazyLoadData.
        initData(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (!lazyLoaded) {
            lazyLoaded = true
            lazyLoadData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mUnbinder?.unbind()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The presenter outlives view rebuilds and is released only together with the fragment.
        mPresenter?.onDestroy()
        mPresenter = null
    }

    open fun setupFragmentComponent(appComponent: AppComponent) {}

    abstract fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    abstract fun initData(savedInstanceState: Bundle?)

    /** Hands the fragment the data its host loaded. */
    open fun setData(data: Any?) {}

    protected open fun lazyLoadData() {}
}
