/*
 * A bottom sheet lists the SKUs of one ProtoInfo, fetched from ProductService, and lets the user
 * pick one to sell quickly. newInstance stores the ProtoInfo under "KEY_OBJECT". onCreate reads it
 * back and obtains the error handler and repository manager, which onViewCreated and both requests
 * depend on, so onCreate must run first. Tapping a row leaves at most that row selected, posts its
 * picture through EventBus and styles a bottom button from maxSellPrice. The button fetches a sell
 * detail, routes to a sell page and finishes the host activity half a second later.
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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandSku
import com.dralania.mokeng.app.data.entity.newversion.ProtoFastSell
import com.dralania.mokeng.app.data.entity.newversion.ProtoFastSellDetail
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.event.newversion.SkuPicChangeEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.AnimUtils
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.newversion.adapter.BuyDemandSkuAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus

/**
 * 类描述：快捷卖出页面
 */
class ProtoSellFastFragment : BottomSheetDialogFragment(), BaseQuickAdapter.OnItemClickListener {


    /**
     * Assigned only in onCreate, and only when the arguments hold a ProtoInfo under "KEY_OBJECT".
     */
    lateinit var protoInfo: ProtoInfo


    /**
     * The same list instance backs the adapter, so clearing and refilling it and then notifying
     * updates the rows; the per-row selected flags also live on these items.
     */
    private val mList: MutableList<BuyDemandSku> by lazy {
        return@lazy mutableListOf<BuyDemandSku>()
    }
    /**
     * Lazy, so protoInfo is first read when onViewCreated binds the adapter; the second argument
     * is 1 only for stage 1, so stage 0 or 2 both give 0.
     */
    private val mAdapter: BuyDemandSkuAdapter by lazy {
        return@lazy BuyDemandSkuAdapter(mList, if (protoInfo.stage != 1) 0 else 1)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The non-null assertion on context throws if the fragment is not attached.
        return FixHeightBottomSheetDialog(context!!,R.style.CustomBottomSheetDialogTheme)
    }


