/*
 * Shows a list of PopularSelectionItem values delivered with the route under KEY_LIST, titled from
 * KEY_NAME, and sends taps on items to product pages. initView supplies the layout, then initData
 * ends the activity at once when the list is null or empty, and otherwise binds the adapter, the
 * click handlers and the header. Item clicks and child clicks share one branch: items of type 4 go
 * through PageUtils.jumpRouter, and every other item opens a product route with the screen's type
 * plus 6 and sends a click record on the IO scheduler without waiting for it. The enter transition
 * is held back until the list is about to draw.
 */
package com.dralania.mokeng.module.main

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.newversion.PopularSelectionItem
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.main.adapter.PopularSelectionAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

@Route(path = "/PAGE/popular/selection")
class PopularSelectionActivity : MySupportActivity<IPresenter>() {
  @JvmField
  @Autowired(name = "KEY_LIST")
  var mList: MutableList<PopularSelectionItem>? = null
  @JvmField
  @Autowired(name = "KEY_NAME")
  var mName: String? = null
  /**
   * This is the screen's list type, separate from each item's own type. It is forwarded to product
   * pages as type + 6, so 1 becomes KEY_TYPE 7, and it is sent unchanged in click records.
   */
  @JvmField
  @Autowired(name = "KEY_TYPE")
  var type = 0

  /**
   * The adapter is built lazily on first use inside initData, so it reads mList as it stands then
   * rather than at construction. The empty fallback is never shown, because initData returns
   * before touching the adapter when the list is missing.
   */
  private val mAdapter: PopularSelectionAdapter by lazy { PopularSelectionAdapter(mList ?: ArrayList()) }

  override fun initView(savedInstanceState: Bundle?): Int {
    return R.layout.popular_selection_activity
  }

  override fun initData(savedInstanceState: Bundle?) {
    // With nothing to show, the screen closes before any view is wired, so the adapter is never
    // created.
    if (mList == null || mList!!.isEmpty()) {
      finish()
      return
    }
    findViewById<ImageView>(R.id.header_close).setOnClickListener { onBackPressed() }
    findViewById<TextView>(R.id.header_title).text = mName ?: resources.getString(R.string.app_name)
    // This is paired with the doOnPreDraw call further down, so the transition starts only once
    // the RecyclerView has laid out its rows.
    postponeEnterTransition()
    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
    mAdapter.run {
      bindToRecyclerView(findViewById(R.id.recyclerView))
      // Inside run, this is the clicked item, and the screen's own type must be reached through
      // the qualified this@PopularSelectionActivity.
      setOnItemClickListener { a, _, i ->
        (a.getItem(i) as PopularSelectionItem).run {
          if (this.type == 4) {
            PageUtils.jumpRouter(activity, 28, "")
          } else {
            // Plain navigation with no callback, unlike the child-click route, which passes
            // LoginNavigationCallbackImpl. The record call subscribes with an empty error handler,
            // so a failed request is dropped instead of reaching RxJava's global error handler.
            ARouter.getInstance().build("/PAGE/prssoduct")
                .withString("KEY_ID", this.id)
                .withInt("KEY_TYPE", this@PopularSelectionActivity.type + 6)
                .navigation()
            // 上报商品点击
            repositoryManager.obtainRetrofitService(CommonService::class.java)
                .actionRecord(mutableMapOf(
                    "event" to "shop_pop_product_click",
                    "type" to this@PopularSelectionActivity.type,
                    "extra" to this.id))
                .subscribeOn(Schedulers.io())
                .subscribe({}, {})
          }
        }
      }

      // This mirrors the item click but opens the operate route. It passes the login callback and
      // adds KEY_POSITION and the item's avatar as KEY_URL.
      setOnItemChildClickListener { a, _, i ->
        (a.getItem(i) as PopularSelectionItem).run {
          if (this.type == 4) {
            PageUtils.jumpRouter(activity, 28, "")
          } else {
            ARouter.getInstance().build("/PAGE/prssoduct/operate")
                .withString("KEY_ID", this.id)
                .withInt("KEY_TYPE", this@PopularSelectionActivity.type + 6)
                .withInt("KEY_POSITION", when (this.state) {
                  // Item state maps to KEY_POSITION: 0 and 3 give 0, 1 gives 1, 4 gives 4, 5 gives
                  // 3, and any other state, such as 2, gives 2.
                  0 -> 0
                  1 -> 1
                  3 -> 0
                  4 -> 4
                  5 -> 3
                  else -> 2
                })
                .withString("KEY_URL", this.avatar)
                .navigation(activity, LoginNavigationCallbackImpl())

            // 上报商品点击
            repositoryManager.obtainRetrofitService(CommonService::class.java)
                .actionRecord(mutableMapOf(
                    "event" to "shop_pop_product_click",
                    "type" to this@PopularSelectionActivity.type,
                    "extra" to this.id))
                .subscribeOn(Schedulers.io())
                .subscribe({}, {})
          }
        }
      }
    }
    findViewById<RecyclerView>(R.id.recyclerView).doOnPreDraw { startPostponedEnterTransition() }
    findViewById<SmartRefreshLayout>(R.id.swipeRefresh).run {
      // The list is fixed by what the route delivered, so pull-to-refresh and load-more are both
      // switched off.
      setEnableRefresh(false)
      setEnableLoadMore(false)
    }
  }
}
