/*
 * Shows the signed-in user's profile panel and routes its buttons to other screens. initData draws
 * the UI from the user held in the memory cache, and every onResume fetches a fresh copy from the
 * server. The fetched user is stored in mUserInfo, its token is saved and the UI is redrawn. Login
 * events from the event bus also set or clear mUserInfo before a redraw. updateUi reads only
 * mUserInfo, so every path assigns that field before calling it.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.OnClick
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.app.utils.DoubleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.LoginEvent
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.saveToken
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.lucky.GiftDialog
import com.dralania.mokeng.widget.FontTextView
import com.dralania.mokeng.widget.avatarview.CropCircleTransformation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber

/**
 * 我的首页
 */
class MineHomeFragment : MySupportFragment<IPresenter>() {

    /**
     * Current user, or null when logged out; the field that updateUi renders and onClick checks
     * before routing.
     */
    var mUserInfo: UserInfo? = null

    private val release by lazy {
        DataHelper.getIntergerSF(activity, "SP_Examine_Switch") != 1
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?,
                          savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mine_fragment, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Synchronous first paint from the in-memory cache; onResume follows with a network
        // refresh.
        mUserInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
        updateUi()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so balances and avatar are refetched each time the
        // fragment becomes visible.
        updateUserInfo()
    }

    @OnClick(R.id.daifukuan, R.id.daishouhuo, R.id.lipinma, R.id.yiwancheng, R.id.daifahuo,
            R.id.shezhi, R.id.mine_bug, R.id.mine_information, R.id.dizhiguanli, R.id.shoucang,
            R.id.zengsongjilu,
            R.id.mine_diamond,
            R.id.mine_money, R.id.kabao, R.id.kaihejilu, R.id.setting_customer_service)
    fun onClick(view: View) {
        // A second click within 1500 ms of the previous one is dropped before any lookup or
        // navigation.
        if (DoubleUtils.isFastDoubleClick(1500)) return //防快速点击
        //刷新一下
        if (mUserInfo == null) {
            // Falls back to the memory cache so a user stored there after initData still counts as
            // logged in.
            mUserInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
        }
        // Settings stays reachable without a user; every other id takes this branch while logged
        // out.
        if (mUserInfo == null && view.id != R.id.shezhi) {
            // record where the login was triggered from
            repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .actionRecord(
                            mapOf(
                                    "event" to "login_source_event",
                                    "extra" to when (view.id) {
                                        // mine_information reports 4 as the extra, and every other
                                        // id reports 10.
                                        R.id.mine_information -> 4
                                        else -> 10
                                    }
                            )
                    )
                    .subscribeOn(Schedulers.io())
                    .subscribe()

            LoginNavigationCallbackImpl.login()
            // Returns without routing; the tapped action is not replayed here after login.
            return
        } else {
            when (view.id) {
                // These order buttons share one route and differ only by KEY_POSITION: daifukuan
                // 1, daifahuo 2, daishouhuo 3, yiwancheng 4.
                R.id.daifukuan -> ARouter.getInstance()
                        .build("/PAGE/buy/home")
                        .withBoolean("KEY_BOOLEAN", false)
                        .withInt("KEY_POSITION", 1)
                        .navigation(activity, LoginNavigationCallbackImpl())

                R.id.daishouhuo -> ARouter.getInstance()
                        .build("/PAGE/buy/home")
                        .withBoolean("KEY_BOOLEAN", false)
                        .withInt("KEY_POSITION", 3)
                        .navigation(activity, LoginNavigationCallbackImpl())

                R.id.yiwancheng -> ARouter.getInstance()
                        .build("/PAGE/buy/home")
                        .withBoolean("KEY_BOOLEAN", false)
                        .withInt("KEY_POSITION", 4)
                        .navigation(activity, LoginNavigationCallbackImpl())

                // Same route with no KEY_POSITION, so the target screen uses its own default
                // position.
                R.id.mine_bug -> ARouter.getInstance()
                        .build("/PAGE/buy/home")
                        .withBoolean("KEY_BOOLEAN", false)
                        .navigation(activity, LoginNavigationCallbackImpl())

                R.id.daifahuo -> ARouter.getInstance()
                        .build("/PAGE/buy/home")
                        .withBoolean("KEY_BOOLEAN", false)
                        .withInt("KEY_POSITION", 2)
                        .navigation(activity, LoginNavigationCallbackImpl())

                R.id.lipinma -> {
                    // Shown on the child fragment manager with the class's simple name as the tag.
                    GiftDialog.newInstance().show(childFragmentManager, GiftDialog::class.simpleName)
                }
                R.id.shezhi -> {
                    // The only navigation without LoginNavigationCallbackImpl, matching its
                    // exemption from the login check above.
                    ARouter.getInstance().build("/PAGE/mine/setting").navigation()
                }
                R.id.mine_diamond -> {
                    ARouter.getInstance().build("/PAGE/mine/diamond").navigation(activity, LoginNavigationCallbackImpl())
                }
                R.id.mine_money -> {
                    ARouter.getInstance().build("/PAGE/base/recharge").navigation(activity, LoginNavigationCallbackImpl())
                }
                R.id.mine_information -> {
                    ARouter.getInstance().build("/PAGE/mine/edit").navigation(activity, LoginNavigationCallbackImpl())
                }
                R.id.dizhiguanli -> {
                    ARouter.getInstance().build("/PAGE/mine/address").navigation(activity, LoginNavigationCallbackImpl())
                }
                R.id.shoucang -> {
                    ARouter.getInstance().build("/PAGE/mine/want").navigation(activity, LoginNavigationCallbackImpl())
                }
                R.id.zengsongjilu -> ARouter.getInstance().build("/PAGE/mine/gift").navigation(activity, LoginNavigationCallbackImpl())
                R.id.kabao -> ARouter.getInstance().build("/PAGE/mine/card").navigation(activity, LoginNavigationCallbackImpl())
                R.id.kaihejilu -> {
                    val luckyRecord = ARouter.getInstance().build("/PAGE/mine/lucky/record")
                    // The !! holds here because this id is not shezhi, and the earlier check
                    // returns whenever mUserInfo is null for such ids.
                    luckyRecord.withString("KEY_ID", mUserInfo!!.id).navigation(activity, LoginNavigationCallbackImpl())
                }
                R.id.setting_customer_service -> {
                    // Runs only while the fragment is attached to an activity.
                    activity?.let { WeiXinHelper.customerService(it) }
                }
            }
        }
    }

