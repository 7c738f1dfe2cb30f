/*
 * Lets the user edit the sale settings of an item they already have listed. The screen is
 * prefilled from the injected productDetail and covers the selling price, delivery choice, payment
 * method, city, description and pictures. Tapping header_corner checks the entered amounts and
 * then calls getBandStatus to confirm that an account is bound for the chosen payment method.
 * nextStep then uploads new pictures through OssService and waits for the TAG_Upload event in
 * uploadEvent. Finally sell posts everything to productEdit. These steps share type, mCity,
 * picUpLoadBeans, progressDialog and the lazily built adapter, so they must run in that order.
 */
package com.dralania.mokeng.module.property

import android.Manifest
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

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
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnItemClickListener
import com.luck.picture.lib.tools.ScreenUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.BaiDu
import com.dralania.mokeng.app.data.entity.ProductDetail
import com.dralania.mokeng.app.data.entity.UserBand
import com.dralania.mokeng.app.event.GoodsEvent
import com.dralania.mokeng.app.event.UploadEvent
import com.dralania.mokeng.app.pictureselector.BroadcastReceiverImpl
import com.dralania.mokeng.app.pictureselector.GlideEngine
import com.dralania.mokeng.app.pictureselector.GridImageAdapter
import com.dralania.mokeng.app.pictureselector.MyResultCallback
import com.dralania.mokeng.app.pictureselector.OnAddPicClickListenerImpl
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.FullyGridLayoutManager
import com.dralania.mokeng.app.utils.LocationUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.oss.OssService
import com.dralania.mokeng.app.utils.oss.PicUpLoadBean
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.webDirs
import com.dralania.mokeng.widget.BandAliDialog
import com.dralania.mokeng.widget.MyProgressDialog
import com.zbc.mwkdialog.AddressDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.property_activity_sell.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

import pub.devrel.easypermissions.EasyPermissions

import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

@Route(path = "/PAGE/property/goods/sell/edit")
class GoodsSellEditActivity : MySupportActivity<IPresenter>(), EasyPermissions.PermissionCallbacks {
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.property_activity_sell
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

