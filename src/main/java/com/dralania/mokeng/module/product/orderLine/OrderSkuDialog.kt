/*
 * A bottom-sheet fragment that lets the user pick one SKU of a product, choose a quantity and then
 * open an order dialog or post the chosen SKU on the event bus. onCreate reads the product, drops
 * SKUs with no stock and maps every property value to a prime, so each SKU becomes the product of
 * its values' primes. initView builds a FlexDataAdapter over those numbers, and its select
 * callback maps the number back to a SKU and calls update to refresh price, stock, image and
 * buttons. A reserved VIP SKU and a payment countdown swap the adapter between the full list and
 * the reserved entry.
 */
package com.dralania.mokeng.module.product.orderLine

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.ielse.view.SwitchView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.ProductDetail
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.TimeUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.sku.FlexDataAdapter
import com.dralania.mokeng.app.utils.sku.ItemDivider
import com.dralania.mokeng.widget.CommonAlertDialog
import com.dralania.mokeng.widget.MaxHeightRecyclerView
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import timber.log.Timber
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Listens to the VIP switch through toggleToOn and toggleToOff, and to its own buttons through
 * onClick; every view lookup needs the view to exist, so these run only after onViewCreated.
 */
class OrderSkuDialog : BottomSheetDialogFragment(), SwitchView.OnStateChangedListener,
    View.OnClickListener {
    private var product: ProductDetail? = null
    /**
     * Null until a full combination is picked; update and the confirm button key off this value.
     */
    private var selectedSku: ProductDetail.SkuBeanX.SkuBean? = null
    /**
     * SKUs with stock, kept in the same order as canChecked so that index i in one list matches
     * index i in the other.
     */
    val skuBeanList = mutableListOf<ProductDetail.SkuBeanX.SkuBean>()
    private val propsBeanXList = mutableListOf<ProductDetail.SkuBeanX.PropsBeanX>()
    /**
     * One list of value names per property group, in the same order as type, for the adapter's
     * rows.
     */
    val props = mutableListOf<List<String>>()
    val type = mutableListOf<String>()
    private val sku = mutableListOf<String>()
    /**
     * Value name to its prime; a name repeated in two groups keeps only the later group's prime.
     */
    val dictionary = mutableMapOf<String, Long>()
    /**
     * Prime product of each SKU in skuBeanList, by index.
     */
    val canChecked = arrayListOf<Long>()
    /**
     * Holds at most one product, for the reserved VIP SKU, and stays empty when the product has no
     * VIP skuProperties.
     */
    private val vipCanChecked = arrayListOf<Long>()
    private var countDownTimer: Disposable? = null
    private var showSku = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FixHeightBottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both keys are the ones written by newInstance.
        product = requireArguments().getSerializable("KEY_OBJECT") as ProductDetail?
        showSku = requireArguments().getBoolean("KEY_BOOLEAN")
        if (product == null) {
            showToast(R.string.no_product_info)
            dismiss()
            return
        }
        // These !! calls are reached only after the null check above has returned early for a null
        // product.
        skuBeanList.addAll(product!!.sku.sku)
        propsBeanXList.addAll(product!!.sku.props)
        // With no SKUs or no properties there is nothing to pick, so the sheet closes right away.
        if (skuBeanList.size == 0 || propsBeanXList.size == 0) {
            showToast(R.string.params_error)
            dismiss()
            return
        }
        // Registered only once the data is valid; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        initData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.widget_dialog_sku, container, false)
    }

    /**
     * initView runs before the click listeners are set, so the first update already sees the
     * laid-out views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        requireView().findViewById<ImageView>(R.id.product_sku_image).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.product_sku_close).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.product_sku_minus).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.et_sku_quantity_input).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.product_sku_plus).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.product_sku_sure).setOnClickListener(this)
    }

    /**
     * Fills type, props, dictionary, canChecked and vipCanChecked; it must run before initView,
     * which hands these lists to the adapter.
     */
    private fun initData() {
        //过滤掉库存为零的
        skuBeanList.removeAll {
            it.availableStock == 0
        }
        var n = 1L
        //每个属性值对应一个质数，属性组合的乘积即可唯一标识一个 SKU
        val primeNumber = getPrimeNumber(50)
        var index = 0
        // Example: groups Color {Red, Blue} and Size {S, M} get Red=2, Blue=3, S=5 and M=7, since
        // index runs across all groups.
        for (i in 0 until propsBeanXList.size) {
            type.add(propsBeanXList[i].name!!)
            val list = arrayListOf<String>()
            for (j in 0 until propsBeanXList[i].props.size) {
                val name = propsBeanXList[i].props[j].name
                list.add(name!!)
                dictionary[name] = primeNumber[index]
                index++
            }
            props.add(list)
        }
        // A SKU with skuProperties "Blue,M" gives 3 * 7 = 21. Primes factor in only one way, so
        // the product names the same set of values whatever their order.
        for (item in skuBeanList) {
            val s = item.skuProperties
            sku.add(s)
            for (str in s.split(",")) {
                // Each name in skuProperties must be a key in dictionary; an unknown name makes
                // the !! throw.
                n *= dictionary[str]!!
            }
            canChecked.add(n)
            // Reset so the next SKU starts its product from 1.
            n = 1
        }
        // Without VIP skuProperties, vipCanChecked stays empty, and both switch handlers then
        // return at once.
        if (TextUtils.isEmpty(product!!.vip.skuProperties)) return
        for (str in product!!.vip.skuProperties.split(",")) {
            n *= dictionary[str]!!
        }
        vipCanChecked.add(n)
        n = 1
    }

    /**
     * Sets up the countdown, purchase limit and reserve row, installs the normal adapter and, when
     * asked, opens the VIP switch.
     */
    private fun initView() {
        // The countdown is shown only when there is both a pay deadline and a reserved SKU.
        if (TextUtils.isEmpty(product!!.product.payOverTime) || TextUtils.isEmpty(product!!.vip.skuProperties)) {
            requireView().findViewById<TextView>(R.id.product_sku_overtime).visibility = View.GONE
        } else {
            // An unparsable date becomes 0, which makes leftTime negative and hides the countdown.
            val overTime = TimeUtils.string2Date(product!!.product.payOverTime, "yyyy-MM-dd HH:mm:ss")?.time ?: 0L
            // Whole seconds left; a deadline 90 500 ms from now gives 90.
            val leftTime = (overTime - System.currentTimeMillis()) / 1000
            requireView().findViewById<TextView>(R.id.product_sku_overtime).visibility = if (leftTime > 0) View.VISIBLE else View.GONE
            if (leftTime > 0) {
                time(leftTime)
            }
        }
        // A limit of 0 or less hides the label, but its text is still set below.
        requireView().findViewById<TextView>(R.id.product_sku_limit).visibility = if (product!!.product.limitBuy > 0) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.product_sku_limit).text = getString(R.string.limit_buy_count, product!!.product.limitBuy)
        requireView().findViewById<SwitchView>(R.id.product_sku_switch).setOnStateChangedListener(this)
        requireView().findViewById<LinearLayout>(R.id.product_sku_reserve).visibility =
            if (TextUtils.isEmpty(product!!.vip.skuProperties)) View.GONE else View.VISIBLE
        requireView().findViewById<MaxHeightRecyclerView>(R.id.product_sku_recycler).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        val adapter = FlexDataAdapter(requireContext())
        requireView().findViewById<MaxHeightRecyclerView>(R.id.product_sku_recycler).addItemDecoration(ItemDivider(requireContext(), 30))
        // The adapter is given the valid products, the value names, their primes and the group
        // names.
        adapter.setResultData(canChecked)
        adapter.setData(props, dictionary, type)
        adapter.setOnSkuSelectListener(object : FlexDataAdapter.OnSkuSelectListener {
            // Reports -1 when no full SKU is chosen; otherwise the number is looked up in
            // canChecked and its index picks the SKU in skuBeanList.
            override fun resultSku(l: Long?) {
                l.let {
                    if (it != -1L) {
                        for (i in 0 until canChecked.size) {
                            if (canChecked[i] == it) {
                                selectedSku = skuBeanList[i]
                                requireView().findViewById<TextView>(R.id.et_sku_quantity_input).isEnabled = true
                                break
                            }
                        }

                    } else {
                        selectedSku = null
                    }
                    update()

                }
            }
        })
        requireView().findViewById<MaxHeightRecyclerView>(R.id.product_sku_recycler).adapter = adapter
        // Called with selectedSku still null, so the confirm button starts disabled.
        update()
        (GlideArms.with(requireContext()).load(product!!.product.coverPic).error(R.mipmap.img_error_square)).into(requireView().findViewById<ImageView>(R.id.product_sku_image))
        requireView().findViewById<TextView>(R.id.product_sku_price).text = String.format(Locale.getDefault(), "%.2f", product!!.product.presentPrice)

        // showSku opens the sheet straight in VIP mode, but only when a reserved SKU exists.
        if (!TextUtils.isEmpty(product!!.vip.skuProperties) && showSku) {
            requireView().findViewById<SwitchView>(R.id.product_sku_switch).isOpened = true
            toggleToOn(requireView().findViewById(R.id.product_sku_switch))
        }
    }


    /**
     * Refreshes the confirm button, image, stock text, quantity and price from selectedSku and the
     * switch state.
     */
    internal fun update() {
        if (selectedSku == null) {
            requireView().findViewById<TextView>(R.id.product_sku_sure).isEnabled = false
        } else {
            requireView().findViewById<TextView>(R.id.product_sku_sure).isEnabled = true
            Timber.d(selectedSku!!.skuProperties)
            (GlideArms.with(requireContext()).load(selectedSku!!.skuPicture).error(R.mipmap.img_error_square)).into(requireView().findViewById<ImageView>(R.id.product_sku_image))
            // In VIP mode the stock line is blank, because the reserved SKU is bought with a quota
            // instead of from stock.
            if (requireView().findViewById<SwitchView>(R.id.product_sku_switch).isOpened) {
                requireView().findViewById<TextView>(R.id.product_sku_left).text = ""
            } else {
                requireView().findViewById<TextView>(R.id.product_sku_left).text = "${getString(R.string.inventory)}：${selectedSku!!.availableStock}"
            }
            // A zero-stock SKU can only be reached in VIP mode, since initData drops them from the
            // normal list; outside VIP mode it would block confirm and reset the quantity to 1.
            if (!requireView().findViewById<SwitchView>(R.id.product_sku_switch).isOpened && selectedSku!!.availableStock == 0) {
                requireView().findViewById<TextView>(R.id.product_sku_sure).isEnabled = false
                requireView().findViewById<TextView>(R.id.et_sku_quantity_input).text = "1"
            }

            // The quantity field must hold an integer here, or toInt throws.
            val n = requireView().findViewById<TextView>(R.id.et_sku_quantity_input).text.toString().toInt()
            // Clamps the quantity to stock: with stock 3 and input 5 the field becomes 3, while
            // with stock 0 the range is empty and nothing changes.
            if (!requireView().findViewById<SwitchView>(R.id.product_sku_switch).isOpened && selectedSku!!.availableStock in 1 until n) {
                var sum = selectedSku!!.availableStock
                requireView().findViewById<TextView>(R.id.et_sku_quantity_input).text = String.format(Locale.getDefault(), "%d", sum)
            }
            // Shows the unit price of the SKU, not price times quantity.
            requireView().findViewById<TextView>(R.id.product_sku_price).text = String.format(Locale.getDefault(), "%.2f", selectedSku!!.price)
        }
    }

    /**
     * Ticks once per second to show the time left to pay, and when it runs out falls back from VIP
     * mode to the normal adapter.
     */
    private fun time(leftTime: Long) {
        closeCountDownTimer()
        // interval with a 0 delay emits t = 0 at once, so the label is filled without waiting a
        // second.
        countDownTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(t: Long?) {
                    val view = requireView().findViewById<TextView>(R.id.product_sku_overtime)
                    // Stops the timer when the label can't be found.
                    if (view == null) {
                        closeCountDownTimer()
                        return
                    }
                    requireView().findViewById<TextView>(R.id.product_sku_overtime).text = resources
                        .getString(R.string.pay_remind, formatTime(max(leftTime - t!!, 0L) * 1000))

                    // Once time runs out the countdown and reserve row are hidden for good, and an
                    // open switch is closed.
                    if (max(leftTime - t, 0L) == 0L) {
                        requireView().findViewById<TextView>(R.id.product_sku_overtime).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.product_sku_reserve).visibility = View.GONE
                        // Rebuilds the normal adapter in the same way as toggleToOff, but without
                        // touching the reserve tip text.
                        if (requireView().findViewById<SwitchView>(R.id.product_sku_switch).isOpened) {
                            requireView().findViewById<SwitchView>(R.id.product_sku_switch).isOpened = false
                            val adapter = FlexDataAdapter(requireContext())
                            adapter.setResultData(canChecked)
                            adapter.setData(props, dictionary, type)
                            adapter.setOnSkuSelectListener(object : FlexDataAdapter.OnSkuSelectListener {
                                override fun resultSku(l: Long?) {
                                    l.let {
                                        if (it != -1L) {
                                            for (i in 0 until canChecked.size) {
                                                if (canChecked[i] == it) {
                                                    selectedSku = skuBeanList[i]
                                                    requireView().findViewById<TextView>(R.id.et_sku_quantity_input).isEnabled = true
                                                    break
                                                }
                                            }

                                        } else {
                                            selectedSku = null
                                        }
                                        update()
                                    }
                                }
                            })
                            requireView().findViewById<MaxHeightRecyclerView>(R.id.product_sku_recycler).adapter = adapter
                            // The reserved SKU may not be in the normal list, so the selection is
                            // cleared.
                            selectedSku = null
                            update()
                        }
                    }
                    // At t == leftTime the zero branch runs once; the timer is disposed on the
                    // next tick.
                    if (t > leftTime) {
                        closeCountDownTimer()
                    }
                }
            })
    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds; 3 725 000 ms gives
     * 01时02分05秒, and hours are not wrapped at 24.
     */
    internal fun formatTime(ms: Long): String {
        val sb = StringBuilder()
        var temp = ms
        val hour = temp / (1000 * 60 * 60)
        if (hour < 10) {
            sb.append("0")
        }
        sb.append(hour.toString() + "时")
        temp %= 1000 * 60 * 60
        val minute = temp / (1000 * 60)
        if (minute < 10) {
            sb.append("0")
        }
        sb.append(minute.toString() + "分")
        temp %= 1000 * 60
        val second = temp / 1000
        if (second < 10) {
            sb.append("0")
        }
        sb.append(second.toString() + "秒")
        return sb.toString()
    }

    /**
     * Handles close, image preview, quantity steps and input, and confirm.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.product_sku_close -> dismiss()
            R.id.product_sku_image -> {
                // Opens a browser over every SKU picture in skuBeanList order, starting at the
                // selected SKU or at 0 if none matches.
                val lm = mutableListOf<LocalMedia>()
                var index = 0
                skuBeanList.onEachIndexed { i, b ->
                    val localMedia = LocalMedia()
                    localMedia.path = b.skuPicture
                    // GIFs get an explicit mime type and other files are left as they are.
                    if (b.skuPicture.endsWith("gif", true)) {
                        localMedia.mimeType = "image/gif"
                    }
                    lm.add(localMedia)
                    if (b.id == selectedSku?.id) {
                        index = i
                    }
                }
                activity?.also {
                    PhotoBrowserActivity.start(it, ArrayList(lm), index)
                }
            }
            // The quantity is fixed in VIP mode, so minus, plus and the input do nothing there.
            R.id.product_sku_minus -> {
                if (requireView().findViewById<SwitchView>(R.id.product_sku_switch).isOpened) return
                if (selectedSku == null) {
                    showToast(R.string.choose_sku_first)
                    return
                }
                var sum = requireView().findViewById<TextView>(R.id.et_sku_quantity_input).text.toString()
                // An empty field is reset to 1 instead of being decremented.
                if (TextUtils.isEmpty(sum)) {
                    requireView().findViewById<TextView>(R.id.et_sku_quantity_input).text = "1"
                    return
                }
                val num = sum.toInt()
                // Never goes below 1.
                if (num > 1) {
                    sum = (num - 1).toString()
                    requireView().findViewById<TextView>(R.id.et_sku_quantity_input).text = sum
                }
                requireView().findViewById<TextView>(R.id.product_sku_price).text = String.format(Locale.getDefault(), "%.2f", selectedSku!!.price)
            }
            R.id.product_sku_plus -> {
                if (requireView().findViewById<SwitchView>(R.id.product_sku_switch).isOpened) return
                if (selectedSku == null) {
                    showToast(R.string.choose_sku_first)
                    return
                }
                var sum = requireView().findViewById<TextView>(R.id.et_sku_quantity_input).text.toString()
                // An empty field counts as 1 before the step.
                sum = if (TextUtils.isEmpty(sum)) "1" else sum
                val num = sum.toInt()
                // Never goes above availableStock; with stock 5 and quantity 5, plus leaves 5.
                if (num < selectedSku!!.availableStock) {
                    sum = (num + 1).toString()
                    requireView().findViewById<TextView>(R.id.et_sku_quantity_input).text = sum
                }
                requireView().findViewById<TextView>(R.id.product_sku_price).text = String.format(Locale.getDefault(), "%.2f", selectedSku!!.price)
            }
            R.id.et_sku_quantity_input -> {
                if (requireView().findViewById<SwitchView>(R.id.product_sku_switch).isOpened) return
                if (selectedSku == null) {
                    showToast(R.string.choose_sku_first)
                    return
                }
                // With a stock of one or less the dialog is skipped, since only 1 is possible; the
                // dialog's entry is capped at the stock.
                if (selectedSku!!.availableStock > 1) {
                    CommonAlertDialog.builder(requireActivity())
                        .setTitle("${getString(R.string.inventory)}（${selectedSku!!.availableStock}）")
                        .setMsg(getString(R.string.input_buy_count))
                        .setTitleType(1)
                        .setEditModel(true)
                        .setEditContent(requireView().findViewById<TextView>(R.id.et_sku_quantity_input).text.toString())
                        .setEditMax(selectedSku!!.availableStock.toDouble())
                        .setPositiveButton(null)
                        .build()
                        .show()
                }
            }
            // The button is enabled only when update has set selectedSku, which is why the !!
            // calls below hold.
            R.id.product_sku_sure -> {
                // A missing cached UserInfo means no login, so the login flow starts and the sheet
                // stays open.
                val userInfo = ArmsUtils.obtainAppComponentFromContext(requireActivity()).extras()
                    .get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                if (userInfo == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }

                // A super-VIP-only SKU for a user without super VIP opens a dialog that can go to
                // the VIP center, and the sheet stays open.
                if (selectedSku!!.isSuperVip == 1 && userInfo.superVip != 1) {
                    activity?.also { activity ->
                        MessageDialog.Builder(activity)
                            .setTitle(R.string.moc_black_card_limit)
                            .setMessage(R.string.moc_black_card_limit_tips)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    ARouter.getInstance().build("/PAGE/vip/center")
                                        .navigation(activity, LoginNavigationCallbackImpl())
                                }
                            })
                            .show()
                    }
                    return
                }

                // A product type other than 0 opens the order dialog with the trimmed quantity;
                // type 0 hands the SKU, flagged with VIP mode, to whoever listens on the bus.
                if (product!!.product.type != 0) {
                    val dialog = OrderCreateDialog.newInstance(product!!, selectedSku!!, requireView().findViewById<TextView>(R.id.et_sku_quantity_input).text.toString().trim { it <= ' ' }.toInt())
                    dialog.show(fragmentManager!!, "Order_Create")
                } else {
                    selectedSku?.also {
                        it.useVip = requireView().findViewById<SwitchView>(R.id.product_sku_switch).isOpened
                        EventBus.getDefault().post(selectedSku)
                    }
                }

                // Closes the sheet after either path.
                dismiss()
            }
        }
    }

    /**
     * Safe to call more than once; time calls it first so that only one interval runs.
     */
    internal fun closeCountDownTimer() {
        if (countDownTimer != null) {
            if (!countDownTimer!!.isDisposed) {
                countDownTimer!!.dispose()
            }
            countDownTimer = null
        }
    }

    /**
     * Stops the countdown so that it no longer updates views after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        closeCountDownTimer()
        EventBus.getDefault().unregister(this)

    }

    /**
     * Shows only the reserved combination, pre-checked, and selects the reserved SKU with a
     * quantity of 1.
     */
    override fun toggleToOn(view: SwitchView) {
        if (vipCanChecked.size == 0) return
        view.isOpened = true
        val adapter = FlexDataAdapter(requireContext())
        adapter.setResultData(vipCanChecked)
        adapter.setData(props, dictionary, type)
        // The adapter here gets no select listener, so selectedSku stays the reserved SKU set
        // below.
        adapter.setDefaultCheck(vipCanChecked[0], false)
        requireView().findViewById<MaxHeightRecyclerView>(R.id.product_sku_recycler).adapter = adapter
        // Searches the full SKU list, not skuBeanList, so a reserved SKU with zero stock is still
        // found.
        for (skuBean in product!!.sku.sku) {
            if (skuBean.id == product!!.vip.skuId) {
                selectedSku = skuBean
                break
            }
        }

        requireView().findViewById<TextView>(R.id.et_sku_quantity_input).text = "1"
        requireView().findViewById<TextView>(R.id.product_sku_reserve_tip).text = getString(R.string.only_buy_sku_reserved_when_use_quota)
        requireView().findViewById<TextView>(R.id.product_sku_reserve_tip).setTextColor(resources.getColor(R.color.custom_gray_light))
        update()
    }

    /**
     * Goes back to the normal SKU grid and clears the selection, so the user must pick again.
     */
    override fun toggleToOff(view: SwitchView) {
        if (vipCanChecked.size == 0) return
        view.isOpened = false
        val adapter = FlexDataAdapter(requireContext())
        adapter.setResultData(canChecked)
        adapter.setData(props, dictionary, type)
        adapter.setOnSkuSelectListener(object : FlexDataAdapter.OnSkuSelectListener {
            override fun resultSku(l: Long?) {
                l.let {
                    if (it != -1L) {
                        for (i in 0 until canChecked.size) {
                            if (canChecked[i] == it) {
                                selectedSku = skuBeanList[i]
                                requireView().findViewById<TextView>(R.id.et_sku_quantity_input).isEnabled = true
                                break
                            }
                        }

                    } else {
                        selectedSku = null
                    }
                    update()

                }
            }
        })
        requireView().findViewById<MaxHeightRecyclerView>(R.id.product_sku_recycler).adapter = adapter
        selectedSku = null
        requireView().findViewById<TextView>(R.id.product_sku_reserve_tip).text = getString(R.string.quota_cancel_when_max_limit)
        requireView().findViewById<TextView>(R.id.product_sku_reserve_tip).setTextColor(resources.getColor(R.color.custom_red))
        update()
    }

    /**
     * Text posted on the event bus with the tag edit_result replaces the quantity; update is not
     * called here.
     */
    @Subscriber(tag = "edit_result")
    fun onEvent(str: String) {
        requireView().findViewById<TextView>(R.id.et_sku_quantity_input).text = str
    }

    companion object {
        /**
         * Packs the product and the VIP flag under the keys that onCreate reads.
         */
        fun newInstance(product: ProductDetail, showSku: Boolean): OrderSkuDialog = OrderSkuDialog().apply {
            arguments = bundleOf(
                "KEY_OBJECT" to product,
                "KEY_BOOLEAN" to showSku
            )
        }

        /**
         * Returns up to n primes below 10 000 by trial division against every smaller number; for
         * n = 50 the last one is 229.
         */
        private fun getPrimeNumber(n: Int): List<Long> {
            val res = arrayListOf<Long>()
            var i = 2
            while (i < 10000 && res.size < n) {
                var isPrime = true
                var j = 2
                while (j < i) {
                    if (i % j == 0) {
                        isPrime = false
                        break
                    }
                    j++
                }
                if (isPrime) {
                    res.add(i.toLong())
                }
                i++
            }

            return res
        }
    }
}