    private fun updateUserInfo() {
        // Looks for the user id in the memory cache first, then in device storage, and makes no
        // request if neither has it.
        var userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
        if (userInfo == null) {
            userInfo = DataHelper.getDeviceData(activity, "SP_UserInfo") as UserInfo?
        }
        if (userInfo != null) {
            // Passes the same id as both arguments, then unwraps the result field of the response
            // before it reaches the subscriber.
            repositoryManager.obtainRetrofitService(UserService::class.java)
                    .getUserInfo(userInfo.id, userInfo.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(CommonResponse<UserInfo>::result)
                    .compose(RxLifecycleUtils.bindToLifecycle(this))
                    .subscribe(object : ErrorHandleSubscriber<UserInfo>(errorHandler) {
                        override fun onNext(t: UserInfo) {
                            // Assigned before updateUi because updateUi reads only this field.
                            mUserInfo = t
                            activity?.let { saveToken(it, t) }
                            updateUi()
                        }

                        // Failures only print the stack trace and leave mUserInfo and the
                        // displayed values as they were.
                        override fun onError(t: Throwable) {
                            t.printStackTrace()
                        }
                    })
        }
    }

    @Subscriber(tag = "TAG_Login")
    fun loginEvent(event: LoginEvent) {
        // A failed login event clears the user, which puts the screen into its logged-out state.
        mUserInfo = if (event.isSuccess) event.userInfo else null
        updateUi()
    }

    fun updateUi() {
        // Copied to a local val so the null check smart-casts; every branch below needs the
        // fragment's view to exist.
        val userInfo = mUserInfo
        if (userInfo == null) {
            requireView().findViewById<LinearLayout>(R.id.mine_logout_layout).visibility = View.VISIBLE

            // Logged-out placeholder: in "0.00" the span runs from index 1 to 4, so ".00" is drawn
            // at 80% size.
            var dot = SpannableString("0.00")
            if (dot.contains(".")) {
                dot.setSpan(RelativeSizeSpan(0.8f), dot.indexOf("."), "0.00".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<FontTextView>(R.id.mine_money_text).text = dot
            requireView().findViewById<FontTextView>(R.id.mine_diamond_text).text = "0"


            GlideArms.with(mContext)
                    .load(R.mipmap.mine_profile_photo_default)
                    .into(requireView().findViewById<ImageView>(R.id.mine_avatar))

            // Clears the nickname and hides the edit control so no previous user's data stays
            // visible.
            requireView().findViewById<TextView>(R.id.mine_nick_name).text = ""

            requireView().findViewById<TextView>(R.id.mine_nick_name_edit).visibility = View.GONE


        } else {
            requireView().findViewById<LinearLayout>(R.id.mine_logout_layout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.mine_nick_name).text = userInfo.nickName
            requireView().findViewById<TextView>(R.id.mine_nick_name_edit).visibility = View.VISIBLE


            // Loads the avatar URL at 50dp with a circular crop; the default picture shows while
            // loading and on error.
            GlideArms.with(mContext)
                    .load(userInfo.avatar)
                    .apply(
                            RequestOptions()
                                    .placeholder(R.mipmap.mine_profile_photo_default)
                                    .error(R.mipmap.mine_profile_photo_default)
                                    .override(50.dp2px())
                                    .transform(CropCircleTransformation(activity)))
                    .into(requireView().findViewById<ImageView>(R.id.mine_avatar))

            // A null money falls back to "0.00". For example, "12.5" gets the span from index 2 to
            // 4, so ".5" is drawn smaller.
            var s = userInfo.money?.toString() ?: "0.00"
            var dot = SpannableString(s)
            // Strings without a decimal point get no span and keep full size.
            if (dot.contains(".")) {
                dot.setSpan(RelativeSizeSpan(0.8f), dot.indexOf("."), s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<FontTextView>(R.id.mine_money_text).text = dot

            requireView().findViewById<FontTextView>(R.id.mine_diamond_text).text =
                    userInfo.diamond?.toString()?.removeZero() ?: "0"

        }

    }

    companion object {
        /**
         * Plain factory with no arguments; all state is loaded later from the cache and the
         * network.
         */
        fun newInstance(): MineHomeFragment {
            return MineHomeFragment()
        }
    }

}