    /**
     * Both fields are filled in onCreate from the app component and are used by every request in
     * this class.
     */
    var errorHandler: RxErrorHandler? = null
    var repositoryManager: IRepositoryManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast gives null both when the argument is absent and when it is some other
        // type, and both cases take the toast-and-dismiss path.
        val mKeyObject = arguments?.getSerializable("KEY_OBJECT") as? ProtoInfo
        if (mKeyObject == null) {
            showToast(R.string.no_useful_info)
            dismiss()
            return
        }
        this.protoInfo = mKeyObject
        errorHandler =
            ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        repositoryManager =
            ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.product_fragment_sell_fast, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.dialog_cancel).setOnClickListener {
            dismiss()
        }
        // Refresh and load-more are both turned off, so the list is loaded only once, when the
        // view is created.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setEnableRefresh(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        val emptyView = EmptyView(activity!!)
        emptyView.setImage(R.mipmap.ic_default_order_form)
        emptyView.setMsg(resources.getString(R.string.no_data))
        mAdapter.emptyView = emptyView
        mAdapter.onItemClickListener = this
        // Stage 0 hides the tip, stage 1 shows the presell text, and any other stage shows the
        // spot text.
        requireView().findViewById<TextView>(R.id.proto_sell_fast_tips).visibility=if (protoInfo.stage==0)View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.proto_sell_fast_tips).text=getString(if (protoInfo.stage==1)R.string.product_state_presell else R.string.product_state_spot)
        getList()
    }

    /**
     * Runs the request on the io scheduler and delivers on the main thread, unwrapping result
     * first; a successful response replaces the whole list.
     */
    private fun getList() {
        repositoryManager!!
            .obtainRetrofitService(ProductService::class.java)
            .productFastSellList(protoInfo.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .subscribe(object : ErrorHandleSubscriber<ProtoFastSell>(
                errorHandler
            ) {
                override fun onNext(fastSellData: ProtoFastSell) {
                    mList.clear()
                    mList.addAll(fastSellData.skuList)
                    mAdapter.notifyDataSetChanged()
                }

                // Only defers to ErrorHandleSubscriber, which reports through errorHandler; the
                // list is left as it was.
                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Null or unexpected items, and SKUs with canWant 0, are rejected with a toast before any
        // selection changes.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is BuyDemandSku) {
            showToast(R.string.date_error)
            return
        }
        val itemData: BuyDemandSku = adapter.getItem(position) as BuyDemandSku
        if (itemData.canWant == 0) {
            showToast(R.string.on_sale_exception)
            return
        }
        var isSelect = false
        // Every other row is cleared and the tapped row toggles. For example, with row 1 selected,
        // tapping row 1 again leaves all rows unselected and isSelect false. Tapping row 2 instead
        // selects only row 2 and posts its picture.
        mList.forEachIndexed { i: Int, buyDemandSku: BuyDemandSku ->
            if (i != position) {
                buyDemandSku.selected = false
            } else {
                buyDemandSku.selected = !buyDemandSku.selected
                isSelect = buyDemandSku.selected
                if (buyDemandSku.selected) {
                    EventBus.getDefault().post(SkuPicChangeEvent(buyDemandSku.skuPicture))
                }
            }

        }
        //每一项都刷新  可能有变化的项
        mAdapter.notifyDataSetChanged()
        // The bottom bar follows isSelect; on deselect the method returns early, so the button
        // keeps its last styling and listener.
        AnimUtils.showOrGone(requireView().findViewById<LinearLayout>(R.id.bottom_layout), isSelect)
        if (!isSelect) {
            return
        }
        // A maxSellPrice that is null, empty or "-" means no bid. That case shows the nobody-bid
        // text in gray on the eeeeee shape at 14dip; any other value shows the sale text in white
        // on the black shape at 18dip. All four checks repeat the same test and must change
        // together.
        requireView().findViewById<TextView>(R.id.bottom_text).text =
            if (itemData.maxSellPrice.isNullOrEmpty() || itemData.maxSellPrice=="-") getString(R.string.specification_nobody_bid) else getString(
                R.string.sale
            )
        requireView().findViewById<TextView>(R.id.bottom_text).setTextColor(resources.getColor(if (itemData.maxSellPrice.isNullOrEmpty() || itemData.maxSellPrice=="-") R.color.custom_gray else R.color.custom_white))
        requireView().findViewById<TextView>(R.id.bottom_text).background = ResourcesCompat.getDrawable(
            resources,
            if (itemData.maxSellPrice.isNullOrEmpty() || itemData.maxSellPrice=="-") R.drawable.shape_c_eeeeee_12 else R.drawable.shape_c_000000_12,
            null
        )
        requireView().findViewById<TextView>(R.id.bottom_text).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            if (itemData.maxSellPrice.isNullOrEmpty() || itemData.maxSellPrice=="-") 14F else 18F
        )
        // The listener is replaced on each selection and captures that row's itemData; it
        // re-checks price and canWant before sending anything.
        requireView().findViewById<TextView>(R.id.bottom_text).setOnClickListener {
            if ((itemData.maxSellPrice.isNullOrEmpty() || itemData.maxSellPrice=="-")|| itemData.canWant == 0) {
                return@setOnClickListener
            }
            // The request body carries the SKU id and a type of 1 for stage 1, else 0, matching
            // the adapter's stage flag.
            repositoryManager!!
                .obtainRetrofitService(ProductService::class.java)
                .productFastSellDetail(mutableMapOf("skuId" to itemData.id,"type" to if (protoInfo.stage==1) 1 else 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .subscribe(object : ErrorHandleSubscriber<ProtoFastSellDetail>(
                    errorHandler
                ) {
                    override fun onNext(fastSellDetail: ProtoFastSellDetail) {
                        // Passes the detail under "KEY_OBJECT" and uses
                        // LoginNavigationCallbackImpl as the navigation callback.
                        ARouter.getInstance().build("/PAGE/prssoduct/sell/fast")
                            .withObject("KEY_OBJECT", fastSellDetail).navigation(
                                activity,
                                LoginNavigationCallbackImpl()
                            )
                        // The host activity is finished 500 ms later through the clicked view; the
                        // safe call skips finishing if the fragment is no longer attached.
                        view.postDelayed({
                            activity?.finish()
                        },500)
                    }

                })
        }

    }

    companion object {

        /**
         * Puts the ProtoInfo under the same "KEY_OBJECT" key that onCreate reads back.
         */
        fun newInstance(protoInfo: ProtoInfo): ProtoSellFastFragment {
            val fragment = ProtoSellFastFragment()
            fragment.arguments = bundleOf("KEY_OBJECT" to protoInfo)
            return fragment
        }
    }
}
