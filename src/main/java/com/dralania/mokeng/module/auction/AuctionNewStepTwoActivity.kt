/*
 * Second step of creating an auction: shows the bond and commission from the step-one info,
 * collects the start price, bid increment, duration, shipping and payment method, and submits.
 * Tapping header_corner calls getBandStatus, which checks that a payout account of the selected
 * pay type is bound. If it is, uploadPic sends the picked media to OssService, whose result comes
 * back as a "TAG_Upload" event; on success create() fills the shared map and posts it, then opens
 * the bond payment dialog. State shared across these steps is weChatPayType, day, picUpLoadBeans
 * and progressDialog.
 */
package com.dralania.mokeng.module.auction

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.UserBand
import com.dralania.mokeng.app.data.entity.newversion.AuctionNewInfo
import com.dralania.mokeng.app.data.entity.newversion.AuctionNewResult
import com.dralania.mokeng.app.event.UploadEvent
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.webDirs
import com.dralania.mokeng.app.utils.HeightEvaluator
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.oss.OssService
import com.dralania.mokeng.app.utils.oss.PicUpLoadBean
import com.dralania.mokeng.widget.BandAliDialog
import com.dralania.mokeng.widget.MyProgressDialog
import com.zbc.mwkdialog.MenuDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.auction_activity_new_two.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

/**
 * Fields marked Autowired are injected from the route's extras under the given keys; initData ends
 * the page if map or newInfo was not supplied.
 */
@Route(path = "/PAGE/auction/new2")
class AuctionNewStepTwoActivity : MySupportActivity<IPresenter>() {

    /**
     * Request parameters carried over from step one; create() adds this step's keys to the same
     * map and sends it.
     */
    @Autowired(name = "KEY_LIST")
    lateinit var map: MutableMap<String, Any>
    @Autowired(name = "KEY_OBJECT")
    lateinit var newInfo: AuctionNewInfo
    /**
     * Media picked earlier; uploadPic turns each item into a PicUpLoadBean.
     */
    @Autowired(name = "KEY_ATTACH")
    lateinit var picList: List<LocalMedia>

    /**
     * Rebuilt on every upload; getImageUrl reads serviceName from these, so create() must follow
     * the upload that filled it.
     */
    private val picUpLoadBeans: MutableList<PicUpLoadBean> by lazy { ArrayList<PicUpLoadBean>() }
    /**
     * Created on demand in uploadPic, then dismissed and set to null in uploadEvent so the next
     * upload starts with a fresh dialog.
     */
    private var progressDialog: MyProgressDialog? = null

    private var showAllPayType = false//是否展开支付方式
    private var defaultPayType = 0
    /**
     * false means Alipay. The same flag picks paymentType 21 or 0 in create() and the band type to
     * match in getBandStatus.
     */
    private var weChatPayType = false//是否是微信支付
    /**
     * Auction length in days, 1 to 30 from the menu, and 7 until the user picks one.
     */
    private var day = 7

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.auction_activity_new_two

