/*
 * Runs the first step of creating an auction listing. It gathers pictures, a product name, an
 * optional intro, a delivery address, category tags, custom labels, an optional linked prototype
 * and a condition grade, then opens the second step page with them. initData wires the lists and
 * listeners, starts the category request (classify) and tries to prefill the address from the
 * device location through reverse geocoding. checkNextStepEnable keeps the header_corner button
 * enabled only while a name and at least one picture exist. Tapping header_corner reads the views
 * into a map and routes to step two together with newInfo and the picked pictures.
 */
package com.dralania.mokeng.module.auction

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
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
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.BaiDu
import com.dralania.mokeng.app.data.entity.newversion.AuctionNewInfo
import com.dralania.mokeng.app.data.entity.newversion.AuctionProductType
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.pictureselector.BroadcastReceiverImpl
import com.dralania.mokeng.app.pictureselector.GlideEngine
import com.dralania.mokeng.app.pictureselector.GridImageAdapter
import com.dralania.mokeng.app.pictureselector.MyResultCallback
import com.dralania.mokeng.app.pictureselector.OnAddPicClickListenerImpl
import com.dralania.mokeng.app.utils.FlowLayoutManager
import com.dralania.mokeng.app.utils.FullyGridLayoutManager
import com.dralania.mokeng.app.utils.LocationUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.decoration.FlowSpacingItemDecoration
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.auction.adapter.AuctionLabelAdapter
import com.dralania.mokeng.module.auction.adapter.AuctionTypeAdapter
import com.dralania.mokeng.widget.FontTextView
import com.zbc.mwkdialog.AddressDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

import pub.devrel.easypermissions.EasyPermissions

/**
 * Other pages open this screen by this ARouter path.
 */
@Route(path = "/PAGE/auction/new1")
class AuctionNewStepOneActivity : MySupportActivity<IPresenter>(), EasyPermissions.PermissionCallbacks {

    /**
     * Set by productPickEvent and cleared by the proto delete button; its id is sent as protoId
     * only while it is non-null.
     */
    private var mProtoInfo: ProtoInfo? = null
    /**
     * Result of classify(). It stays null until that request succeeds, and the next-step tap
     * refetches instead of proceeding while it is null; otherwise it is passed whole to step two
     * as KEY_OBJECT.
     */
    private var newInfo: AuctionNewInfo? = null
    /**
     * Holds the picked pictures. Its data is sent as KEY_ATTACH, and an empty list keeps the
     * next-step button disabled.
     */
    private val adapter: GridImageAdapter by lazy{ GridImageAdapter(activity) }
    /**
     * Registered for the preview-delete action in initData and unregistered in onDestroy; it is
     * built around the same picture adapter.
     */
    private val broadcastReceiver: BroadcastReceiverImpl by lazy{ BroadcastReceiverImpl(adapter) }
    /**
     * Renders typeList directly, so code changes the list first and then notifies this adapter.
     */
    private val typeAdapter : AuctionTypeAdapter by lazy { AuctionTypeAdapter(typeList) }
    private val typeList: MutableList<AuctionProductType> by lazy{ mutableListOf<AuctionProductType>() }
    private val labelAdapter: AuctionLabelAdapter by lazy{ AuctionLabelAdapter(labelList) }
    /**
     * Starts with the add_label placeholder, which is kept as the last item; new labels are
     * inserted just before it, and clicks and form building recognise it by comparing strings.
     */
    private val labelList: MutableList<String> by lazy{ mutableListOf(getString(R.string.add_label))  }

