/*
 * Shows the user's score screen. Setup fills in the header, sets a three-column grid for the
 * equity list and starts one score request through UserService. The reply arrives on the main
 * thread and fills the equity list and the score views, and it is also kept for the rule button.
 * Clicks either finish the screen, navigate to the detail route with LoginNavigationCallbackImpl
 * as the callback, or open the rule dialog.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import butterknife.OnClick

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.ScoreInfo
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.mine.adapter.EquityAdapter
import com.dralania.mokeng.widget.DescDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.mine_activity_integral.*
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

@Route(path = Constants.PageRouter.Mine_Integral)
class MineIntegralActivity : MySupportActivity<IPresenter>() {

    /**
     * The adapter holds this same list instance, so updates change it in place and then notify the
     * adapter rather than replacing it.
     */
    private val mList by lazy { mutableListOf<ScoreInfo.VipEquityArrEntity>() }
    private val mAdapter by lazy { EquityAdapter(mList) }

    /**
     * Stays null until the first reply is delivered, and the rule click does nothing until then.
     */
    private var mScoreInfo: ScoreInfo? = null

    /**
     * Returns the layout resource id for the base class to inflate, not a view.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.mine_activity_integral
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(R.string.integral)
        header_corner.text = getString(R.string.detail)
        header_corner.setTextColor(resources.getColor(R.color.custom_blue))
        integral_level.spacing = 15f
        integral_equity_list.layoutManager = GridLayoutManager(activity, 3)
        mAdapter.bindToRecyclerView(integral_equity_list)
        // Called after the adapter is bound, so the reply's notifyDataSetChanged reaches an
        // attached list.
        scoreList()
    }

    @OnClick(R.id.header_left, R.id.header_right, R.id.integral_rule, R.id.integral_image)
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> finish()
            R.id.header_right, R.id.integral_image -> ARouter.getInstance().build("/PAGE/mine/integral/detail").navigation(activity, LoginNavigationCallbackImpl())
            R.id.integral_rule -> {
                // Guards against a click that comes before the score reply has arrived.
                val scoreInfo = mScoreInfo ?: return
                // This uses the same emptiness test as the visibility rule in onNext, so the
                // button is normally hidden when this test fails.
                if (!TextUtils.isEmpty(scoreInfo.rule)) {
                    val title = getString(R.string.integral_rule)
                    DescDialog.newInstance(title, scoreInfo.explainImg, true).show(supportFragmentManager, "Dialog_Detail")
                }
            }
        }
    }

    private fun scoreList() {
        // The request runs on the IO scheduler and is delivered on the main thread. The response
        // is unwrapped to its result and bound to this activity's lifecycle so that onNext does
        // not touch views after teardown.
        repositoryManager.obtainRetrofitService(UserService::class.java).userScore()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<ScoreInfo>(activity, errorHandler) {
                    override fun onNext(scoreInfo: ScoreInfo) {
                        super.onNext(scoreInfo)
                        mScoreInfo = scoreInfo
                        mList.clear()
                        mList.addAll(scoreInfo.vipEquityArr)
                        mAdapter.notifyDataSetChanged()
                        // INVISIBLE keeps the tip's space in the layout. With an empty
                        // vipEquityArr the size is 0, so the tip is hidden but not collapsed.
                        integral_equity_tip.visibility = if (mList.size > 0) View.VISIBLE else View.INVISIBLE
                        integral_level.text = scoreInfo.vipName
                        integral_score.text = scoreInfo.score
                        // GONE removes the rule button from the layout entirely when no rule text
                        // is returned.
                        integral_rule.visibility = if (TextUtils.isEmpty(scoreInfo.rule)) View.GONE else View.VISIBLE
                    }
                })
    }
}