    override fun initData(savedInstanceState: Bundle?) {
        if (!this::map.isInitialized || !this::newInfo.isInitialized) {
            showToast("没有传入上级页面信息")
            finish()
            return
        }
        header_left.setOnClickListener { finish() }

        auction_new_start_price.typeface = Typeface.createFromAsset(assets, "fonts/alibaba-puhuiti-heavy.ttf")
        // The AbsoluteSizeSpan of 16 with dip set to true shrinks only the hint text, so the heavy
        // font stays large for typed digits.
        auction_new_start_price.hint = SpannedString(SpannableString("起拍价").apply {
            setSpan(AbsoluteSizeSpan(16, true), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        })
        // removeZero is applied to the string form of bondPrice before the ¥ sign is added.
        deposit_renewal_overdue.text = "¥${newInfo.bondPrice.toString().removeZero()}"
        deposit_renewal_overdue_explain.text = newInfo.text1
        auction_new_commission.text = newInfo.commission
        auction_new_commission_tips.text = "拍卖成功后，平台将自动扣除成交价${newInfo.commission}作为手续费"

        // The check runs before any clearing. If the text starts with "0", for example "0" or
        // "05", the whole field is emptied; that setText fires this watcher again, and the check
        // then sees empty text and disables header_corner.
        auction_new_incr_price.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkNextStepEnable()
                if (s != null && s.toString().startsWith("0")) {
                    auction_new_incr_price.setText("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        auction_new_start_price.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = checkNextStepEnable()

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun onClick(view: View) {
        when (view.id) {
            // The menu lists "1天" to "30天"; position 0 maps to day 1, so day always equals the
            // number shown.
            R.id.auction_new_day -> MenuDialog.Builder(activity)
                    .setGravity(Gravity.CENTER).apply {
                        val data = ArrayList<String>()
                        (1..30).forEach { data.add("${it}天") }
                        setList(data)
                        setListener(object : MenuDialog.OnListener<Any> {
                            override fun onSelected(dialog: BaseDialog?, position: Int, item: Any?) {
                                auction_new_day.text = item.toString()
                                day = position + 1
                            }
                        })
                    }.show()
            // Only the label is stored here; create() derives expressType by comparing this text
            // with the cash_on_delivery string.
            R.id.auction_new_epress_type -> MenuDialog.Builder(activity)
                    .setGravity(Gravity.CENTER).apply {
                        val data = ArrayList<String>().apply {
                            add(getString(R.string.free_postage))
                            add(getString(R.string.cash_on_delivery))
                        }
                        setList(data)
                        setListener(object : MenuDialog.OnListener<Any> {
                            override fun onSelected(dialog: BaseDialog?, position: Int, item: Any?) {
                                auction_new_epress_type.text = item.toString()
                            }
                        })
                    }.show()
            // Starts the submit chain. The empty string fills the parameter that the event
            // subscription needs and is not used.
            R.id.header_corner -> getBandStatus("")
            R.id.header_left -> finish()
            /**支付类型选择*/
            R.id.sell_fast_pay_wechat_checkbox_layout -> {
                weChatPayType = true
                updatePayType()
            }
            R.id.sell_fast_pay_ali_checkbox_layout -> {
                weChatPayType = false
                updatePayType()
            }
            /**设为默认*/
            R.id.sell_fast_pay_ali_defalut -> {
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 0)
                sell_fast_pay_ali_defalut_tips.visibility = View.VISIBLE
                sell_fast_pay_ali_defalut.visibility = View.GONE
                sell_fast_pay_wechat_defalut_tips.visibility = View.GONE
                sell_fast_pay_wechat_defalut.visibility = View.VISIBLE
            }
            R.id.sell_fast_pay_wechat_defalut -> {
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 1)
                sell_fast_pay_ali_defalut_tips.visibility = View.GONE
                sell_fast_pay_ali_defalut.visibility = View.VISIBLE
                sell_fast_pay_wechat_defalut_tips.visibility = View.VISIBLE
                sell_fast_pay_wechat_defalut.visibility = View.GONE
            }
            // Each tap flips the state, so taps alternate between expanding and collapsing the
            // payment panel.
            R.id.sell_fast_pay_button -> {
                showAllPayType = !showAllPayType
                if (showAllPayType) showBottomLayout() else hideBottomLayout()
            }
        }
    }

    /**
     * Keeps both checkboxes, the summary name and the icon consistent with weChatPayType.
     */
    private fun updatePayType() {
        sell_fast_pay_ali_checkbox.isSelected = !weChatPayType
        sell_fast_pay_wechat_checkbox.isSelected = weChatPayType
        sell_fast_pay_select_name.text = getString(if (weChatPayType) R.string.wechat_pay else R.string.zhifubao)
        sell_fast_pay_select_icon.setImageResource(if (weChatPayType) R.mipmap.ic_weixinzhifu else R.mipmap.ic_zhifubaozhifu)
    }

    /**创建拍卖*/
    private fun create() {
        // Prices are sent as the raw field text; the watchers only ensure they are non-empty and
        // have no leading zero.
        map["startPrice"] = auction_new_start_price.text.toString()
        map["incrPrice"] = auction_new_incr_price.text.toString()
        map["day"] = day
        // 1 for cash on delivery; any other label, including the layout's initial text, gives 0.
        map["expressType"] = if (auction_new_epress_type.text == getString(R.string.cash_on_delivery)) 1 else 0
        map["paymentType"] = if (weChatPayType) 21 else 0
        // bannerPic is only set when beans exist; it can still be "" if every item was a video.
        if (picUpLoadBeans.size > 0) map["bannerPic"] = getImageUrl()
        repositoryManager.obtainRetrofitService(ProductService::class.java)
                .auctionCreate(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<AuctionNewResult>(activity, errorHandler) {
                    // ProgressSubscriber handles the progress UI and errors; on success the
                    // returned auction id and bondPrice feed the bond payment dialog.
                    override fun onNext(resut: AuctionNewResult) {
                        super.onNext(resut)
                        AuctionBondPayDialog.newInstance(resut.id, resut.bondPrice, true, newInfo.text1)
                                .show(supportFragmentManager, "bondPay")
                    }
                })
    }

    /**
     * Grows sell_fast_pay_layout from 65dp to 195dp by animating whole layoutParams through
     * HeightEvaluator over 300 ms, while the arrow button turns from 0° to 180°.
     */
    private fun showBottomLayout() {
        val colorAnim = ObjectAnimator.ofObject(sell_fast_pay_layout, "layoutParams", HeightEvaluator(sell_fast_pay_layout), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 65.dp2px()), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 195.dp2px()))
        AnimatorSet().apply {
            play(colorAnim)
            duration = 300
            start()
        }
        val bottomLayoutAnimator = ValueAnimator.ofFloat(0F, 180F).apply {
            duration = 300//动画时长
            addUpdateListener {
                val value = it.animatedValue as Float//这里获取到过程值
                sell_fast_pay_button.rotation = value
            }
        }
        bottomLayoutAnimator.start()
    }

