/*
 * Shows a paged list of property records loaded from CommonService.propertyList and reloads it
 * from the first page on every resume, pull-to-refresh and successful activation. The lazy page
 * object drives the requests, and its callbacks fill the shared mList that the adapter displays.
 * Tapping the scan button checks both permissions, then opens CaptureActivity with request code
 * 111. onActivityResult sends the scanned string to propertyActivation. Tapping an item whose
 * state is not 0 routes to a detail page.
 */
package com.dralania.mokeng.module.property

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.PropertyInfo
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.property.adapter.PropertyAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.property_activity_goods.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import pub.devrel.easypermissions.EasyPermissions
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

@Route(path = Constants.PageRouter.Property_Goods)
class GoodsActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemClickListener, OnRefreshLoadMoreListener,
    EasyPermissions.PermissionCallbacks {
    /**
     * The scanner opens only when both of these are held; both the click handler and
     * onPermissionsGranted check the whole set.
     */
    private val mPerms = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    /**
     * The adapter is built on this same list instance, so changes made here followed by
     * notifyDataSetChanged are what the RecyclerView shows.
     */
    private val mList: MutableList<PropertyInfo> by lazy { mutableListOf<PropertyInfo>() }

    private val mAdapter: PropertyAdapter by lazy {
        PropertyAdapter(mList)
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_left.setOnClickListener { finish() }

        // If either permission is missing, a request with code 1 is made and the outcome arrives
        // through onPermissionsGranted or onPermissionsDenied.
        activation_zxing.setOnClickListener {
            if (EasyPermissions.hasPermissions(activity, *mPerms)) {
                val intent = Intent(activity, CaptureActivity::class.java)
                // 111 must match the request code checked in onActivityResult, or the scan result
                // is ignored.
                startActivityForResult(intent, 111)
                return@setOnClickListener
            }
            EasyPermissions.requestPermissions(this@GoodsActivity, "需要申请拍照、文件读写权限", 1, *mPerms)
        }

        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        // The empty view shows whenever mList holds no records, including after a failed first
        // load.
        mAdapter.setEmptyView(EmptyView(activity!!).apply {
            setImage(R.mipmap.ic_default_order_form)
        })
        mAdapter.onItemClickListener = this
        swipeRefresh.setOnRefreshLoadMoreListener(this)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.property_activity_goods
    }

    /**
     * loadPage(true) or loadPage(false) ends up in load with a page number and limit; isFirstPage
     * and pageSize used in the callbacks belong to this Page1 instance.
     */
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, limit: Int) {
                val params = hashMapOf<String, Any>().apply {
                    put("pageNumber", pageNumber)
                    put("pageSize", limit)
                }
                repositoryManager.obtainRetrofitService(CommonService::class.java).propertyList(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        // map runs after observeOn, so this header write happens on the main
                        // thread; the header shows the server total, and only the records list
                        // continues downstream.
                        findViewById<TextView>(R.id.header_corner).text = it.result.total
                        return@map it.result.records
                    }
                    .compose(RxLifecycleUtils.bindToLifecycle<MutableList<PropertyInfo>>(this@GoodsActivity))
                    .subscribe(object : ErrorHandleSubscriber<MutableList<PropertyInfo>>(errorHandler) {
                        // A failure reports an unsuccessful load and stops the refresh indicator
                        // before the inherited error handling runs.
                        override fun onError(t: Throwable) {
                            page.finishLoad(false)
                            swipeRefresh?.hideLoading(false)
                            super.onError(t)
                        }

                        // finishLoad is also called from onNext, so a successful request calls it
                        // twice: first with a flag, then with no argument.
                        override fun onComplete() {
                            super.onComplete()
                            page.finishLoad()
                        }

                        override fun onNext(t: MutableList<PropertyInfo>) {
                            // A first-page load replaces the list, and later pages append to it.
                            if (isFirstPage) mList.clear()
                            mList.addAll(t)
                            mAdapter.notifyDataSetChanged()
                            // A short page marks the end of the data; for example, with pageSize
                            // 10 and 4 records returned, true is passed.
                            swipeRefresh?.hideLoading(pageSize > t.size)
                            page.finishLoad(t.isNotEmpty())
                        }
                    })
            }
        }
    }

    /**
     * With rows already shown, the page size is set to their count, so the first-page reload
     * fetches all of them in one request. For example, after scrolling to 25 rows, one request of
     * 25 is made.
     */
    override fun onResume() {
        super.onResume()
        if (mList.size>0){
            page.setPageSize(mList.size)
        }
        page.loadPage(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan with no data Intent does nothing.
        if (requestCode == 111 && data != null) {
            val bundle = data?.extras ?: return
            // result_type 2 is treated as a failed decode.
            if (bundle.getInt("result_type") == 2) {// 解析错误
                showToast(R.string.failed_to_parse_QR_code)
                return
            }

            // A missing result string is silently ignored.
            val result = bundle.getString("result_string") ?: return
            val params = hashMapOf<String, Any>().apply {
                put("vipCode", result)
            }
            repositoryManager.obtainRetrofitService(CommonService::class.java).propertyActivation(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { return@map true }
                .compose(RxLifecycleUtils.bindToLifecycle<Boolean>(this))
                .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                    override fun onNext(t: Boolean) {
                        super.onNext(t)
                        // Reloads from the first page so the activated item appears.
                        page.loadPage(true)
                    }
                })
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A null or non-PropertyInfo item only shows an error toast.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is PropertyInfo) {
            showToast(R.string.date_error)
            return
        }
        val bean = adapter.getItem(position) as PropertyInfo
        // Items with state 0 do not respond to taps.
        if (bean.state == 0) return
        ARouter.getInstance().build("/PAGE/property/goods/detail")
            .withObject("KEY_OBJECT", bean)
            .navigation(activity, LoginNavigationCallbackImpl())
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to EasyPermissions, which dispatches it to the granted and denied
        // callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // This callback can run when only some of the permissions were granted, so all of them are
        // checked again before the scanner opens.
        if (EasyPermissions.hasPermissions(activity, *mPerms)) {
            startActivityForResult(Intent(activity, CaptureActivity::class.java), 111)
            return
        }
        showToast("尚未赋予对应权限")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // On denial, confirming the dialog opens the system app-details settings screen for the
        // package named in the Uri below.
        MessageDialog.Builder(activity).setTitle("权限提示").setMessage("该功能需要文件读写权限，点击确认后在权限管理处，开启相应权限")
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    val intent = Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = Uri.fromParts("package", "com.zalrevel.oqwj", null)
                    }
                    startActivity(intent)
                }
            }).show()
    }

}
