package com.dralania.mokeng.module.mine

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.BadgeInfo
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.mine.adapter.BadgeAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.mine_badge_activity.*

@Route(path = "/PAGE/mine/badge")
class MineBadgeActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemClickListener {

    // Plain field with no getter. When true, tapping a badge opens no detail page.
    @JvmField
    var fromOther: Boolean = false

    // A null id is sent to badgeList as an empty string.
    @JvmField
    @Autowired(name = "KEY_ID")
    var targetId: String? = null

    val mList: MutableList<BadgeInfo> by lazy { arrayListOf<BadgeInfo>() }
    val mAdapter by lazy { BadgeAdapter(mList) }

    override fun initData(savedInstanceState: Bundle?) {
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setOnItemClickListener(this)
        // Runs on the io scheduler and delivers on the main thread. It is bound to the activity
        // lifecycle, so onNext does not arrive after teardown.
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .badgeList(targetId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this as Lifecycleable))
                .subscribe(object : ProgressSubscriber<List<BadgeInfo>>(activity, errorHandler) {
                    // Replaces the whole list rather than appending, then checks for unread
                    // badges.
                    override fun onNext(badge: List<BadgeInfo>) {
                        super.onNext(badge)
                        mList.clear()
                        mList.addAll(badge)
                        mAdapter.notifyDataSetChanged()
                        showDialog()
                    }
                })
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.mine_badge_activity

    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsLayoutOverlapEnable(true).statusBarView(com.zalrevel.oqwj.R.id.view)
                .transparentNavigationBar().init()
    }

    fun back(view: View) {
        finish()
    }

    // The position indexes mList directly, because the adapter was built over that same list.
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (fromOther) return
        ARouter.getInstance().build("/PAGE/mine/badge/detail")
                .withInt("KEY_TYPE", mList[position].type)
                .withTransition(R.anim.enteralpha, R.anim.exitalpha)
                .navigation(this)
    }

    // Collects unread badges (isRead == 1). If there are none, no dialog is opened.
    fun showDialog() {
        val showList = arrayListOf<BadgeInfo>()
        for (info in mList) {
            if (info.isRead == 1) showList.add(info)
        }
        if (showList.size > 0) {
            // Posted on the RecyclerView so the dialog opens on the main thread 1000 ms after the
            // list is shown.
            recyclerView.postDelayed({
                ARouter.getInstance()
                        .build("/PAGE/mine/badge/dialog")
                        .withObject("KEY_LIST", showList)
                        .navigation(activity, LoginNavigationCallbackImpl())
            }, 1000)
        }
    }
}
