/*
 * Lets the user put a held property item up for resale. It shows the item card and collects a
 * selling price, pictures, a delivery choice, a city and a payment option, then submits a transfer
 * request. The price is cleaned up as it is typed, and the net amount after a one percent
 * deduction is shown beside it. Publishing runs in a fixed order: the header corner click checks
 * the price, getBandStatus checks that the chosen payment account is bound, nextStep uploads any
 * pictures, the "TAG_Upload" event reports the upload result, and sell posts the form. The city
 * comes from the address dialog or from a reverse lookup of the device location once location
 * permission is held.
 */
package com.dralania.mokeng.module.property

import android.Manifest
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.View

import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.broadcast.BroadcastManager
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.listener.OnItemClickListener
import com.luck.picture.lib.tools.ScreenUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.BaiDu
import com.dralania.mokeng.app.data.entity.PropertyInfo
import com.dralania.mokeng.app.data.entity.UserBand
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.GoodsEvent
import com.dralania.mokeng.app.event.UploadEvent
import com.dralania.mokeng.app.pictureselector.BroadcastReceiverImpl
import com.dralania.mokeng.app.pictureselector.GlideEngine
import com.dralania.mokeng.app.pictureselector.GridImageAdapter
import com.dralania.mokeng.app.pictureselector.MyResultCallback
import com.dralania.mokeng.app.pictureselector.OnAddPicClickListenerImpl
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.FullyGridLayoutManager
import com.dralania.mokeng.app.utils.LocationUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.oss.OssService
import com.dralania.mokeng.app.utils.oss.PicUpLoadBean
import com.dralania.mokeng.app.webDirs
import com.dralania.mokeng.widget.BandAliDialog
import com.dralania.mokeng.widget.MyProgressDialog
import com.zbc.mwkdialog.AddressDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.property_activity_sell.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

import pub.devrel.easypermissions.EasyPermissions

@Route(path = "/PAGE/property/goods/sell")
class GoodsSellActivity : MySupportActivity<IPresenter>(), EasyPermissions.PermissionCallbacks {

