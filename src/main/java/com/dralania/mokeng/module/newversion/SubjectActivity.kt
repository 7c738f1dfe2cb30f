/*
 * Shows one topic screen: a header image and title, a list of the topic's items, and a two-column
 * grid of other topics loaded page by page. Startup runs in a fixed order: initData checks the
 * injected Subject, then request() fetches the topic detail, and only its success handler loads
 * the first grid page. Pull-to-refresh and load-more feed the same paging object, whose load()
 * fills mHistoryList. Tapping a grid cell opens this same screen for that topic. A posted
 * SubjectProto event opens a photo browser over that item's banner pictures.
 */
package com.dralania.mokeng.module.newversion

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.ShareInfo
import com.dralania.mokeng.app.data.entity.newversion.Subject
import com.dralania.mokeng.app.data.entity.newversion.SubjectProto
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.RoundCorner
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.home.ShareDialog
import com.dralania.mokeng.module.newversion.adapter.SubjectHistoryAdapter
import com.dralania.mokeng.module.newversion.adapter.SubjectProtoAdapter
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.subject_activity_home.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber

/**
 * @description 专题
 */
@Route(path = "/PAGE/subject/home")
class SubjectActivity : MySupportActivity<IPresenter>(), OnRefreshLoadMoreListener, BaseQuickAdapter.OnItemClickListener  {

    /**
     * Each adapter wraps the list instance declared just above it, so clearing or adding to the
     * list and then calling notifyDataSetChanged is how the screen refreshes.
     */
    private val mList: MutableList<SubjectProto> by lazy { mutableListOf<SubjectProto>() }
    private val mAdapter: SubjectProtoAdapter by lazy { SubjectProtoAdapter(mList) }

    private val mHistoryList: MutableList<Subject> by lazy { mutableListOf<Subject>() }
    private val mHistoryAdapter: SubjectHistoryAdapter by lazy { SubjectHistoryAdapter(mHistoryList) }

