/*
 * Lists the replies for one product on a routed page and opens the page for writing a new one. The
 * Dagger component injects the presenter first. initData then validates the routed ids and links
 * the adapter, click and refresh callbacks to the presenter before asking it to load replies. The
 * adapter shares the presenter's mList, so hideLoading refreshes the list through
 * notifyDataSetChanged.
 */
package com.dralania.mokeng.module.reply

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.OnClick
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.di.component.AppComponent
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.reply.adapter.ReplyAdapter
import com.dralania.mokeng.module.reply.di.DaggerReplyListComponent
import com.dralania.mokeng.module.reply.di.ReplyListContract
import com.dralania.mokeng.module.reply.di.ReplyListPresenter
import kotlinx.android.synthetic.main.reply_activity.*

@Route(path = "/PAGE/product/reply")
class ReplyListActivity : MySupportActivity<ReplyListPresenter>(), ReplyListContract.View {
    // This is required: initData closes the page if it is empty.
    @JvmField
    @Autowired(name = "KEY_ID")
    var productId: String? = null

    @JvmField
    @Autowired(name = "KEY_NAME")
    var productName: String? = null

    // When set, this id is used to load replies in place of productId and is also sent to the
    // new-reply page.
    @JvmField
    @Autowired(name = "KEY_URL")
    var protoId: String? = null

    // Defaults to 0 when the route gives no value; it goes to the presenter and to the new-reply
    // page.
    @JvmField
    @Autowired(name = "KEY_TYPE")
    var type = 0

    // Read once when the activity is built and returned by getMyFragmentManager.
    private val myFragmentManager: FragmentManager
    // Lazy because mPresenter exists only after injection, and the !! throws if the adapter is
    // touched before that.
    private val mAdapter by lazy { ReplyAdapter(mPresenter!!.mList) }

    init {
        myFragmentManager = supportFragmentManager
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        // Must run before initData, since the adapter, listeners and list loading all dereference
        // mPresenter.
        DaggerReplyListComponent
            .builder()
            .view(this)
            .appComponent(appComponent)
            .build()
            .inject(this)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.reply_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Only productId is checked, so a route that has only protoId still shows the error and
        // closes.
        if (TextUtils.isEmpty(productId)) {
            showMessage(getString(R.string.params_error))
            finish()
            return
        }
        header_title.text = if (TextUtils.isEmpty(productName)) getString(R.string.evaluation) else productName
        //初始化recycler
        reply_recycler.layoutManager =
            LinearLayoutManager(activity)
        reply_recycler.adapter = mAdapter
        mAdapter.onItemClickListener = mPresenter
        mAdapter.onItemChildClickListener = mPresenter
        //init refresh layout
        swipeRefresh.setOnRefreshLoadMoreListener(mPresenter)
        // The type is set before the first load so the request can use it.
        mPresenter?.setType(type)
        // The !! cannot fail here because the check above already returned on an empty productId.
        mPresenter?.getReplyList(protoId ?: productId!!)
    }

    @OnClick(R.id.header_left, R.id.reply_new)
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> finish()
            R.id.reply_new -> {
                // The login callback runs with the navigation, so this page can be left for a
                // login step.
                ARouter.getInstance()
                    .build("/PAGE/product/reply/new1")
                    .withString("KEY_ID", productId)
                    .withString("KEY_URL", protoId)
                    .withInt("KEY_TYPE", type)
                    .navigation(
                        activity,
                        LoginNavigationCallbackImpl()
                    )
            }
        }
    }

    override fun showMessage(message: String) = showToast(this, message)

    // Stops the refresh or load-more on swipeRefresh if it exists, then rebinds all rows from the
    // shared list, even when swipeRefresh is null.
    override fun hideLoading(complete: Boolean) {
        swipeRefresh?.also { hideLoading(it, complete) }
        mAdapter.notifyDataSetChanged()
    }

    override fun getMyFragmentManager() = myFragmentManager
}