    /**
     * Created lazily in nextStep and set back to null in uploadEvent, so each upload shows a fresh
     * dialog instance.
     */
    private var progressDialog: MyProgressDialog? = null
    /**
     * Filled by route injection under the key KEY_OBJECT; initData finishes the screen when it was
     * never set, so every later use can treat it as present.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var propertyInfo: PropertyInfo
    /**
     * Delivery choice, either 0 or 1. The product_new_price_express click flips it, updateView
     * draws it, and sell sends it as expressType.
     */
    private var type = 0
    /**
     * Set by the address dialog or by getCityName; it stays empty when neither has run and is sent
     * as proAddress either way.
     */
    private var mCity = ""
    /**
     * Only fine location is checked and requested; initData asks for it with request code 1.
     */
    private val mPerms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    private val adapter by lazy { GridImageAdapter(activity) }
    /**
     * Registered at the end of initData and unregistered in onDestroy under the same
     * preview-delete action string.
     */
    private val broadcastReceiver by lazy { BroadcastReceiverImpl(adapter) }
    /**
     * Rebuilt by nextStep and read by getImageUrl when sell builds the form, so it must stay
     * unchanged between the upload starting and sell running.
     */
    private val picUpLoadBeans: MutableList<PicUpLoadBean> by lazy { mutableListOf<PicUpLoadBean>() }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.property_activity_sell
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Without the injected item the layout cannot be filled, so the screen closes before any
        // other setup or receiver registration.
        if (!::propertyInfo.isInitialized) {
            finish()
            return
        }
        adapter.setOnAddPicClickListener(OnAddPicClickListenerImpl(activity, adapter = adapter, resultListener = MyResultCallback(adapter)))
        adapter.setOnItemClickListener(OnItemClickListener { v, position ->
            if (adapter.data.size > position) {
                val media = adapter.data[position]
                when (PictureMimeType.getMimeType(media.mimeType)) {
                    PictureConfig.TYPE_VIDEO -> {
                        // The Android Q copy path is preferred when it is non-empty; otherwise the
                        // original path is played.
                        val videoPath: String = if (TextUtils.isEmpty(media.androidQToPath)) {
                            media.path
                        } else {
                            media.androidQToPath
                        }
                        // video
                        PictureSelector.create(activity)
                            .themeStyle(R.style.picture_default_style)
                            .setPictureStyle(adapter.onAddPicClickListener.pictureStyle)
                            .externalPictureVideo(videoPath)
                    }
                    else -> {
                        // 预览图片 可自定长按保存路径
                        PictureSelector.create(activity)
                            .themeStyle(R.style.picture_default_style)
                            .setPictureStyle(adapter.onAddPicClickListener.pictureStyle)
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .isNotPreviewDownload(false)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .openExternalPreview(position, adapter.data)
                    }
                }
            }
        })
        product_new_pic.adapter = adapter
        // Three-column grid; the item decoration below adds 15dp spacing between cells.
        product_new_pic.layoutManager = FullyGridLayoutManager(activity, 3, 1, false)
        product_new_pic.addItemDecoration(GridSpacingItemDecoration(3, ScreenUtils.dip2px(this, 15f), false))
        product_new_pic.adapter = adapter
        // The true flag makes 15 a dip size. The same span instance is applied to both hint
        // strings.
        val absoluteSizeSpan = AbsoluteSizeSpan(15, true)
        val spannableString = SpannableString(getString(R.string.auto_calculate))
        spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        goods_sell_price_real.hint = SpannedString(spannableString)
        val priceHint = SpannableString(getString(R.string.input_selling_price))
        priceHint.setSpan(absoluteSizeSpan, 0, priceHint.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        goods_sell_price_edit.hint = SpannedString(priceHint)
        goods_sell_price_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                var s = text
                if (s.toString().contains(".")) {
                    // Counts the digits after the point and keeps two. For example, "12.345" has
                    // length 6 and the point at index 2, so 6 - 1 - 2 = 3 > 2, and the text
                    // becomes "12.34".
                    if (s.length - 1 - s.toString().indexOf(".") > 2) {
                        // 获取小数点后两位
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3)
                        // 替换edit内容
                        goods_sell_price_edit.setText(s)
                        // 下面这个比较好理解，因为更新了内容所以我们要把光标重新定位，不然会出现光标回到第一位的问题，我们还是定位到最后
                        goods_sell_price_edit.setSelection(s.length)
                    }
                }

                // 如果第一位是.则前面加上0
                if (s.toString().trim { it <= ' ' }.substring(0) == ".") {
                    // A lone "." becomes "0." and the cursor moves to index 2, after the point.
                    s = "0$s"
                    goods_sell_price_edit.setText(s)
                    goods_sell_price_edit.setSelection(2)
                }
                // 以0开头且后面不是小数点时只保留0
                if (s.toString().startsWith("0")) {
                    // "05" is cut to "0" and the method returns; "0.5" is kept because its second
                    // character is the point.
                    if (s.toString().trim { it <= ' ' }.length > 1) {
                        val substring = s.toString().substring(1, 2)
                        if (substring != ".") {
                            goods_sell_price_edit.setText(s.subSequence(0, 1))
                            goods_sell_price_edit.setSelection(1)
                            return
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Clearing the price also clears the net field, so afterTextChanged never parses
                // empty text.
                if (s.toString().isBlank()) {
                    goods_sell_price_real.setText("")
                } else {
                    val b1 = BigDecimal(goods_sell_price_edit.text.toString())
                    val f1 = BigDecimal("1")
                    // Net price = price - price × 1/100, truncated to two decimals. For example,
                    // 12.34 - 0.1234 = 12.2166, which shows as 12.21; 100 gives 99.00.
                    val real = b1.subtract(b1.multiply(f1.divide(BigDecimal(100)))).setScale(2, BigDecimal.ROUND_DOWN)
                    goods_sell_price_real.setText(real.toString())
                }
            }
        })
        // Loads the item picture at 160dp with center crop and 4dp rounded corners.
        GlideArms.with(activity)
            .load(propertyInfo.skuPicture)
            .apply(RequestOptions().override(dp2px(160)).transform(CenterCrop(), RoundedCorners(dp2px(4))))
            .into(property_card_pic)