    /**
     * Created by nextStep while pictures upload. It is dismissed and reset to null in uploadEvent,
     * so each upload round gets a fresh dialog.
     */
    private var progressDialog: MyProgressDialog? = null
    /**
     * Delivery choice, 0 or 1. It is read from the product, toggled by product_new_price_express,
     * drawn by updateView and sent as expressType.
     */
    private var type = 0
    /**
     * City sent as proAddress. It can be set by the product's stored address, the address dialog
     * or the location lookup, and the last one to run wins.
     */
    private var mCity = ""
    private val mPerms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    /**
     * Injected by the router under KEY_OBJECT. initData finishes the screen when it was never set,
     * because every later step reads it.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var productDetail: ProductDetail
    override fun initData(savedInstanceState: Bundle?) {
        // Without this return, the first productDetail access below would throw
        // UninitializedPropertyAccessException.
        if (!::productDetail.isInitialized) {
            finish()
            return
        }
        // Taps on the add cell go to the shared picker helper, and picked media is added back into
        // this same adapter by MyResultCallback.
        adapter.setOnAddPicClickListener(OnAddPicClickListenerImpl(activity, adapter = adapter, resultListener = MyResultCallback(adapter)))
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The bounds check skips taps on positions past the data, such as the add cell.
                if (adapter.data.size > position) {
                    val media = adapter.data[position] as LocalMedia
                    val mimeType = PictureMimeType.getMimeType(media.mimeType)
                    // 2 为视频，其余按图片预览
                    if (mimeType != 2) {
                        PictureSelector.create(activity)
                                .themeStyle(R.style.picture_default_style)
                                .setPictureStyle(adapter.onAddPicClickListener.pictureStyle)
                                .setRequestedOrientation(-1)
                                .isNotPreviewDownload(false)
                                .imageEngine(GlideEngine.createGlideEngine()).openExternalPreview(
                                        position, adapter.data)
                    } else {
                        PictureSelector.create(activity)
                                .themeStyle(R.style.picture_default_style)
                                .setPictureStyle(adapter.onAddPicClickListener.pictureStyle)
                                .externalPictureVideo(if (TextUtils.isEmpty(media.androidQToPath))
                                    media.path
                                else
                                    media.androidQToPath)
                    }
                }
            }
        })
        product_new_pic.adapter = adapter
        product_new_pic.layoutManager = FullyGridLayoutManager(activity, 3,
                GridLayoutManager.VERTICAL, false)
        product_new_pic.addItemDecoration(GridSpacingItemDecoration(3, ScreenUtils.dip2px(this, 15f), false))
        product_new_pic.adapter = adapter

        // A single 15dp span (dip = true) shrinks both hints, so the placeholder text stays
        // smaller than the typed amount.
        val span = AbsoluteSizeSpan(15, true)
        val spannableString = SpannableString(getString(R.string.auto_calculate))
        spannableString.setSpan(span, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        goods_sell_price_real.hint = SpannedString(spannableString)

        val spannableString2 = SpannableString(getString(R.string.input_selling_price))
        spannableString2.setSpan(span, 0, spannableString2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        goods_sell_price_edit.hint = SpannedString(spannableString2)

        // Keeps the edited price in a two-decimal form and mirrors the amount received into
        // goods_sell_price_real.
        goods_sell_price_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isBlank()) {
                    goods_sell_price_real.setText("")
                    return
                }
                // The received amount is the price minus 1%, rounded down to cents. For example,
                // 100 gives 100 − 1.00 = 99.00, and 12.34 gives 12.34 − 0.1234 = 12.2166, which
                // becomes 12.21.
                var bigDecimal = BigDecimal(goods_sell_price_edit.text.toString())
                val bigDecimal2 = bigDecimal.subtract(bigDecimal.multiply((BigDecimal("1")).divide(BigDecimal(100)))).setScale(2, BigDecimal.ROUND_DOWN)
                goods_sell_price_real.setText(bigDecimal2.toString())
            }

            override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
            ) {

            }

            // Each setText below fires this watcher again with the corrected text.
            // afterTextChanged therefore recomputes the received amount from the cleaned value.
            override fun onTextChanged(
                    ss: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
                //小数点后只能输入两位小数
                var s = ss
                if (s.toString().contains(".")) {
                    // This counts the digits after the point. For "12.345", indexOf('.') is 2 and
                    // 6 − 1 − 2 = 3 > 2, so the text is cut to subSequence(0, 5) = "12.34" and the
                    // cursor moves to the end.
                    if (s.length - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(
                                0,
                                s.toString().indexOf(".") + 3
                        )
                        goods_sell_price_edit.setText(s)
                        goods_sell_price_edit.setSelection(s.length)
                    }
                }
                //只输入“.”时前面补0
                if (s.toString().trim { it <= ' ' } == ".") {
                    s = "0$s"
                    goods_sell_price_edit.setText(s)
                    goods_sell_price_edit.setSelection(2)
                }
                // A leading zero is kept only when a point follows it. "05" becomes "0", while
                // "0.5" passes through.
                if (s.toString().startsWith("0")) {
                    if (s.toString().trim { it <= ' ' }.length > 1) {
                        //修复输入01这种情况的发生
                        val secondStr = s.toString().substring(1, 2)
                        if (secondStr != ".") {
                            goods_sell_price_edit.setText(s.subSequence(0, 1))
                            goods_sell_price_edit.setSelection(1)
                            return
                        }
                    }
                }
            }
        })
        // Card preview: the SKU picture is cropped to 160dp with 4dp rounded corners, shown next
        // to the code's name, activation code and SKU properties.
        GlideArms.with(activity).load(productDetail.vipCodeInfo.skuPicture)
                .apply(RequestOptions().override(160.dp2px()).transform(CenterCrop(), RoundedCorners(4.dp2px())))
                .into(property_card_pic)
        property_card_name.text = productDetail.vipCodeInfo.pName
        property_card_activation_code.text = productDetail.vipCodeInfo.vipCode
        order_goods_sell_sku.text = productDetail.vipCodeInfo.skuProperties
        order_goods_sell_reserve.text = CommonUtils.changTVsize(String.format(Locale.getDefault(), "%.2f", productDetail.vipCodeInfo.price), false)

        // With permission, the last known location is looked up now. Otherwise the request result
        // arrives in onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(activity, *mPerms)) {
            LocationUtils.getCNBylocation(activity)
            if (LocationUtils.location != null) {
                // The coordinates are passed as a single "latitude,longitude" string.
                getCityName(LocationUtils.location.latitude.toString() + "," + LocationUtils.location.longitude)
            }
        } else {
            EasyPermissions.requestPermissions(this, "需要申请定位权限", 1, *mPerms)
        }

        // The stored delivery choice is drawn before the user can toggle it.
        type = productDetail.product.expressType
        updateView()
        // Existing product images are loaded into the picture grid as LocalMedia entries whose
        // path is the remote URL.
        adapter.setList(ArrayList<LocalMedia>().apply {
            productDetail.image?.forEach {
                val localMedia = LocalMedia()
                localMedia.path = it.url
                // "123" in cutPath marks an entry as an already-hosted image. nextStep checks for
                // this marker so it does not assign the entry an upload directory.
                localMedia.cutPath = "123"
                this@apply.add(localMedia)
            }
        })
        adapter.notifyDataSetChanged()
        if (productDetail.product.description != null) goods_sell_remark.setText(productDetail.product.description)
        if (productDetail.product.proAddress?.isNotBlank() == true) {
            mCity = productDetail.product.proAddress
            product_new_city.setText(mCity)
        }
        // Locale.US forces a point as the decimal separator, so the watcher's BigDecimal parse and
        // the "." checks work on the prefilled text. Setting the text also fills
        // goods_sell_price_real through afterTextChanged.
        goods_sell_price_edit.setText(String.format(Locale.US, "%.2f", productDetail.product.presentPrice))
        // Payment type 0 checks Alipay, while 21 or 22 check WeChat. Any other value leaves both
        // unchecked, and submission then treats it as WeChat because only pay_ali is tested.
        pay_ali.isChecked = productDetail.product.paymentType == 0
        pay_wechat.isChecked = productDetail.product.paymentType == 21 || productDetail.product.paymentType == 22

        // Lets the picture previewer remove an entry from the grid when the user deletes it in
        // preview. onDestroy unregisters the same receiver and action.
        BroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver,
                "com.luck.picture.lib.action.delete_preview_position")
    }

    override fun onDestroy() {
        super.onDestroy()
        BroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver,
                "com.luck.picture.lib.action.delete_preview_position")
    }

    /**
     * Both are lazy so that the receiver and the click listeners all share the one adapter
     * instance created on first use.
     */
    private val broadcastReceiver by lazy { BroadcastReceiverImpl(adapter) }
    private val adapter by lazy { GridImageAdapter(activity) }

