/*
 * Shows a paged list of FocusInfo entries, either followed users or fans depending on type, for
 * targetId or for the current user. Every resume calls page.loadPage(true), and load-more calls
 * loadPage(false). The page object builds the query, calls followList or fansList, and on success
 * fills mData, which mAdapter displays. Tapping a row jumps by role through PageUtils. Tapping a
 * child view sends a follow request and writes the returned state back into the same row.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.FocusInfo
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.module.mine.adapter.MineFocusAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.mine_activity_focus.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import java.util.HashMap
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

@Route(path = Constants.PageRouter.Mine_Focus)
class MineFocusActivity : MySupportActivity<IPresenter>(), OnLoadMoreListener,
    BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Only items that are FocusInfo are handled; isFollow values 0, 1 and 2 send a follow request,
     * and any other value does nothing. Non-FocusInfo items show the date_error toast.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter.getItem(position) != null && adapter.getItem(position) is FocusInfo) {
            val focusInfo = adapter.getItem(position) as FocusInfo
            when (focusInfo.isFollow) {
                0, 1, 2 -> {
                    follow(focusInfo.id, position)
                }
            }
        } else {
            showToast(R.string.date_error)
        }
    }

    /**
     * The request runs on the io scheduler and is delivered on the main thread. It is unwrapped to
     * its Int result and bound to the activity lifecycle, so a late response after destroy is
     * dropped.
     */
    private fun follow(targetId: String, position: Int) {
        repositoryManager.obtainRetrofitService(UserService::class.java).follow(targetId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ProgressSubscriber<Int>(activity, errorHandler) {
                override fun onNext(t: Int) {
                    super.onNext(t)
                    // The server's returned value replaces isFollow on the row at the index
                    // captured when it was tapped. For example, a row with 0 becomes whatever Int
                    // the response carries.
                    mData[position].isFollow = t
                    mAdapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * The role, id and targetId of the tapped entry decide the destination page.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter.getItem(position) != null && adapter.getItem(position) is FocusInfo) {
            val focusInfo = adapter.getItem(position) as FocusInfo
            PageUtils.roleJumpRouter(activity, focusInfo.role, focusInfo.id, focusInfo.targetId)
        } else {
            showToast(R.string.date_error)
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    /**
     * The adapter is built on this same list, so the clearing and appending in load and the follow
     * update appear after notifyDataSetChanged.
     */
    val mData: MutableList<FocusInfo> by lazy { mutableListOf<FocusInfo>() }
    val mAdapter: MineFocusAdapter by lazy { MineFocusAdapter(mData) }
    /**
     * ARouter fills this field from the extra named KEY_ID. In load, a blank string is treated the
     * same as null.
     */
    @JvmField
    /**
     * null：表示查询自己的
     */
    @Autowired(name = "KEY_ID")
    var targetId: String? = null
    /**
     * A null value also falls into the else branch of each when here, so it behaves as the fans
     * list.
     */
    @JvmField
    /**
     * 0 我的关注；其他 我的粉丝
     */
    @Autowired(name = "KEY_TYPE")
    var type: Int? = 0
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.mine_activity_focus
    }

    /**
     * The title follows type. For example, type 1 shows the fans string and type 0 shows the
     * follow string.
     */
    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(
            when (type) {
                0 -> R.string.follow
                else -> R.string.fans
            }
        )
        header_left.setOnClickListener { finish() }

        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.onItemClickListener = this
        mAdapter.setOnItemChildClickListener(this)

        initRefresh()
    }

    /**
     * Pull-to-refresh is turned off, so only load-more and onResume trigger requests.
     */
    private fun initRefresh() {
        swipeRefresh.setOnLoadMoreListener(this)
        /**
         * true可以下拉刷新；false不能下拉刷新。
         */
        swipeRefresh.setEnableRefresh(false)
    }


    /**
     * The list is reloaded each time the screen returns to the foreground, not only on creation.
     */
    override fun onResume() {
        super.onResume()
        page.loadPage(true)
    }

    /**
     * 调用接口加载数据
     */
    val page: IPage by lazy {
        // Page1 supplies the page number, isFirstPage and finishLoad. The page size is set to 20
        // in the apply block below.
        object : com.dralania.mokeng.app.utils.page.Page1() {
            override fun load(page: Int, limit: Int) {
                val params = HashMap<String, Any>()
                params["pageNumber"] = page
                params["pageSize"] = limit
                // The targetId key is added only when targetId is non-blank; otherwise the request
                // carries just paging parameters.
                if (!targetId.isNullOrBlank()) {
                    params["targetId"] = targetId!!
                }

                repositoryManager.obtainRetrofitService(UserService::class.java)
                    .run {
                        return@run when (type) {
                            0 -> followList(params)//我的关注
                            else -> fansList(params)//我的粉丝
                        }
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@MineFocusActivity)) //使用 Rxlifecycle,使 Disposable 和 Activity 一起销毁
                    .subscribe(object : ErrorHandleSubscriber<List<FocusInfo>>(errorHandler) {
                        public override fun onNext(result: List<FocusInfo>) {
                            // Only a first-page load discards old rows; later pages append to
                            // them.
                            if (isFirstPage) mData.clear()//准备装载新数据之前先清空原有的数据
                            mData.addAll(result)
                            mAdapter.notifyDataSetChanged()
                            swipeRefresh?.run {
                                // The flag is true when the page came back short. For example, 12
                                // results with pageSize 20 passes true, while a full 20 passes
                                // false.
                                hideLoading(result.size < pageSize)
                            }
                            // A non-empty result reports success; an empty page reports false.
                            finishLoad(!result.isNullOrEmpty())
                        }

                        public override fun onError(e: Throwable) {
                            // On failure, finishLoad(false) and hideLoading(false) are called
                            // before the error handler sees the error.
                            finishLoad(false)
                            swipeRefresh?.run {
                                hideLoading(false)
                            }
                            super.onError(e)
                        }

                        public override fun onComplete() {
                            super.onComplete()
                            // After a successful onNext has already called finishLoad with a flag,
                            // completion calls finishLoad again without arguments.
                            finishLoad()
                        }
                    })
            }
        }.apply { pageSize = 20 }
    }
}
