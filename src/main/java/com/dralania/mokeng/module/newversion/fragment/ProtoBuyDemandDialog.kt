/*
 * Shows a bottom sheet listing the SKUs of one item, lets the user select a single SKU, and then
 * continues to a follow-up screen for it. The id comes from the arguments written by newInstance.
 * onCreate reads it, along with the repository manager and error handler. onViewCreated then sets
 * up the list and calls getList, which refills the shared mList. onItemClick keeps at most one SKU
 * selected and drives the bottom bar.
 */
package com.dralania.mokeng.module.newversion.fragment

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandSku
import com.dralania.mokeng.app.data.entity.newversion.ProtoFastSell
import com.dralania.mokeng.app.utils.AnimUtils
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.newversion.adapter.BuyDemandSku1Adapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class ProtoBuyDemandDialog: BottomSheetDialogFragment(), BaseQuickAdapter.OnItemClickListener {
    /**
     * Backing list shared with the adapter. getList replaces its contents and onItemClick changes
     * the selected flags in place, so both notify the adapter afterwards.
     */
    private val mList by lazy { ArrayList<BuyDemandSku>() }
    private val mAdapter by lazy { BuyDemandSku1Adapter(mList) }
    /**
     * Set in onCreate. getList dereferences it with !!, so it must run after onCreate has
     * completed.
     */
    private var repositoryManager: IRepositoryManager? = null
    private var errorHandler: RxErrorHandler? = null

    companion object{
        /**
         * Stores the id under KEY_ID, the same key onCreate reads back, so the id survives
         * fragment recreation.
         */
        fun newInstance(protoId: String): ProtoBuyDemandDialog{
            return ProtoBuyDemandDialog().apply {
                this.arguments = bundleOf("KEY_ID" to protoId)
            }
        }
    }

    /**
     * Uses a fixed-height bottom sheet dialog with the custom theme. context!! throws if the
     * fragment is not attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    lateinit var protoId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an id there is nothing to load, so a toast is shown and the sheet is dismissed
        // before any dependency is fetched.
        val string = arguments?.getString("KEY_ID")
        if (string == null) {
            showToast(R.string.no_useful_info)
            dismiss()
            return
        }
        protoId = string
        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.product_fragment_sell_fast, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.dialog_title).text = "请选择规格"
        requireView().findViewById<TextView>(R.id.dialog_cancel).setOnClickListener { dismiss() }
        // Pull-to-refresh and load-more are both disabled because getList loads the whole list
        // once.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setEnableRefresh(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        // The empty view shows whenever mList is empty, including before the first response
        // arrives.
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        mAdapter.setEmptyView(EmptyView(activity!!).apply {
            setImage(R.mipmap.ic_default_order_form)
            setMsg(this@ProtoBuyDemandDialog.resources.getString(R.string.no_data))
        })
        mAdapter.setOnItemClickListener(this)
        requireView().findViewById<TextView>(R.id.proto_sell_fast_tips).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.proto_sell_fast_tips).text = getString(R.string.product_state_presell)
        getList()
    }

    private fun getList() {
        repositoryManager!!.obtainRetrofitService(ProductService::class.java)
                .productFastSellList(protoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map{ it.result }
                .subscribe(object : ErrorHandleSubscriber<ProtoFastSell>(errorHandler) {
                    override fun onNext(t: ProtoFastSell) {
                        // Clearing first makes a repeated load replace the rows rather than append
                        // to them.
                        mList.clear()
                        mList.addAll(t.skuList)
                        mAdapter.notifyDataSetChanged()
                    }

                    override fun onError(t: Throwable) {
                        // Errors go to the shared RxErrorHandler, and the list keeps its previous
                        // contents.
                        super.onError(t)
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Positions with no item, or with an item of another type, get a toast instead of a
        // selection.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is BuyDemandSku) {
            showToast(R.string.date_error)
            return
        }

        val sku = adapter.getItem(position) as BuyDemandSku
        var isBottomLayoutShow = false
        // Single-choice toggle: every other row is cleared and the clicked row flips. For example,
        // with row 2 selected, clicking row 2 deselects it and hides the bar. Clicking row 1
        // instead selects row 1, clears row 2 and shows the bar.
        mList.forEachIndexed { index, sku ->
            if (index != position) {
                sku.selected = false
            } else {
                sku.selected = !sku.selected
                isBottomLayoutShow = sku.selected
            }
        }
        mAdapter.notifyDataSetChanged()
        // The bar follows the clicked row's new state, so it is visible only while one SKU is
        // selected.
        AnimUtils.showOrGone(requireView().findViewById<LinearLayout>(R.id.bottom_layout), isBottomLayoutShow)

        if (!isBottomLayoutShow) {
            return
        }
        requireView().findViewById<TextView>(R.id.bottom_text).setText("议价")
        requireView().findViewById<TextView>(R.id.bottom_text).setTextColor(resources.getColor(R.color.custom_white))
        requireView().findViewById<TextView>(R.id.bottom_text).background = ResourcesCompat.getDrawable(resources, R.drawable.shape_c_000000_12, null)
        requireView().findViewById<TextView>(R.id.bottom_text).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        // Each selection replaces this listener, so the bar acts on the latest clicked SKU. It
        // sends that SKU's id with KEY_TYPE 1 through ARouter using the login navigation callback,
        // then closes the sheet.
        requireView().findViewById<TextView>(R.id.bottom_text).setOnClickListener {
            ARouter.getInstance().build("/PAGE/prssoduct/buydemand/ready").withString("KEY_ID", sku.id).withInt("KEY_TYPE", 1).navigation(activity, LoginNavigationCallbackImpl())
            dismiss()
        }
    }
}
