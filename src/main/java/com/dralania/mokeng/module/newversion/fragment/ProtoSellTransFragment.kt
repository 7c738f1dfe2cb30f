/*
 * Shows a bottom sheet listing the orders of one prototype that can be transferred, and sends the
 * chosen one into a transfer or express-fee page. onCreate reads the id and mode from the
 * arguments and gets the error handler and repository manager. onViewCreated binds the adapter and
 * calls getList, which fetches on the io thread and fills mList on the main thread. onItemClick
 * branches on type: mode 0 builds the order locally, other modes fetch the order detail first.
 * Both paths finish the host activity half a second after navigating.
 */
package com.dralania.mokeng.module.newversion.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.data.entity.TransferInfo
import com.dralania.mokeng.app.data.entity.newversion.DepositInfo
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.newversion.adapter.ProtoTransAdapter
import com.dralania.mokeng.widget.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/*
    权益转让
 */
class ProtoSellTransFragment : BottomSheetDialogFragment() , BaseQuickAdapter.OnItemClickListener{

    /**
     * newInstance writes the id and mode under KEY_ID and KEY_TYPE, the same keys onCreate reads
     * back, so renaming one side breaks the other.
     */
    companion object {
        /**
         * @param protoId 原型id
         * @param type 0：转让订单，其他：按订单详情付款状态处理
         */
        fun newInstance(protoId: String,type:Int): ProtoSellTransFragment {
            val fragment = ProtoSellTransFragment()
            fragment.arguments = bundleOf("KEY_ID" to protoId, "KEY_TYPE" to type)
            return fragment
        }

    }

    /**
     * The adapter is built on this same list instance, so clearing or filling mList changes what
     * the adapter shows.
     */
    private val mList: MutableList<TransferInfo> by lazy { ArrayList<TransferInfo>() }
    private val mAdapter: ProtoTransAdapter by lazy { ProtoTransAdapter(mList) }
    private var errorHandler: RxErrorHandler? = null
    private var repositoryManager: IRepositoryManager? = null
    /**
     * Holds only the order-detail requests started from onItemClick; onDestroyView clears it so
     * their results stop arriving once the view is gone.
     */
    private val detailDisposables = CompositeDisposable()

    /**
     * Assigned in onCreate before any request reads it.
     */
    lateinit var protoId: String
    var type = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses context!!, so the dialog must be created while the fragment is attached.
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no id the fragment toasts, dismisses and returns early, leaving type, errorHandler
        // and repositoryManager unset.
        protoId = arguments?.getString("KEY_ID") ?: let {
            showToast(R.string.no_useful_info )
            dismiss()
            return
        }
        // getInt returns 0 for an absent key, so a missing mode means transfer-order mode.
        type = arguments?.getInt("KEY_TYPE") ?: 0
        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.product_activity_sell_trans, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.dialog_cancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        mAdapter.emptyView = EmptyView(activity!!).apply { setMsg(getString(R.string.no_product_order)) }
        mAdapter.setOnItemClickListener(this)
        // Runs on every view creation, so each new view reloads the list.
        getList()
    }

    override fun onDestroyView() {
        detailDisposables.clear()
        super.onDestroyView()
    }
    /**
     * Depends on repositoryManager being set in onCreate; the !! throws if onCreate returned
     * early.
     */
    private fun getList() {
        repositoryManager!!.obtainRetrofitService(OrderService::class.java)
            .transferList(protoId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .subscribe(object : ErrorHandleSubscriber<List<TransferInfo>>(errorHandler) {
                    // Replaces the list contents rather than appending, then reports the new
                    // count; for example three transfers pass 3 to notifyInserted.
                    override fun onNext(transfers: List<TransferInfo>) {
                        mList.clear()
                        mList.addAll(transfers)
                        notifyInserted(mAdapter, transfers.size)
                    }
                })
    }



    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Rejects taps whose item is null or not a TransferInfo, so the cast below cannot fail.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is TransferInfo) {
            showToast( R.string.date_error)
            return

        }
        val transferInfo = adapter.getItem(position) as TransferInfo


        // Mode 0 uses the list item's own fields directly, without a detail request.
        if (type == 0) {
            //已发领书卡的订单不能转让
            if (transferInfo.reserveCard == 1) {
                showToast( R.string.book_card_deliveryed_order_cannot_trans)
                return
            }
            //跳转到转让
            val postcard = ARouter.getInstance().build("/PAGE/product/new/transfer")
            // Copies ten fields from the list item into a fresh OrderDetail, since the transfer
            // page receives an OrderDetail under KEY_OBJECT.
            val orderDetail = OrderDetail()
            orderDetail.coverPic = transferInfo.coverPic
            orderDetail.orderMoney = transferInfo.orderMoney
            orderDetail.buyCounts = transferInfo.buyCounts
            orderDetail.pName = transferInfo.pName
            orderDetail.orderCode = transferInfo.orderCode
            orderDetail.reserveMoney = transferInfo.reserveMoney
            orderDetail.supplementMoney = transferInfo.supplementMoney
            orderDetail.skuProperties = transferInfo.skuProperties
            orderDetail.transRate = transferInfo.transRate
            orderDetail.id = transferInfo.id
            postcard.withObject("KEY_OBJECT", orderDetail)
            postcard.navigation(activity, LoginNavigationCallbackImpl())
            // Finishes the host activity 500 ms after starting navigation; the safe call skips the
            // finish if the fragment has already detached.
            view.postDelayed({ activity?.finish() }, 500)
        } else {
            //获取订单详情未付款状态
            repositoryManager!!.obtainRetrofitService(OrderService::class.java)
                .orderDetail(transferInfo.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .subscribe(object : ErrorHandleSubscriber<OrderDetail>(errorHandler) {
                        // Registers each detail request so onDestroyView can dispose it.
                        override fun onSubscribe(d: Disposable) {
                            super.onSubscribe(d)
                            detailDisposables.add(d)
                        }

                        override fun onNext(orderDetail: OrderDetail) {
                            // When the express fee is paid, the transfer page gets a DepositInfo
                            // under KEY_OTHER instead of an OrderDetail; a null pName becomes an
                            // empty name.
                            if (orderDetail.exprIsPay == 1) {//快递费已付      定制转让
                                val postcard = ARouter.getInstance().build("/PAGE/product/new/transfer")
                                postcard.withObject("KEY_OTHER", DepositInfo(
                                    orderId = orderDetail.id,
                                    orderCode = orderDetail.orderCode,
                                    name = orderDetail.pName ?: "",
                                    skuProperties = orderDetail.skuProperties,
                                    picture = orderDetail.coverPic,
                                    originPrice = orderDetail.orderMoney,
                                    transRate = orderDetail.transRate
                                ))
                                postcard.navigation(activity, LoginNavigationCallbackImpl())
                            } else {
                                //快递信息填写、支付快递费
                                ARouter.getInstance().build("/PAGE/order/pay/express/money").withSerializable("KEY_OBJECT", orderDetail).navigation(activity, LoginNavigationCallbackImpl())
                            }
                            // Runs after either branch, so the host activity is finished whether
                            // the user went to transfer or to express payment.
                            view.postDelayed({ activity?.finish() }, 500)
                        }
                    })
        }
    }
}
