/*
 * Bottom sheet for entering a courier company and tracking number for one order and submitting
 * them as a delivery. onCreate reads the order id from the arguments and loads a company list from
 * the express.json asset. The fields can be typed in, or filled from a scanned code: the scan sets
 * the number, and a lookup on it may set the company name. Scanning needs camera and storage
 * permissions, which are handled through EasyPermissions, and request code 111 links the scanner
 * launch to onActivityResult. A successful submit posts to the event bus and closes the sheet.
 */
package com.dralania.mokeng.module.sell

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.ExpressCompany
import com.dralania.mokeng.app.data.entity.KuaiDi
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.widget_dialog_express.*
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.json.JSONArray
import org.json.JSONException
import org.simple.eventbus.EventBus
import pub.devrel.easypermissions.EasyPermissions

class OrderExpressDialog : BottomSheetDialogFragment(), EasyPermissions.PermissionCallbacks {
    /**
     * Only initJsonData fills this. If the asset cannot be parsed, it holds whatever was read
     * before the failure, and an empty list makes a scan fill the number but skip the company
     * lookup.
     */
    private var companyList: MutableList<ExpressCompany>? = null
    private var orderId: String? = null
    private var errorHandler: RxErrorHandler? = null
    private var repositoryManager: IRepositoryManager? = null