    /**
     * Only fine location is checked, both here in initData and again in onPermissionsGranted.
     */
    private val mPerms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.auction_activity_new_one
    }

    /**
     * Order matters: listeners are attached before classify() and the location lookup start their
     * asynchronous work, whose results update these views.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // After the picker returns, the base callback handles the result first, then the next-step
        // button is re-evaluated against the new picture count.
        adapter.setOnAddPicClickListener(
            OnAddPicClickListenerImpl(activity, PictureMimeType.ofImage(), adapter = adapter,
            resultListener = object : MyResultCallback(adapter) {
                override fun onResult(result: MutableList<LocalMedia>) {
                    super.onResult(result)
                    checkNextStepEnable()
                }
            })
        )
        // Deleting pictures from the grid or the preview also changes the picture count.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                checkNextStepEnable()
            }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                checkNextStepEnable()
            }
        })
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                // Positions at or beyond data.size carry no picture, so clicks on them do nothing.
                if (adapter.data.size > position) {
                    val media = adapter.data[position]
                    // Videos play from androidQToPath when it is non-empty and from path
                    // otherwise; every other type opens the image preview at the tapped position
                    // over the whole picture list.
                    when (PictureMimeType.getMimeType(media.mimeType)) {
                        // video
                        2 -> {
                            PictureSelector.create(activity)
                                .themeStyle(R.style.picture_default_style)
                                .setPictureStyle(adapter.onAddPicClickListener.pictureStyle)
                                .externalPictureVideo(
                                    if (TextUtils.isEmpty(media.androidQToPath))
                                        media.path else media.androidQToPath)
                        }
                        else -> {
                            PictureSelector.create(activity)
                                .themeStyle(R.style.picture_default_style) // xml设置主题
                                .setPictureStyle(adapter.onAddPicClickListener.pictureStyle) // 动态自定义相册主题
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .isNotPreviewDownload(false)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .openExternalPreview(position, adapter.data)
                        }
                    }
                }
            }
        })
        // Three columns with 8dp spacing; includeEdge is false, so no spacing is added at the
        // outer edges.
        findViewById<RecyclerView>(R.id.reply_new_pic).layoutManager = FullyGridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.reply_new_pic).addItemDecoration(GridSpacingItemDecoration(3, ScreenUtils.dip2px(this, 8f), false))
        findViewById<RecyclerView>(R.id.reply_new_pic).adapter = adapter

        // Every edit of the name re-runs the next-step check, since an empty name disables the
        // button.
        findViewById<EditText>(R.id.auction_new_product_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkNextStepEnable()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })


        // The dialog is seeded from the current text split on spaces. For example, "P C D" gives
        // province "P" and city "C", while a text without spaces gives the whole text as province
        // and an empty city.
        findViewById<TextView>(R.id.auction_new_address).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                AddressDialog.Builder(activity)
                        .setTitle(getString(R.string.address_title))
                        .setProvince(findViewById<TextView>(R.id.auction_new_address).text.toString().split(" ").filterIndexed{index, _ -> index==0 }.firstOrNull() ?: "")
                        .setCity(findViewById<TextView>(R.id.auction_new_address).text.toString().split(" ").filterIndexed{index, _ -> index==1 }.firstOrNull() ?: "")
                        .setListener(object : AddressDialog.OnListener{
                            override fun onSelected(dialog: BaseDialog?, province: String?, city: String?, district: String?) {
                                // Writes the same space-separated "province city district" format
                                // that the seeding above and updateCity use.
                                findViewById<TextView>(R.id.auction_new_address).text = "$province $city $district"
                            }
                        })
                        .show()
            }
        })
        // Condition 1 is selected by default, so quality is sent as "0" unless another button is
        // chosen.
        findViewById<TextView>(R.id.condition_btn1).isSelected = true

        findViewById<RecyclerView>(R.id.auction_new_type_recycler).layoutManager = FlowLayoutManager()
        findViewById<RecyclerView>(R.id.auction_new_type_recycler).addItemDecoration(FlowSpacingItemDecoration(dp2px(6)))
        typeAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.auction_new_type_recycler))
        // Tags are multi-select: each tap flips that item's selected flag, and the selected ids
        // are joined when the form is submitted.
        typeAdapter.setOnItemClickListener{ _, _, position ->
            typeList[position].selected = !typeList[position].selected
            typeAdapter.refreshNotifyItemChanged(position)
        }

        findViewById<RecyclerView>(R.id.auction_new_label_recycler).layoutManager = FlowLayoutManager()
        findViewById<RecyclerView>(R.id.auction_new_label_recycler).addItemDecoration(FlowSpacingItemDecoration(dp2px(6)))
        labelAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.auction_new_label_recycler))
        // Only the placeholder item opens the label page, and it does so for a result under
        // Product_Label, which onActivityResult handles.
        labelAdapter.setOnItemClickListener { _, _, position ->
            if (labelList[position] == getString(R.string.add_label)) {
                ARouter.getInstance().build("/PAGE/product/new/label").navigation(activity, Constants.RequestCode.Product_Label,
                    LoginNavigationCallbackImpl())
            }
        }
        // A child click removes that label from the list and animates just that row out.
        labelAdapter.setOnItemChildClickListener { _, _, position ->
            labelList.removeAt(position)
            labelAdapter.notifyItemRemoved(position)
        }

        // Deletions made inside the picture preview arrive as this broadcast; the same action
        // string must be used when unregistering in onDestroy.
        BroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver,
                "com.luck.picture.lib.action.delete_preview_position")
        classify()


        // With permission, a location fix, when one is available, is geocoded as
        // "latitude,longitude". Otherwise permission is requested with request code 1, and the
        // outcome arrives in onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(activity, * mPerms)){
            LocationUtils.getCNBylocation(activity)
            if (LocationUtils.location != null){
                getCityName("${LocationUtils.location.latitude},${LocationUtils.location.longitude}")
            }
        }else{
            EasyPermissions.requestPermissions(this, "需要申请定位权限", 1, * mPerms)

        }


    }

    /**
     * Dispatches taps by view id; any id not listed is ignored.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.header_left -> finish()
            R.id.interaction_new_proto_delete -> {
                // Dropping the prototype also hides its card, so protoId is no longer sent.
                mProtoInfo = null
                findViewById<ConstraintLayout>(R.id.interaction_new_proto_layout).visibility = View.GONE
            }
            R.id.header_corner -> {
                // While the categories have not loaded yet, the tap retries the request and stops
                // here.
                if (newInfo == null) {
                    classify()
                    return
                }
                val joint = ARouter.getInstance().build("/PAGE/auction/new2")
                    .withObject("KEY_OBJECT", newInfo)
                    .withObject("KEY_ATTACH", adapter.data)

                // Field map for step two: name is always present, while intro, address, tagId,
                // label and protoId are added only when they have a value.
                val list = mutableMapOf<String, Any?>()
                list.put("name", findViewById<EditText>(R.id.auction_new_product_name).text.toString())

                val intro = findViewById<EditText>(R.id.auction_new_product_intro).text.toString()
                if (intro.isNotEmpty())  list.put("intro", intro)

                val address = findViewById<TextView>(R.id.auction_new_address).text.toString()
                // The address is left out while it still shows the choose_delivery_city
                // placeholder.
                if (address != getString(R.string.choose_delivery_city))  list.put("address", address)

                val type = StringBuilder()
                typeList.forEach{
                    if (it.selected) type.append("${it.id},")
                }
                // Selected ids 3 and 7 build "3,7,", and substringBeforeLast(",") trims it to
                // "3,7".
                if (type.isNotEmpty()) list.put("tagId", type.toString().substringBeforeLast(","))

                val label = StringBuilder()
                labelList.forEach{
                    // The placeholder is skipped, and labels are joined with commas in the same
                    // way as the tags.
                    if (it != getString(R.string.add_label))  label.append("$it,")
                }
                if (label.isNotEmpty()) list.put("label", label.toString().substringBeforeLast(","))

                mProtoInfo?.let{ list.put("protoId", it.id)}

                // btn2 maps to "1" and btn3 to "2"; btn1, or no selection, maps to "0".
                val quality: String = when {
                    findViewById<TextView>(R.id.condition_btn2).isSelected -> "1"
                    findViewById<TextView>(R.id.condition_btn3).isSelected -> "2"
                    else -> "0"
                }
                list.put("quality", quality)


                joint.withObject("KEY_LIST", list)
                        .navigation(activity, LoginNavigationCallbackImpl())

            }

            // The three condition buttons act as a radio group: each tap leaves exactly one of
            // them selected.
            R.id.condition_btn1 -> {
                findViewById<TextView>(R.id.condition_btn1).isSelected = true
                findViewById<TextView>(R.id.condition_btn2).isSelected = false
                findViewById<TextView>(R.id.condition_btn3).isSelected = false
            }
            R.id.condition_btn2 -> {
                findViewById<TextView>(R.id.condition_btn1).isSelected = false
                findViewById<TextView>(R.id.condition_btn2).isSelected = true
                findViewById<TextView>(R.id.condition_btn3).isSelected = false
            }
            R.id.condition_btn3 -> {
                findViewById<TextView>(R.id.condition_btn1).isSelected = false
                findViewById<TextView>(R.id.condition_btn2).isSelected = false
                findViewById<TextView>(R.id.condition_btn3).isSelected = true
            }

            // Opens the same picker as the grid's add cell, so results flow through the same
            // callback.
            R.id.interaction_new_btn_media -> { adapter.onAddPicClickListener.onAddPicClick() }

            R.id.interaction_new_proto_layout, R.id.interaction_new_btn_proto -> {
                // Opened without a request code; the chosen prototype returns through the
                // TAG_InteractionNewProto event to productPickEvent.
                ARouter.getInstance().build("/PAGE/dynamic/new/proto").navigation()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver,
                "com.luck.picture.lib.action.delete_preview_position")
    }

    /**
     * Fetches categories on the io scheduler, delivers them on the main thread and is bound to the
     * lifecycle. Success stores newInfo and replaces typeList wholesale, so earlier tag selections
     * are lost on a reload.
     */
    private fun classify() {
        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .auctionNewClassify()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ProgressSubscriber<AuctionNewInfo>(activity, errorHandler) {
                override fun onNext(t: AuctionNewInfo) {
                    super.onNext(t)
                    newInfo = t
                    typeList.clear()
                    typeList.addAll(t.classify)
                    typeAdapter.notifyDataSetChanged()
                }
            })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // RequestCode.Product_Label matches the one passed when the label page is opened
            // from the placeholder item.
            resultCode == Activity.RESULT_OK && requestCode == Constants.RequestCode.Product_Label -> {
                // A successful result without the KEY_OBJECT extra throws here.
                val label = data?.getStringExtra("KEY_OBJECT") ?: throw NullPointerException()
                // A label that is already in the list is ignored.
                if (labelList.contains(label)) return
                // The label is inserted before the placeholder. For example, [A, +] of size 2 gets
                // B at index 1, giving [A, B, +], and the notified position is 3 - 2 = 1.
                labelList.add(labelList.size -1, label)
                labelAdapter.notifyItemInserted(labelList.size - 2)
            }
        }
    }

    /**
     * Stores the picked prototype and shows its card with a center-cropped avatar rounded by 8dp,
     * the price passed through removeZero, and the like count.
     */
    @Subscriber(tag = "TAG_InteractionNewProto")
    fun productPickEvent(productInfo: ProtoInfo) {
        mProtoInfo = productInfo
        findViewById<ConstraintLayout>(R.id.interaction_new_proto_layout).visibility = View.VISIBLE
        GlideArms.with(activity).load(productInfo.avatar)
                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8))))
                .into(findViewById<ImageView>(R.id.interaction_new_proto_avatar))
        findViewById<TextView>(R.id.interaction_new_proto_name).text = productInfo.name
        findViewById<FontTextView>(R.id.interaction_new_proto_price).text = "¥${removeZero(productInfo.price)}"
        findViewById<TextView>(R.id.interaction_new_proto_like).text = getString(R.string.like_people_point, productInfo.collNum)

        // Waits 500 ms after making the card visible before scrolling the page to its bottom, so
        // the card comes into view.
        Handler().postDelayed({
            findViewById<NestedScrollView>(R.id.scroll).fullScroll(View.FOCUS_DOWN)
        }, 500)
    }

    /**
     * Any event posted with this tag closes this step; the string argument is not used.
     */
    @Subscriber(tag = "refresh_auction")
    fun onRefreshEvent(refresh: String) {
        finish()
    }

    /**
     * All permissions are checked again rather than trusting perms, then the same location lookup
     * as in initData runs.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.hasPermissions(activity, * mPerms)){
            LocationUtils.getCNBylocation(activity)
            if (LocationUtils.location != null){
                getCityName("${LocationUtils.location.latitude},${LocationUtils.location.longitude}")
            }
        }else {
            showToast(this, "尚未赋予对应权限")
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        showToast(this, "尚未赋予对应权限")
    }

    /**
     * 检测下一步按钮是否能点击
     */
    private fun checkNextStepEnable() {
        // The button is disabled first and re-enabled only when both the name is non-empty and at
        // least one picture exists. It is triggered by picker results, adapter changes and name
        // edits.
        findViewById<TextView>(R.id.header_corner).isEnabled = false
        if (findViewById<EditText>(R.id.auction_new_product_name).text.toString().isEmpty()) return

        if (adapter.data.isEmpty()) return
        findViewById<TextView>(R.id.header_corner).isEnabled = true
    }

    /**
     * Reverse-geocodes a "lat,lng" string. A ServiceException still carries a response body, which
     * is parsed and applied. Because onError is overridden without calling super, other errors are
     * dropped without reaching errorHandler.
     */
    private fun getCityName(location: String) {
        repositoryManager.obtainRetrofitService(CommonService::class.java)
                .baidu("json", location)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<BaiDu>(errorHandler){
                    override fun onError(t: Throwable) {
                        if (t is ServiceException) {
                            val json = t.json
                            try {
                                val coupon = Gson().fromJson(json, BaiDu::class.java)
                                updateCity(coupon)
                            }catch (e:Exception){
                                e.printStackTrace()
                            }

                        }
                    }
                    override fun onNext(v: BaiDu) {
                        updateCity(v)
                    }
                })
    }

    /**
     * The address is overwritten only when status is "OK" and addressComponent is present, using
     * the same space-separated format that the address dialog reads back.
     */
    private fun updateCity(baiDu: BaiDu){
        if("OK" == baiDu?.status){
            if(baiDu?.result?.addressComponent != null){
                findViewById<TextView>(R.id.auction_new_address).text =  "${baiDu?.result?.addressComponent?.province} ${baiDu?.result?.addressComponent?.city} ${baiDu?.result?.addressComponent?.district}"
            }
        }
    }
}
