/*
 * Shows the about screen, with a fixed version label and a list of AboutUs entries whose text can
 * be copied to the clipboard. Entries saved under the SP_About key are shown first. A
 * CommonService.aboutUs request then replaces them and saves the new list under the same key.
 * Request errors are swallowed, so the saved entries stay on screen when the fetch fails.
 */
package com.dralania.mokeng.module.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.AboutUs
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.mine.adapter.AboutUsAdapter
import com.dralania.mokeng.widget.FontTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/mine/about")
class MineAboutActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemChildClickListener {

    override fun initView(savedInstanceState: Bundle?) = R.layout.mine_activity_about


    /**
     * Filled from the saved data before the adapter is first touched, so the adapter built at
     * bindToRecyclerView starts with those entries.
     */
    private val list:MutableList<AboutUs> by lazy { mutableListOf<AboutUs>() }

    private val adapter: AboutUsAdapter by lazy { AboutUsAdapter(list) }

    override fun initData(savedInstanceState: Bundle?) {

        findViewById<FontTextView>(R.id.header_title).text =getString(R.string.about_us)
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener {
            finish()
        }

        // The version label is a fixed string, not read from the installed package.
        findViewById<TextView>(R.id.mine_about_version).text = "1.1.3"

        // The saved device data is cast without a check. When nothing is stored or the list is
        // empty, the screen starts empty and waits for the request.
        val userList = DataHelper.getDeviceData(activity, "SP_About") as List<AboutUs>?
        if (userList != null && userList.isNotEmpty())    list.addAll(userList!!)

        findViewById<RecyclerView>(R.id.about_recycler).layoutManager = LinearLayoutManager(activity)
        adapter.bindToRecyclerView(findViewById(R.id.about_recycler))
        // Child-view clicks in a row go to onItemChildClick, which copies that row's text.
        adapter.onItemChildClickListener = this

        repositoryManager.obtainRetrofitService(CommonService::class.java)
        .aboutUs()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { it.result }
        .compose(RxLifecycleUtils.bindToLifecycle(this))
        .subscribe(object : ErrorHandleSubscriber<List<AboutUs>>(errorHandler) {
            override fun onNext(aboutUs: List<AboutUs>) {
                // The response replaces the whole list, so a full notifyDataSetChanged follows,
                // and the new list is saved for the next visit.
                list.clear()
                list.addAll(aboutUs)
                adapter.notifyDataSetChanged()
                DataHelper.saveDeviceData(activity, "SP_About",aboutUs)
            }

            // Left empty and super.onError is not called, so errorHandler never sees the failure
            // and the cached or empty list stays.
            override fun onError(t: Throwable) {

            }
        })

    }

    /**
     * Copies the clicked item's result field as plain text under the label copySomething, then
     * shows a success toast. A position whose item is not an AboutUs does nothing.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        (adapter.getItem(position) as? AboutUs)?.also {
            val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 将文本内容放到系统剪贴板里。
            cm.setPrimaryClip(ClipData.newPlainText("copySomething", it.result))
            showToast(R.string.copy_success)
        }
    }
}