    /**
     * Both permissions must be held before the scanner opens. The same array is checked on click
     * and again in onPermissionsGranted.
     */
    private val mPerms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    /**
     * The fragment must be attached, because a null context throws here instead of building the
     * dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = FixHeightBottomSheetDialog(context
            ?: throw NullPointerException(), R.style.CustomBottomSheetDialogTheme)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are expected to come from newInstance, and without them the !! throws. An
        // empty id shows a toast and dismisses before the repository and error handler are
        // obtained, so both stay null.
        orderId = this.arguments!!.getString("KEY_ID")
        if (TextUtils.isEmpty(orderId)) {
            showToast(R.string.no_order_id)
            dismiss()
            return
        }
        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()

        repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
        initJsonData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.widget_dialog_express, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        express_add_close.setOnClickListener { dismiss() }
        // Opens the scanner at once when the permissions are held. Otherwise it requests them with
        // code 1, and the scan continues from onPermissionsGranted.
        express_add_zxing.setOnClickListener {
            if (EasyPermissions.hasPermissions(context
                    ?: throw NullPointerException(), *mPerms)) {
                val intent = Intent(activity, CaptureActivity::class.java)
                startActivityForResult(intent, 111)
            } else {
                EasyPermissions.requestPermissions(this, "需要申请拍照、文件读写权限", 1, *mPerms)
            }
        }
        express_add_submit.setOnClickListener {
            // Trimming with it <= ' ' strips spaces and control characters, so input that is only
            // whitespace counts as empty and is rejected.
            if (TextUtils.isEmpty(express_add_company.text.toString().trim { it <= ' ' })) {
                showToast(R.string.fill_in_courier_company)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(express_add_number.text.toString().trim { it <= ' ' })) {
                showToast(R.string.fill_in_courier_number)
                return@setOnClickListener
            }

            val map = HashMap<String, Any>()
            // onCreate already dismissed the sheet on an empty id, so the id key is normally
            // present here.
            if (orderId != null) {
                map["id"] = orderId.toString()
            }
            map["expressCompany"] = express_add_company.text.toString().trim { it <= ' ' }
            map["expressCode"] = express_add_number.text.toString().trim { it <= ' ' }
            // The request runs on the io scheduler and its result returns on the main thread. map
            // { true } discards the response body, so onNext receives true whenever the call
            // emits.
            repositoryManager!!.obtainRetrofitService(OrderService::class.java)
                    .orderDelivery(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { true }.subscribe(
                            object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                                override fun onNext(bool: Boolean) {
                                    super.onNext(bool)
                                    // The event is posted with the tag TAG_Refresh_Order, so only
                                    // subscribers registered for that tag receive it. It is posted
                                    // before the sheet is dismissed.
                                    EventBus.getDefault().post(bool, "TAG_Refresh_Order")
                                    dismiss()
                                }
                            })
        }

    }

    /**
     * Parses the asset as a JSON array and converts each element into an ExpressCompany with Gson.
     * Any exception, such as a missing file or malformed JSON, is printed, and the list keeps the
     * companies added before the failure.
     */
    private fun initJsonData() {
        companyList = ArrayList()
        try {
            // 获取assets目录下的json文件数据
            val jsonData =
                    JSONArray(CommonUtils.getJson(context, "express.json"))  //获取assets目录下的json文件数据
            val gson = Gson()
            for (i in 0 until jsonData.length()) {
                //遍历jsonArray数组，把每一个对象转成json对象
                val look = jsonData.optJSONObject(i)
                val company = gson.fromJson(look.toString(), ExpressCompany::class.java)
                companyList!!.add(company)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the scanner launch carry code 111. A null intent or null extras ends
        // handling without changing anything.
        if (requestCode == 111) {
            if (data != null) {
                val bundle = data.extras ?: return
                // A result_type of 2 is treated as a failed decode. Any other value is treated as
                // success, and result_string is read as the tracking number.
                if (bundle.getInt("result_type") == 2) {
                    showToast(R.string.failed_to_parse_QR_code)
                } else {
                    val result = bundle.getString("result_string")
                    express_add_number.setText(result)
                    // The company lookup runs only when there is a non-empty list to match
                    // against.
                    if (companyList != null && companyList!!.size != 0) {
                        repositoryManager!!.obtainRetrofitService(CommonService::class.java)
                                .kuadi("YOUR_KUAIDI_KEY", result!!)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : ErrorHandleSubscriber<List<KuaiDi>>(errorHandler) {
                                    // The lookup's usable answer arrives here as a
                                    // ServiceException whose json field holds an array. The first
                                    // element's comCode is compared with each company's key, and
                                    // the first matching name fills the company field. Any other
                                    // error goes to the default handler.
                                    override fun onError(t: Throwable) {
                                        if (t is ServiceException) {
                                            val json = t.json
                                            try {
                                                val jsonArray = JSONArray(json)
                                                if (jsonArray.length() > 0) {
                                                    val gson = Gson()
                                                    val kuaiDi = gson.fromJson(jsonArray.optJSONObject(0).toString(), KuaiDi::class.java)

                                                    companyList!!.forEach {
                                                        if (it.key == kuaiDi.comCode) {
                                                            express_add_company.setText(it.name)
                                                            // This return exits onError at the first matching
                                                            // company. If nothing matches, the field keeps what
                                                            // the user typed.
                                                            return
                                                        }
                                                    }
                                                }
                                            } catch (e: JSONException) {
                                                e.printStackTrace()
                                            }

                                        } else {
                                            super.onError(t)
                                        }
                                    }

                                    // A normal emission is ignored, so only the exception path
                                    // above fills the company.
                                    override fun onNext(t: List<KuaiDi>) {

                                    }
                                })
                    }
                }
            }
        }
    }

    /**
     * All permissions are checked again, because this callback can fire when only some of the
     * requested ones were granted.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.hasPermissions(context
                ?: throw NullPointerException(), *mPerms)) {
            startActivityForResult(Intent(activity, CaptureActivity::class.java), 111)
        } else {
            showToast("尚未赋予对应权限")
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Offers to open an application details settings page, where the user can grant the denied
        // permissions by hand.
        MessageDialog.Builder(activity)
                .setTitle("权限提示")
                .setMessage("该功能需要文件读写权限，点击确认后在权限管理处，开启相应权限")
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        val intent = Intent()
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.data = Uri.fromParts("package", "com.zalrevel.oqwj", null)
                        startActivity(intent)
                    }
                })
                .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so that EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // These are cleared on destroy, so the fragment drops its references to the app-wide
        // handler and repository.
        repositoryManager = null
        errorHandler = null
    }

    companion object {

        @JvmStatic
        fun newInstance(orderId: String): OrderExpressDialog = OrderExpressDialog().apply { arguments = bundleOf("KEY_ID" to orderId) }
    }
}