    @OnClick(R.id.header_left, R.id.product_new_price_express, R.id.header_corner, R.id.product_new_city, R.id.pay_ali_layout, R.id.pay_wechat_layout)
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> finish()
            R.id.product_new_price_express -> {
                // Flips between the two delivery options. Any value other than 0 becomes 0.
                type = if (type == 0) {
                    1
                } else {
                    0
                }
                updateView()
            }
            R.id.header_corner -> {
                // Validates the price text the user typed.
                val payMoney= goods_sell_price_edit.text.toString().trim()
                if( payMoney.isNullOrEmpty()||payMoney.toFloat()==0f){
                    showToast(this,R.string.not_input_correct_amount)
                    return
                }
                // The payment limits are checked against the amount after the 1% deduction, not
                // against the typed price.
                val amount= goods_sell_price_real.text.toString().trim().toDouble()
                // Only WeChat is capped: a received amount above 5000 shows a dialog and stops.
                // Alipay has no upper or lower check here.
                if (!pay_ali.isChecked&&amount > 5000) {
                    MessageDialog.Builder(activity)
                            .setMessage("微信收款金额不得高于5000元请重新输入，若要发布高于5000元的商品请选择支付宝作为收款方式")
                            .setConfirm(R.string.common_cancel)
                            .setCancel(null)
                            .show()
                }else{
                    // For WeChat, a received amount below 1 is rejected. Typing 1.00 gives 0.99,
                    // so it fails this check.
                    if(!pay_ali.isChecked&&amount<1){
                        showToast(this,"微信收款金额不得低于1元，请重新输入")
                        return
                    }

                    // The empty string only satisfies the subscriber signature. getBandStatus
                    // ignores its argument.
                    getBandStatus("")
                }

            }