    /**
     * Paging source for the history grid; each load call asks the service for the given page
     * number and size with a fixed type of 0.
     */
    private val page: IPage by lazy {
        object : Page1() {
            @SuppressLint("CheckResult")
            override fun load(pageNumber: Int, size: Int) {
                val service = repositoryManager.obtainRetrofitService(ProductService::class.java)
                val params = mutableMapOf<String, Any>().apply {
                    put("type", 0)
                    put("pageNumber", pageNumber)
                    put("pageSize", size)
                }
                service.subjectList(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this@SubjectActivity))
                        .subscribe(object : ErrorHandleSubscriber<List<Subject>>(errorHandler) {
                            override fun onNext(subjectList: List<Subject>) {
                                // A first-page result replaces the grid contents, while later
                                // pages are appended to what is already shown.
                                if (isFirstPage) mHistoryList.clear()
                                mHistoryList.addAll(subjectList)
                                mHistoryAdapter.notifyDataSetChanged()
                                // Passes true when the page came back short, for example 7 items
                                // against a page size of 10.
                                swipeRefresh?.hideLoading(subjectList.size < pageSize)
                                page.finishLoad(!subjectList.isNullOrEmpty())

                                // The whole history section stays hidden while the grid has no
                                // items, including after a first page that returns empty.
                                subject_history_layout.visibility = if (mHistoryList.size > 0) View.VISIBLE else View.GONE
                            }

                            // Reports the failed load to the page and the refresh layout before
                            // the default error handling runs.
                            override fun onError(t: Throwable) {
                                page.finishLoad(false)
                                swipeRefresh?.hideLoading(false)
                                super.onError(t)
                            }

                            // This runs after onNext for a successful page, so finishLoad is called
                            // a second time.
                            override fun onComplete() {
                                super.onComplete()
                                page.finishLoad()
                            }
                        })
            }
        }
    }

    /**
     * Filled from the "KEY_OBJECT" extra, the same key onItemClick uses when it opens another
     * topic; request() later replaces it with the server copy.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var subjectInfo: Subject

    /**
     * Returns the layout id to the base activity instead of inflating a view here.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.subject_activity_home
    }

    /**
     * Sets light status-bar icons and a status-bar placeholder view so the header image can run
     * under the status bar.
     */
    override fun initImmersionBar() {
        //设置共同沉浸式样式
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .fitsLayoutOverlapEnable(true)
            .statusBarView(com.zalrevel.oqwj.R.id.view)
            .navigationBarColor(R.color.common_window_background_color)
            .init()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Reading an unset lateinit property throws, so without an injected topic the screen
        // closes before any view touches it.
        if (!this::subjectInfo.isInitialized) {
            finish()
            return
        }
        // Holds the enter transition until the header image settles; both Glide listener branches
        // release it, so a failed load never leaves the transition stuck.
        supportPostponeEnterTransition()
        subject_top_back.setOnClickListener { finish() }
        subject_top_share.setOnClickListener {
            // A missing saved user means nobody is logged in, so the login flow starts instead of
            // the share dialog.
            val user = DataHelper.getDeviceData(activity, "SP_UserInfo") as UserInfo?
            if (null == user) {
                LoginNavigationCallbackImpl.login()
                return@setOnClickListener
            }
            // The invite code falls back to an empty string when the user has none.
            val shareInfo = ShareInfo(
                subjectInfo.id,
                "https://share.example/skip.html?choicenessId=${subjectInfo.id}",
                subjectInfo.name,
                "Dynamic",
                "", mutableListOf(subjectInfo.imgUrl),
                "/pages/indexmore/subjectInfo?id=${subjectInfo.id}&incode=${user.inviteCode ?: ""}"
            )
            ShareDialog.newInstance(shareInfo).show(supportFragmentManager, "Share")
        }
        GlideArms.with(activity)
            .load(subjectInfo.imgUrl)
            .override(dp2px(375), dp2px(240))
            .apply(
                RequestOptions()
                .transform(
                    CenterCrop(),
                    RoundCorner(this, 0f, 0f, 32f, 32f)
                )
            )
            .addListener(object : RequestListener<Drawable> {
                // Returning false lets Glide go on with its normal failure handling after the
                // transition is released.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    supportStartPostponedEnterTransition()
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide still put the drawable into the target view.
                    supportStartPostponedEnterTransition()
                    return false
                }
            })
            .onlyRetrieveFromCache(true)
            .into(subject_top_image)
        // The cover drawable gets the same crop and bottom rounded corners, so it lines up exactly
        // with the header image.
        GlideArms.with(activity)
            .load(R.drawable.shape_000000)
            .apply(
                RequestOptions()
                .transform(
                    CenterCrop(),
                    RoundCorner(this, 0f, 0f, 32f, 32f)
                )
            )
            .into(subject_top_image_cover)
        subject_top_title.text = subjectInfo.name
        subject_proto_recycler.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(subject_proto_recycler)
        subject_history_recycler.layoutManager = GridLayoutManager(activity, 2)
        mHistoryAdapter.bindToRecyclerView(subject_history_recycler)
        mHistoryAdapter.onItemClickListener = this
        swipeRefresh.setOnRefreshLoadMoreListener(this)
        // Must run last, after the adapters and refresh listener are attached, because its success
        // handler starts the first page load.
        request()
    }

    @SuppressLint("CheckResult")
    private fun request() {
        val service = repositoryManager.obtainRetrofitService(ProductService::class.java)
        service.subjectInfo(subjectInfo.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ProgressSubscriber<Subject>(activity, errorHandler) {
                override fun onNext(subject: Subject) {
                    super.onNext(subject)
                    // Later share clicks read the fields returned by the server rather than the
                    // ones passed in.
                    subjectInfo = subject
                    mList.clear()
                    mList.addAll(subject.subProList)
                    mAdapter.notifyDataSetChanged()
                    // The grid's first page is requested only after the detail has loaded, so a
                    // failed detail request leaves the grid empty.
                    page.loadPage(true)
                }
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A refresh reloads the first page, which clears the grid before the new items are added.
        page.loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // A load-more request fetches the next page, which is appended to the grid.
        page.loadPage(false)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        // Shows an error toast and returns when the tapped position has no item or the item is not
        // a Subject.
        if (null == adapter.getItem(position) || adapter.getItem(position) !is Subject) {
            showToast(R.string.date_error)
            return
        }
        // Opens a new instance of this same route, which is injected with the tapped topic.
        ARouter.getInstance()
                .build("/PAGE/subject/home")
                .withObject("KEY_OBJECT", adapter.getItem(position) as Subject)
                .navigation()
    }

    /**
     * Receives SubjectProto objects posted on the event bus; only an item in mList with the same
     * relationProtoIds is handled, and only the first such item.
     */
    @Subscriber
    fun showImage(proto: SubjectProto) {
        for (findProto in mList) {
            if (findProto.relationProtoIds == proto.relationProtoIds) {
                // Both the tapped image and the banner list must be present; otherwise nothing
                // opens.
                if (proto.clickImage.isNullOrEmpty() || proto.bannerPic.isNullOrEmpty()) return
                // This is a substring test on the comma-joined banner string, so the photo browser
                // opens only when the tapped URL appears somewhere in it.
                if (proto.bannerPic!!.contains(proto.clickImage!!)) {
                    val piclist = proto.bannerPic!!.split(",").toMutableList()
                    val images = mutableListOf<LocalMedia>()
                    var index = 0
                    // Example: bannerPic "a.jpg,b.GIF" with clickImage "b.GIF" gives two items,
                    // index 1, and the second item is marked as a gif because the suffix check
                    // ignores case.
                    piclist.forEachIndexed { i, url ->
                        images.add(LocalMedia().apply {
                            path = url
                            if (url.endsWith("gif", true)) {
                                mimeType = "image/gif"
                            }
                        })
                        // Only an exact match of a split piece moves the index; if none matches,
                        // the browser opens at the first picture.
                        if (url == proto.clickImage) index = i
                    }
                    PhotoBrowserActivity.start(activity,images, index)
                }
                // Stops after the first matching item, whether or not the browser was opened.
                return
            }
        }
    }
}
