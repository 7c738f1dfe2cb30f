/*
 * Shows the user's diamond balance and a list of tree entries, refreshing both on every resume.
 * Two independent requests do this: UserService.getMoney for the balance and
 * ProductService.treeList for the list. The header buttons open the diamond record page and the
 * exchange page through ARouter. Tapping a list row opens that entry through PageUtils.jumpTree,
 * using the id read from mList, which the adapter shares.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.mine.adapter.DiamondFeatureAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.mine_diamond_activity.*
import java.math.BigDecimal

@Route(path = "/PAGE/mine/diamond")
class MineDiamondActivity : MySupportActivity<IPresenter>() {

    /**
     * Same list instance given to DiamondFeatureAdapter. The row click handler reads ids from it
     * by position.
     */
    private val mList by lazy { mutableListOf<LuckInfo>() }
    private val mAdapter by lazy { DiamondFeatureAdapter(mList) }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.mine_diamond_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(R.string.diamond)
        header_left.setOnClickListener {
            finish()
        }

        // Both buttons pass a LoginNavigationCallbackImpl as the ARouter navigation callback for
        // the target page.
        diamond_record.setOnClickListener {
            ARouter.getInstance()
                    .build("/PAGE/mine/diamond/record")
                    .navigation(activity,LoginNavigationCallbackImpl())
        }

        diamond_exchange.setOnClickListener {
            ARouter.getInstance()
                    .build("/PAGE/blindBox/deal/moli/diamond")
                    .withInt("KEY_TYPE",1)
                    .navigation(activity,LoginNavigationCallbackImpl())
        }

        diamond_recycler.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(diamond_recycler)

        // position indexes mList directly. No header is added to the adapter here, so row
        // positions and list positions match.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            PageUtils.jumpTree(activity,mList[position].id)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the record or exchange page fetches the
        // balance and the list again.
        request()
    }


    //钻石
    private fun request() {
        // Neither request waits for the other. Each one updates only its own view.
        repositoryManager
                .obtainRetrofitService(UserService::class.java)
                .getMoney()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<UserInfo>(activity, errorHandler) {
                    override fun onNext(info: UserInfo) {
                        super.onNext(info)
                        // The balance goes through its string form into BigDecimal and back to
                        // text before removeZero is applied.
                        diamond_count.text = BigDecimal(info.diamond.toString()).toString().removeZero()
                    }
                })

        repositoryManager
                .obtainRetrofitService(ProductService::class.java)
                .treeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<List<LuckInfo>>(activity, errorHandler) {
                    override fun onNext(info: List<LuckInfo>) {
                        super.onNext(info)
                        // Old rows are cleared first so that repeated resumes do not stack
                        // duplicates. notifyInserted receives the new item count.
                        mList.clear()
                        mList.addAll(info)
                        mAdapter.notifyInserted(info.size)
                    }
                })

    }



}