    /**
     * Mirror of showBottomLayout: height goes from 195dp to 65dp and the arrow turns from 180°
     * back to 0°, also over 300 ms.
     */
    private fun hideBottomLayout() {
        val colorAnim = ObjectAnimator.ofObject(sell_fast_pay_layout, "layoutParams", HeightEvaluator(sell_fast_pay_layout), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 195.dp2px()), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 65.dp2px()))
        AnimatorSet().apply {
            play(colorAnim)
            duration = 300
            start()
        }
        val bottomLayoutAnimator = ValueAnimator.ofFloat(180F, 0F).apply {
            duration = 300//动画时长
            addUpdateListener {
                val value = it.animatedValue as Float//这里获取到过程值
                sell_fast_pay_button.rotation = value
            }
        }
        bottomLayoutAnimator.start()
    }

    /**
     * Runs when an event with this tag arrives; its string is passed to jumpAuction, then this
     * page closes.
     */
    @Subscriber(tag = "refresh_auction")
    fun onRefreshEvent(event: String) {
        showToast(R.string.submitted_review_success)
        PageUtils.jumpAuction(activity, event)
        finish()
    }

    /**获取收款账号绑定状态，已绑定所选支付方式则上传图片*/
    @Subscriber(tag = "TAG_UserBand_Success")
    fun getBandStatus(string: String?) {
        // Also subscribed to "TAG_UserBand_Success", so an event with that tag repeats this check;
        // the argument is ignored either way.
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .checkUserBand()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<UserBand>>(errorHandler) {
                    override fun onNext(userBandList: List<UserBand>) {
                        // The first bound entry whose type matches wins (0 Alipay, 21 WeChat), and
                        // the return leaves onNext only. Example: the list holds only a bound
                        // type-0 entry while WeChat is selected; there is no match, so the binding
                        // dialog opens with 21.
                        userBandList.forEach {
                            if (it.isBand == 1) {//已经绑定
                                if ((it.type == 0 && !weChatPayType) || (it.type == 21 && weChatPayType)) {//绑定类型与所选支付方式一致
                                    uploadPic()
                                    return
                                }
                            }
                        }
                        // Reached when no bound entry matches the selected method, including when
                        // the list is empty.
                        BandAliDialog.newInstance(if (weChatPayType) 21 else 0)
                                .show(supportFragmentManager, "Band_Ali")
                    }
                })
    }

    private fun uploadPic() {
        // Cleared first so a repeated submit does not upload the earlier batch twice.
        picUpLoadBeans.clear()
        picList.forEach {
            val bean = PicUpLoadBean()
            val pictureType = PictureMimeType.getMimeType(it.mimeType)
            // Path order: androidQToPath if it is non-empty, else compressPath if the item was
            // compressed, else the original path.
            bean.picPath = when {
                !TextUtils.isEmpty(it.androidQToPath) -> it.androidQToPath
                it.isCompressed -> it.compressPath
                else -> it.path
            }
            // Mime type 2 puts the file under the video folder; every other type goes under the
            // image folder.
            bean.serviceName = webDirs(it, activity, if (pictureType == 2) {
                "video/dynamic" //视频
            } else {
                "image/dynamic"
            })
            bean.mediaType = pictureType
            bean.height = it.height
            bean.width = it.width
            picUpLoadBeans.add(bean)
        }
        // Starts the upload; completion is reported later through the "TAG_Upload" event, not
        // through a return value.
        OssService.startService(activity, picUpLoadBeans)
        if (null == progressDialog) {
            progressDialog = MyProgressDialog.newInstance()
        }
        // Shows the dialog only if it is not already added, visible or being removed, so a second
        // tap does not show it twice.
        if (!progressDialog!!.isAdded && !progressDialog!!.isVisible && !progressDialog!!.isRemoving) {
            progressDialog!!.show(supportFragmentManager, "Dialog_Progress")
        }
    }

    @Subscriber(tag = "TAG_Upload")
    fun uploadEvent(event: UploadEvent) {
        // Dismisses only a dialog that is actually showing, then drops the reference whether or
        // not it was shown.
        if (null != progressDialog) {
            if (progressDialog!!.dialog != null && progressDialog!!.dialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
            progressDialog = null
        }
        // create() runs only after a successful upload, because getImageUrl needs the serviceName
        // values of the uploaded beans.
        if (event.isSuccess) {
            create()
        } else {
            showToast(event.errorMsg)
        }
    }

    /**
     * Joins the bucket URL of each non-video item with commas and drops the trailing comma.
     * Example: image a, video v and image b give "…/a,…/b"; with only videos the result is "".
     */
    private fun getImageUrl(): String {
        val sb = StringBuilder()
        picUpLoadBeans.forEach {
            // 2 是视频类型，视频不作为封面图
            if (it.mediaType != 2) {
                sb.append("https://media-bucket.example/").append(it.serviceName).append(",")
            }
        }
        return if (sb.isEmpty()) "" else sb.substring(0, sb.length - 1)
    }

    /**
     * Submit starts disabled and is enabled only when both the increment and the start price are
     * non-empty.
     */
    private fun checkNextStepEnable() {
        header_corner.isEnabled = false
        if (auction_new_incr_price.text.toString().isEmpty()) return//每次加价价格
        if (auction_new_start_price.text.toString().isEmpty()) return//起拍价
        header_corner.isEnabled = true
    }
}