            R.id.product_new_city -> {
                AddressDialog.Builder(activity)
                        .setTitle(getString(R.string.address_title))
                        .setIgnoreArea()
                        .setListener(object : AddressDialog.OnListener {

                            override fun onSelected(
                                    dialog: BaseDialog,
                                    province: String,
                                    city: String,
                                    area: String
                            ) {
                                // The province and area are dropped. Only the city is kept and
                                // sent.
                                mCity = city
                                product_new_city.text = city
                            }
                        })
                        .show()
            }
            // The two layouts act as a radio pair, so exactly one option is checked after either
            // tap.
            R.id.pay_ali_layout -> {
                pay_ali.isChecked = true
                pay_wechat.isChecked = false
            }
            R.id.pay_wechat_layout -> {
                pay_ali.isChecked = false
                pay_wechat.isChecked = true
            }
        }
    }

    /**
     * Receives the result of the OssService upload started in nextStep. The progress dialog is
     * closed whether the upload succeeded or failed.
     */
    @Subscriber(tag = "TAG_Upload")
    fun uploadEvent(event: UploadEvent) {
        progressDialog?.run {
            if (dialog?.isShowing == true) {
                dismiss()
            }
            progressDialog = null
        }
        // The listing is saved only after a successful upload, and sell reads the picUpLoadBeans
        // filled by nextStep.
        if (event.isSuccess) {
            sell()
        } else {
            showToast(this, event.errorMsg)
        }
    }

    /**
     * Highlights the chosen delivery option. Type 1 darkens the left label and shows view1, and 0
     * darkens the right label and shows view2. Other values leave the views as they were.
     */
    private fun updateView() {
        when (type) {
            1 -> {
                product_new_price_express_left.setTextColor(resources.getColor(R.color.custom_black))
                product_new_price_express_right.setTextColor(resources.getColor(R.color.custom_gray_light))
                product_new_price_express_view1.visibility = View.VISIBLE
                product_new_price_express_view2.visibility = View.GONE
            }
            0 -> {
                product_new_price_express_left.setTextColor(resources.getColor(R.color.custom_gray_light))
                product_new_price_express_right.setTextColor(resources.getColor(R.color.custom_black))
                product_new_price_express_view1.visibility = View.GONE
                product_new_price_express_view2.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Holds the upload list from the latest nextStep. getImageUrl later rebuilds picUrls from it.
     */
    private val picUpLoadBeans: MutableList<PicUpLoadBean> by lazy {
        ArrayList<PicUpLoadBean>()
    }

    /**
     * Builds one PicUpLoadBean per grid entry and starts the upload. With no pictures it skips the
     * upload and calls sell directly, which sends an empty picUrls.
     */
    fun nextStep() {
        if (adapter.data.size > 0) {
            picUpLoadBeans.clear()
            adapter.data.forEach {
                val picUpLoadBean = PicUpLoadBean()
                // Already-hosted images keep their URL in picPath and get no serviceName.
                // getImageUrl then sends that URL unchanged.
                if (!TextUtils.isEmpty(it.cutPath) && it.cutPath == "123") {
                    picUpLoadBean.picPath = if (!TextUtils.isEmpty(it.androidQToPath)) {
                        it.androidQToPath
                    } else {
                        if (it.isCompressed) {
                            it.compressPath
                        } else {
                            it.path
                        }
                    }
                } else {
                    // New local media uses the compressed file when there is one.
                    picUpLoadBean.picPath = if (it.isCompressed) {
                        it.compressPath
                    } else {
                        it.path
                    }
                    // Only new media gets a serviceName: an upload directory under
                    // "image/transfer" that getImageUrl turns into the hosted address.
                    picUpLoadBean.serviceName = it.webDirs(activity, "image/transfer")
                }
                picUpLoadBeans.add(picUpLoadBean)
            }
            // The upload runs outside this screen, and its completion comes back only through the
            // TAG_Upload event.
            OssService.startService(activity, picUpLoadBeans)
            if (progressDialog == null) {
                progressDialog = MyProgressDialog.newInstance()
            }
            progressDialog?.run {
                // The checks on isAdded, isVisible and isRemoving stop the same fragment from
                // being shown twice when nextStep runs again before the upload ends.
                if (!isAdded && !isVisible && !isRemoving) {
                    show(supportFragmentManager, "Dialog_Progress")
                }
            }
        } else {
            picUpLoadBeans.clear()
            this.sell()
        }
    }

    /**
     * Runs from the submit tap and also whenever an event tagged TAG_UserBand_Success is posted,
     * so the submit flow continues after the user binds an account.
     */
    @Subscriber(tag = "TAG_UserBand_Success")
    fun getBandStatus(message: String) {
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .checkUserBand()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map<List<UserBand>> { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<UserBand>>(errorHandler) {
                    override fun onNext(userBandList: List<UserBand>) {
                        var done = false
                        // Looks for a bound entry (isBand 1) that matches the selection: type 0
                        // when Alipay is checked, or type 21 otherwise. For example, a bound
                        // type-0 entry with WeChat selected does not count.
                        for (userBand in userBandList) {
                            if (userBand.isBand == 1) {
                                if (userBand.type == 0) {
                                    if (pay_ali.isChecked) {
                                        done = true
                                        break
                                    }
                                }
                                if (userBand.type == 21) {
                                    if (!pay_ali.isChecked) {
                                        done = true
                                        break
                                    }
                                }
                            }
                        }
                        // With no matching binding, the user is asked to bind the account type for
                        // the current selection, 0 or 21. Submission stops here.
                        if (done) {
                            nextStep()
                        } else {
                            // 未绑定
                            BandAliDialog.newInstance(if (pay_ali.isChecked) 0 else 21).show(supportFragmentManager, "Band_Ali")
                        }
                    }
                })
    }

    /**
     * Sends the edited listing and, on success, closes the screen. It requires picUpLoadBeans to
     * reflect the current grid, which nextStep guarantees.
     */
    fun sell() {
        val params = HashMap<String, Any>()
        params["id"] = productDetail.product.id
        // The typed selling price is sent, not the deducted amount shown in goods_sell_price_real.
        params["presentPrice"] = goods_sell_price_edit.text.toString()

        // Only 0 or 21 is sent. A product loaded with 22 is saved as 21 if WeChat stays selected.
        params["paymentType"] = if (pay_ali.isChecked) 0 else 21
        params["expressType"] = type
        params["picUrls"] = getImageUrl()
        params["description"] = goods_sell_remark.text.toString()
        params["proAddress"] = mCity
        repositoryManager.obtainRetrofitService(ProductService::class.java)
                .productEdit(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { true }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                    // The response body is discarded by map { true }, so any success emission
                    // counts as a published edit.
                    override fun onNext(t: Boolean) {
                        super.onNext(t)
                        showToast(this@GoodsSellEditActivity, R.string.publish_success)
                        finish()
                        // GoodsEvent is posted so that other subscribers can react after this
                        // screen finishes.
                        EventBus.getDefault().post(GoodsEvent())
                    }
                })
    }

    /**
     * Joins the picture addresses with commas. For example, an existing image "u1" and a new one
     * with serviceName "d/p.jpg" give "u1,<fixed bucket prefix>d/p.jpg".
     */
    private fun getImageUrl(): String {
        val builder = StringBuilder()
        picUpLoadBeans.forEach {
            // Beans with mediaType 2 are left out of the list.
            if (it.mediaType != 2) {
                if (TextUtils.isEmpty(it.serviceName)) {
                    builder.append(it.picPath)
                } else {
                    // New uploads are addressed by a fixed bucket prefix plus their serviceName.
                    builder.append("https://media-bucket.example/" + it.serviceName)
                }
                builder.append(",")
            }
        }
        // This drops the trailing comma. With no entries the result is an empty string, not
        // "".substring(0, -1).
        return if (builder.isEmpty()) "" else builder.substring(0, builder.length - 1)
    }

    /**
     * The permission is rechecked here, since this callback can run for a partial grant. The same
     * lookup as in initData follows.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.hasPermissions(activity, *mPerms)) {
            LocationUtils.getCNBylocation(activity)
            if (LocationUtils.location != null) {
                getCityName(LocationUtils.location.latitude.toString() + "," + LocationUtils.location.longitude)
            }
        } else {
            showToast(this, "尚未赋予对应权限")
        }
    }

    /**
     * Resolves the city for a "latitude,longitude" string. Because the call is asynchronous, a
     * successful result lands after initData and replaces any mCity taken from the product's
     * proAddress.
     */
    fun getCityName(location: String) {
        repositoryManager.obtainRetrofitService(CommonService::class.java)
                .baidu("json", location)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<BaiDu>(errorHandler) {
                    // Successful emissions are ignored. The city is read only on the error path
                    // below.
                    override fun onNext(baiDu: BaiDu) {

                    }

                    // When the call fails with a ServiceException, its json body is parsed as
                    // BaiDu. Parse failures are printed and swallowed, leaving mCity unchanged.
                    override fun onError(t: Throwable) {
                        if (t is ServiceException) {
                            val body = t.json
                            try {
                                val baDu = Gson().fromJson(body, BaiDu::class.java)
                                // The city is applied only when the status is "OK" and both result
                                // and addressComponent are present.
                                if ("OK" == baDu.status && baDu.result != null && baDu.result.addressComponent != null) {
                                    mCity = baDu.result.addressComponent.city
                                    product_new_city.text = mCity
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                })
    }

    /**
     * A denied location request only shows a toast. The city can still be chosen with the address
     * dialog.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        showToast(this, "尚未赋予对应权限")
    }
}
