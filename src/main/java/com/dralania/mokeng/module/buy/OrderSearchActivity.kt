/*
 * Runs an order search screen. Each edit of the search field clears the result list and, after a
 * 300 ms pause, asks `page` for the first page of matching orders. `page.load` builds the request
 * from `keyword`, `sellType` and `business` and fills the shared `mList`, which the buy or sell
 * adapter draws. Pull-to-refresh, load-more and a confirmed delete all reload through the same
 * `page`. Searches sent with the keyboard's search action are saved to preferences as one
 * comma-joined `history` string and shown as tappable chips.
 */
package com.dralania.mokeng.module.buy

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.OrderListInfo
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.InputMethodUtils
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.buy.adapter.BuyListAdapter
import com.dralania.mokeng.module.sell.adapter.SellListAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.search_order_activity.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/order/search")
class OrderSearchActivity: MySupportActivity<IPresenter>(),TextView.OnEditorActionListener,
    TextWatcher, BaseQuickAdapter.OnItemChildClickListener, OnRefreshLoadMoreListener {

    /**
     * The returned layout holds every synthetic view used below, such as search_edit, recyclerView
     * and swipeRefresh.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.search_order_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        search_edit.addTextChangedListener(this)
        search_edit.setOnEditorActionListener(this)


        // A missing preference becomes "", so the later `history!!` calls cannot throw once
        // initData has run.
        history = DataHelper.getStringSF(activity,"SP_History_Order")
        if(history == null) history = ""

        search_history.visibility = if(!TextUtils.isEmpty(history)) View.VISIBLE else View.GONE
        updateHistory()
        search_edit.requestFocus()


        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.emptyView = EmptyView(activity!!).apply {
            setImage(R.mipmap.ic_default_order_form)
            setMsg(getString(R.string.here_is_empty))
        }

        // Taps on child views inside a row, such as detail, seller or delete, go to
        // onItemChildClick.
        mAdapter.setOnItemChildClickListener(this)

        // Pull-down calls onRefresh and scrolling to the end calls onLoadMore, and both go through
        // `page`.
        swipeRefresh.setOnRefreshLoadMoreListener(this)

    }

    @OnClick(R.id.search_cancel,R.id.search_clear)
    fun onClick(view: View){
        when(view.id){
            R.id.search_cancel->{
                finish()
            }
            R.id.search_clear->{
                // The stored key and the in-memory string are cleared together, so the next launch
                // also starts with no chips.
                DataHelper.removeSF(activity,"SP_History_Order")
                history = ""
                search_history.visibility = View.GONE
                updateHistory()
            }
        }
    }

    /**
     * A single lazy instance is posted and removed each time, so removeCallbacks in
     * afterTextChanged can cancel a search that is still waiting.
     */
    private val runnable: Runnable by lazy { Runnable { page.loadPage(true)} }

    /**
     * Chooses orderBusinessList over orderList inside page.load.
     */
    @Autowired(name = "KEY_TYPE")
    @JvmField
    var business = false
    /**
     * Chooses SellListAdapter, roleType 1 and the sell detail routes. mAdapter reads it lazily, so
     * its value when mAdapter is first used in initData decides the adapter type.
     */
    @Autowired(name = "KEY_BOOLEAN")
    @JvmField
    var sellType = false
    /**
     * Rebuilds all chips from scratch and skips empty pieces. For example "a,,b" gives two chips
     * and "" gives none. Setting a chip's text into the field fires afterTextChanged, and that
     * starts the delayed search.
     */
    private fun updateHistory() {
        search_flex.removeAllViews()
        for (s in history!!.split(",")) {
            if(!TextUtils.isEmpty(s)){
                val inflate = ArmsUtils.inflate(activity, R.layout.search_layout_flex_text)
                val textView = inflate.findViewById<TextView>(R.id.search_flex_text)
                textView.text = s
                textView.setOnClickListener { v ->
                    val s1 = (v as TextView).text.toString().trim { it <= ' ' }
                    search_edit.setText(s1)
                    search_edit.setSelection(s1.length)
                    InputMethodUtils.showOrHide(activity, activity)
                }

                search_flex.addView(inflate)
            }

        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    /**
     * Empty text hides the loading animation and the results, and shows history only if some
     * exists. Any change clears the old results at once.
     */
    override fun afterTextChanged(s: Editable) {

        animation_view.visibility = if(TextUtils.isEmpty(s.toString())) View.GONE else View.VISIBLE

        search_result_layout.visibility = if(TextUtils.isEmpty(s.toString())) View.GONE else View.VISIBLE

        search_history.visibility = if(TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(history)) View.VISIBLE else View.GONE

        keyword = search_edit.text.toString()
        mList.clear()
        mAdapter.notifyDataSetChanged()
        // Search only after typing pauses
        search_edit.removeCallbacks(runnable)
        // Debounce trace: typing "a" then "b" within 300 ms removes the post for "a", so only one
        // query runs, with keyword "ab".
        if (keyword.isNotEmpty()) {
            search_edit.postDelayed(runnable, 300)
        }
    }

    /**
     * Handles only the search action and returns true to consume it. It does not start a query
     * itself, because the text watcher already has. The trimmed text is saved unless it is already
     * an entry.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodUtils.showOrHide(activity, activity)
            if(!TextUtils.isEmpty(history)){
                for (s in history!!.split(",")) {
                    // A duplicate returns early, so nothing is saved and the chips are not
                    // rebuilt.
                    if(s == search_edit.text.toString().trim({ it <= ' ' })){
                        return true
                    }
                }
                // Appends with a comma: history "a" plus a search for "b" gives "a,b", which is
                // written back to preferences.
                history+=","+ search_edit.text.toString().trim({ it <= ' ' })
                DataHelper.setStringSF(activity,"SP_History_Order",history)
            }else{
                history = search_edit.text.toString().trim({ it <= ' ' })
                DataHelper.setStringSF(activity,"SP_History_Order",history)
            }
            updateHistory()
            return true
        }
        return false
    }

    /**
     * Comma-joined past searches, mirrored under "SP_History_Order". It is null only before
     * initData.
     */
    private var  history: String? = null


    /**
     * The same list instance is handed to the adapter, so clear or addAll followed by
     * notifyDataSetChanged is enough to redraw.
     */
    val mList: MutableList<OrderListInfo> by lazy {
        mutableListOf<OrderListInfo>()
    }
    /**
     * Both adapters are cast to one type so the rest of the class can treat them the same way.
     */
    val mAdapter: BaseQuickAdapter<OrderListInfo, BaseViewHolder> by lazy {
        if(sellType) SellListAdapter(mList) as BaseQuickAdapter<OrderListInfo, BaseViewHolder> else BuyListAdapter(mList) as BaseQuickAdapter<OrderListInfo, BaseViewHolder>
    }



    /**
     * Holds the raw, untrimmed field text. It is read when load runs, so load-more pages use the
     * keyword current at that moment.
     */
    var keyword = ""
    val page: IPage by lazy {
        object : Page1(){
            /**
             * Called by Page1 with the page number and size to fetch. Both the endpoint and the
             * roleType depend on the injected flags.
             */
            override fun load(pageNumber: Int, size: Int) {

                val params = mutableMapOf<String, Any>()
                params["pageNumber"] = pageNumber
                params["pageSize"] = size
                // Uses the same 1/0 role code that orderDelete receives.
                params["roleType"] = if(sellType) 1 else 0
                params["keyword"] = keyword

                if (business ){
                    repositoryManager.obtainRetrofitService(OrderService::class.java).orderBusinessList(params)
                }else{
                    repositoryManager.obtainRetrofitService(OrderService::class.java).orderList(params)
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .doFinally {
                        // Runs after success, error or disposal, so the loading animation never
                        // stays visible.
                        animation_view.visibility = View.GONE
                    }.compose(RxLifecycleUtils.bindToLifecycle(this@OrderSearchActivity))
                    .subscribe(object : ErrorHandleSubscriber<List<OrderListInfo>>(errorHandler) {
                        override fun onError(t: Throwable) {
                            // Reports failure to page and to the refresh layout before the shared
                            // error handler runs.
                            page.finishLoad(false)
                            swipeRefresh?.hideLoading(false)
                            super.onError(t)
                        }

                        override fun onNext(orderListInfos: List<OrderListInfo>) {
                            // The first page replaces the list and later pages append to it.
                            if(isFirstPage()){
                                mList.clear()
                            }
                            mList.addAll(orderListInfos)
                            mAdapter.notifyDataSetChanged()
                            // Passes true when fewer items than pageSize came back, for example 7
                            // of 10.
                            swipeRefresh?.hideLoading(orderListInfos.size < pageSize)
                            page.finishLoad(orderListInfos.isNotEmpty())
                        }

                        override fun onComplete() {
                            super.onComplete()
                            // Calls finishLoad again with no argument after onNext has already
                            // reported.
                            page.finishLoad()
                        }
                    })
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Rows that are null or not an OrderListInfo show a toast and are ignored.
        if(adapter.getItem(position) == null || adapter.getItem(position) !is OrderListInfo){
            showToast(this@OrderSearchActivity,R.string.date_error)
            return
        }
        val item = adapter.getItem(position) as OrderListInfo
        when(view.id){
            R.id.buy_item_seller_layout->{
                PageUtils.roleJumpRouter(activity,item.targetType,item.targetId,item.publishTargetId)
            }
            R.id.buy_item_detail->{
                if(sellType){
                    if(item.state == 401 || item.state == 411){
                        ARouter.getInstance().build("/PAGE/order/detail/refund")
                            .withBoolean("KEY_BOOLEAN",true).withString("KEY_ID",item.id).navigation(activity, LoginNavigationCallbackImpl())
                    }else{
                        ARouter.getInstance().build("/PAGE/order/detail/sell")
                            .withString("KEY_ID",item.id).navigation(activity, LoginNavigationCallbackImpl())
                    }
                }else{
                    // The ticket check runs before the refund check. An orderType 50 order in
                    // state 401 therefore opens the ticket page, without the login callback, and
                    // never the refund page.
                    if(item.orderType==50 && (item.state != 101 && item.state != 901 && item.state != 902) ){
                        ARouter.getInstance().build("/PAGE/ticket").withString("KEY_ID",item.id).navigation()
                        return
                    }
                    // States 401 and 411 open refund detail. KEY_BOOLEAN is false here and true on
                    // the sell branch.
                    if(item.state == 401 || item.state == 411){
                        ARouter.getInstance().build("/PAGE/order/detail/refund")
                            .withBoolean("KEY_BOOLEAN",false).withString("KEY_ID",item.id).navigation(activity, LoginNavigationCallbackImpl())
                    }else{
                        ARouter.getInstance().build("/PAGE/order/detail").withString("KEY_ID",item.id).navigation(activity, LoginNavigationCallbackImpl())
                    }
                }
            }
            R.id.buy_item_delete->{
                // Deletes only after confirmation. Any successful response is mapped to true and
                // reloads the first page, and errors go to the shared handler only.
                MessageDialog.Builder(activity).setMessage(R.string.delete_order_confirm).setListener(object : MessageDialog.OnListener{
                    override fun onConfirm(dialog: BaseDialog?) {
                        repositoryManager.obtainRetrofitService(OrderService::class.java).orderDelete(item.id,if(sellType) 1 else 0)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { true }
                            .compose(RxLifecycleUtils.bindToLifecycle(this@OrderSearchActivity))
                            .subscribe(object : ErrorHandleSubscriber<Boolean>(errorHandler) {
                                override fun onNext(t: Boolean) {
                                    page.loadPage(true)
                                }
                            })
                    }
                }).show()
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Asks page for the next page.
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Restarts from the first page with the current keyword.
        page.loadPage(true)
    }

}