        property_card_name.text = propertyInfo.pName
        property_card_activation_code.text = propertyInfo.vipCode
        order_goods_sell_sku.text = propertyInfo.skuProperties

        order_goods_sell_reserve.text = CommonUtils.changTVsize(String.format(Locale.getDefault(), "%.2f", propertyInfo.price), false)

        // With permission already granted the city lookup starts at once. Otherwise it waits for
        // onPermissionsGranted.
        if (EasyPermissions.hasPermissions(activity, *mPerms)) {
            LocationUtils.getCNBylocation(activity)
            if (LocationUtils.location != null) {
                // The lookup only runs when LocationUtils already holds a location; the
                // coordinates are sent as "latitude,longitude".
                getCityName("${LocationUtils.location.latitude},${LocationUtils.location.longitude}")
            }
        } else {
            // The result comes back through onRequestPermissionsResult, which EasyPermissions
            // routes to onPermissionsGranted or onPermissionsDenied.
            EasyPermissions.requestPermissions(this, "需要申请定位权限", 1, *mPerms)
        }
        BroadcastManager.getInstance(activity)
            .registerReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position")
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .keyboardEnable(true)
            .statusBarDarkFont(true)
            .fitsLayoutOverlapEnable(true)
            .statusBarView(R.id.view)
            .navigationBarColor(R.color.common_window_background_color)
            .init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the receiver added at the end of initData, using the same action string.
        BroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position")
    }

    @OnClick(R.id.header_left, R.id.product_new_price_express, R.id.pay_ali_layout, R.id.pay_wechat_layout, R.id.product_new_city, R.id.header_corner)
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> {
                finish()
            }
            R.id.header_corner -> {
                val gstr = goods_sell_price_edit.text.toString().trim()
                // Empty input and any value that parses to zero, such as "0" or "0.00", are
                // rejected with a toast.
                if (!TextUtils.isEmpty(gstr) && gstr.toDouble() != 0.0) {
                    val str = goods_sell_price_real.text.toString().trim()
                    // The limits below are checked on the net price from goods_sell_price_real,
                    // not on the entered price.
                    val price = str.toDouble()
                    // The 1 to 5000 range applies only when pay_ali is unchecked. For example, an
                    // entered 5050 nets 4999.50 and passes.
                    if (!pay_ali.isChecked) {
                        if (price > 5000) {
                            MessageDialog.Builder(activity)
                                .setMessage("微信收款金额不得高于5000元请重新输入，若要发布高于5000元的商品请选择支付宝作为收款方式")
                                .setConfirm(R.string.common_cancel).setCancel(null).show()
                            return
                        }
                        if (price < 1) {
                            showToast(this, "微信收款金额不得低于1元，请重新输入")
                            return
                        }
                    }
                    // The empty argument is ignored; getBandStatus also runs when the
                    // "TAG_UserBand_Success" event arrives.
                    getBandStatus("")
                } else {
                    showToast(this, R.string.not_input_correct_amount)
                }
            }
            R.id.product_new_price_express -> {
                // Each click flips between 0 and 1 and then redraws the two labels.
                type = if (type == 0) 1 else 0
                updateView()
            }
            R.id.pay_ali_layout -> {
                // The two layouts keep exactly one payment option checked.
                pay_ali.isChecked = true
                pay_wechat.isChecked = false
            }
            R.id.pay_wechat_layout -> {
                pay_ali.isChecked = false
                pay_wechat.isChecked = true
            }
            R.id.product_new_city -> {
                AddressDialog.Builder(activity)
                    .setTitle(getString(R.string.address_title))
                    .setIgnoreArea()
                    .setListener(object : AddressDialog.OnListener {
                        // Only the city is kept; the province and area values are dropped.
                        override fun onSelected(dialog: BaseDialog?, province: String?, city: String, area: String?) {
                            mCity = city
                            product_new_city.text = city
                        }

                    })
                    .show()
            }
        }
    }

    private fun updateView() {
        // Values other than 0 and 1 leave the view as it is.
        when (type) {
            0 -> {
                product_new_price_express_left.setTextColor(resources.getColor(R.color.custom_gray_light))
                product_new_price_express_right.setTextColor(resources.getColor(R.color.custom_black))
                product_new_price_express_view1.visibility = View.GONE
                product_new_price_express_view2.visibility = View.VISIBLE
            }
            1 -> {
                product_new_price_express_left.setTextColor(resources.getColor(R.color.custom_black))
                product_new_price_express_right.setTextColor(resources.getColor(R.color.custom_gray_light))
                product_new_price_express_view1.visibility = View.VISIBLE
                product_new_price_express_view2.visibility = View.GONE
            }
        }
    }

    fun nextStep() {
        // With pictures, publishing waits for the upload event; without them, the form is sent at
        // once.
        if (adapter.data.size > 0) {
            picUpLoadBeans.clear()
            for (media in adapter.data) {
                val picUpLoadBean = PicUpLoadBean()
                // Path priority is the Android Q copy, then the compressed file, then the original
                // path.
                picUpLoadBean.picPath = when {
                    !TextUtils.isEmpty(media.androidQToPath) -> media.androidQToPath
                    media.isCompressed -> media.compressPath
                    else -> media.path
                }
                picUpLoadBean.serviceName = media.webDirs(activity, "image/transfer")
                // Every bean here gets media type 1, so getImageUrl includes all of them.
                picUpLoadBean.mediaType = 1
                picUpLoadBean.height = media.height
                picUpLoadBean.width = media.width
                picUpLoadBeans.add(picUpLoadBean)
            }
            // The upload runs outside this method; its outcome arrives later as the "TAG_Upload"
            // event handled by uploadEvent.
            OssService.startService(activity, picUpLoadBeans)
            if (progressDialog == null) progressDialog = MyProgressDialog.newInstance()
            progressDialog?.let {
                // These checks keep the same fragment from being shown twice if nextStep runs
                // again before the dialog closes.
                if (!it.isAdded && !it.isVisible && !it.isRemoving) {
                    it.show(supportFragmentManager, "Dialog_Progress")
                }
            }
        } else {
            // Clearing first makes getImageUrl return an empty string, so no picture URLs are
            // sent.
            picUpLoadBeans.clear()
            sell()
        }
    }

    @Subscriber(tag = "TAG_UserBand_Success")
    fun getBandStatus(string: String) {
        repositoryManager
            .obtainRetrofitService(UserService::class.java)
            .checkUserBand()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ErrorHandleSubscriber<List<UserBand>>(errorHandler) {
                override fun onNext(t: List<UserBand>) {
                    // run is inline, so each return below leaves onNext entirely and skips the
                    // dialog at the end.
                    t.run {
                        val band = 21
                        for (u in t) {
                            // Only bound entries count. A type 0 entry matches when pay_ali is
                            // checked, and a type 21 entry matches when it is not. The first match
                            // continues to nextStep.
                            if (u.isBand == 1) {
                                when (u.type) {
                                    0 -> {
                                        if (pay_ali.isChecked) {
                                            nextStep()
                                            return
                                        }
                                    }
                                    21 -> {
                                        if (!pay_ali.isChecked) {
                                            nextStep()
                                            return
                                        }
                                    }
                                }
                            }
                        }
                        // When no bound entry fits the chosen option, the dialog opens with 0 or
                        // 21, the same codes sell sends as paymentType.
                        BandAliDialog.newInstance(if (pay_ali.isChecked) 0 else band).show(supportFragmentManager, "Band_Ali")
                    }
                }

            })
    }

    @Subscriber(tag = "TAG_Upload")
    fun uploadEvent(event: UploadEvent) {
        progressDialog?.run {
            // The dialog is dismissed only if its window is currently showing.
            if (dialog != null && dialog!!.isShowing) dismiss()
        }
        progressDialog = null
        // On failure the form is not sent. Pressing publish again rebuilds the uploads from
        // scratch.
        if (event.isSuccess) {
            sell()
        } else {
            showToast(this, event.errorMsg)
        }
    }

    fun sell() {
        val map: HashMap<String, Any> = HashMap()
        // A null or blank vipCodeId leaves the key out of the request.
        propertyInfo.vipCodeId?.let { vipCodeId ->
            if (!vipCodeId.isBlank()) {
                map["vipCodeId"] = vipCodeId
            }
        }
        // The entered price is sent as typed, not the net amount shown beside it.
        map["presentPrice"] = goods_sell_price_edit.text.toString()
        map["paymentType"] = if (pay_ali.isChecked) 0 else 21
        map["expressType"] = type
        map["picUrls"] = this.getImageUrl()
        map["remark"] = goods_sell_remark.text.toString()
        map["proAddress"] = mCity
        repositoryManager
            .obtainRetrofitService(CommonService::class.java)
            .propertyTransfer(map)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .map { t -> true }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {

                override fun onNext(t: Boolean) {
                    // Toasts success and closes the screen, then posts GoodsEvent for other
                    // subscribers.
                    super.onNext(t)
                    showToast(this@GoodsSellActivity, R.string.publish_success)
                    finish()
                    EventBus.getDefault().post(GoodsEvent())
                }
            })
    }

    private fun getImageUrl(): String {
        val builder = StringBuilder()
        for (bean in picUpLoadBeans) {
            // Skips beans of type 2. Each kept bean adds the fixed storage prefix plus its
            // serviceName and a comma, so beans "a" and "b" give "<prefix>a,<prefix>b".
            if (bean.mediaType != 2) {
                builder.append("https://oss-bucket.example/" + bean.serviceName)
                builder.append(",")
            }
        }
        // Drops the trailing comma; with no kept beans the result is an empty string.
        return if (builder.isEmpty()) "" else builder.substring(0, builder.length - 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls one of the two callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        //当允许权限后返回
        if (EasyPermissions.hasPermissions(activity, *mPerms)) {
            LocationUtils.getCNBylocation(activity)
            if (LocationUtils.location != null) {
                getCityName("${LocationUtils.location.latitude},${LocationUtils.location.longitude}")
            }
        } else {
            showToast(this, "尚未赋予对应权限")
        }
    }

    private fun getCityName(location: String) {
        repositoryManager.obtainRetrofitService(CommonService::class.java)
            .baidu("json", location)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ErrorHandleSubscriber<BaiDu>(errorHandler) {
                // Nothing is read here; the address is taken from the error path below.
                override fun onNext(t: BaiDu) {

                }

                // 定位结果通过 ServiceException 中的原始 json 返回
                override fun onError(t: Throwable) {
                    if (t is ServiceException) {
                        val json = t.json
                        try {
                            // Parses the raw JSON into the same BaiDu type. The city is updated
                            // only when status is "OK" and both result and addressComponent are
                            // present.
                            val baiDu: BaiDu = Gson().fromJson(json, BaiDu::class.java)
                            baiDu.run {
                                if ("OK" == status && result != null && result.addressComponent != null) {
                                    mCity = result.addressComponent.city
                                    product_new_city.text = mCity
                                }
                            }
                        } catch (e: Exception) {
                            // A parse failure is only logged, and mCity keeps its previous value.
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Without permission no lookup runs, and the city can still be picked from the address
        // dialog.
        showToast(this, "尚未赋予对应权限")
    }
}
