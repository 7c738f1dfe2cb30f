/*
 * Lets the user type or scan an activation code and submit it, optionally tied to an order id that
 * ARouter injects under "KEY_ID". Tapping the header's right area posts the code through
 * CommonService.propertyActivation and closes the screen on success. The scan icon opens
 * CaptureActivity with request code 111 once camera and storage permissions are held, and
 * onActivityResult copies the decoded text into the edit field. Permission results pass through
 * EasyPermissions into onPermissionsGranted or onPermissionsDenied: a grant starts the scan, and a
 * denial offers the app's settings page.
 */
package com.dralania.mokeng.module.property

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.widget.FontTextView
import com.dralania.mokeng.widget.SpaceEditText
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import pub.devrel.easypermissions.EasyPermissions

@Route(path = "/PAGE/property/activation")
class ActivationCodeActivity : MySupportActivity<IPresenter>(), EasyPermissions.PermissionCallbacks {
    @JvmField
    @Autowired(name = "KEY_ID")
    var orderId: String? = null

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.property_activity_activation
    }

    override fun initData(savedInstanceState: Bundle?) {
        (findViewById<View>(R.id.header_title) as FontTextView).text = ""
        (findViewById<View>(R.id.header_corner) as TextView).text = getString(R.string.complete)
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.header_corner).setTextColor(resources.getColor(R.color.custom_blue))
        findViewById<LinearLayout>(R.id.header_right).setOnClickListener {
            // The request always carries "vipCode", built as a string from the edit field's text,
            // and carries "orderId" only when that value is non-blank.
            val map = HashMap<String, Any>()
            val codeEdit = findViewById<SpaceEditText>(R.id.activation_edit)
            map["vipCode"] = "${codeEdit.text}"
            if (!orderId.isNullOrBlank()){
                map["orderId"] = orderId!!
            }
            // The call runs on the io scheduler and is observed on the main thread. The response
            // is mapped to true, so onNext only signals success. The subscription is bound to this
            // activity's lifecycle.
            repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .propertyActivation(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { true }
                    .compose(RxLifecycleUtils.bindToLifecycle(this))
                    .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                        override fun onNext(t: Boolean) {
                            // ProgressSubscriber's own onNext runs before the screen is closed.
                            super.onNext(t)
                            finish()
                        }
                    })
        }

        findViewById<ImageView>(R.id.activation_zxing).setOnClickListener {
            // When both permissions are already held, scanning starts at once. Otherwise a request
            // is made with code 1, and its outcome arrives through onRequestPermissionsResult.
            if (EasyPermissions.hasPermissions(activity, *mPerms)) {
                val intent = Intent(activity, CaptureActivity::class.java)
                startActivityForResult(intent, 111)
            } else {
                //没有获得该权限，申请该权限
                EasyPermissions.requestPermissions(activity, "需要申请拍照、文件读写权限", 1, *mPerms)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request 111 that come with an intent are handled; a return without data
        // is ignored.
        if (requestCode == 111 && data != null) {
            val bundle = data.extras
            if (bundle != null) {
                // result type 2 means the scan could not be decoded
                if (bundle.getInt("result_type") == 2) {
                    showToast(this, R.string.failed_to_parse_QR_code)
                } else {
                    // The scanned string replaces whatever the user had typed.
                    val result = bundle.getString("result_string")
                    findViewById<SpaceEditText>(R.id.activation_edit).setText(result)
                }
            }
        }
    }

    /**
     * Property initializers run during construction, so this array is set before any click handler
     * declared above can read it.
     */
    private val mPerms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what leads to the onPermissionsGranted and
        // onPermissionsDenied callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The callback may report only some of the permissions, so the full set is checked again.
        // If either is still missing, a toast is shown instead of scanning.
        if (EasyPermissions.hasPermissions(activity, *mPerms)) {
            // Already have permission, do the thing
            val intent = Intent(activity, CaptureActivity::class.java)
            startActivityForResult(intent, 111)
        } else {
            showToast(this, "尚未赋予对应权限")
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Confirming the dialog opens the system's application details settings for the package
        // named in the Uri, where the user can enable the permissions by hand.
        MessageDialog.Builder(activity)
                .setTitle("权限提示")
                .setMessage("该功能需要文件读写权限，点击确认后在权限管理处，开启相应权限")
                .setListener(object : MessageDialog.OnListener {

                    override fun onConfirm(dialog: BaseDialog) {
                        val intent = Intent()
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.data = Uri.fromParts("package", "com.zalrevel.oqwj", null)
                        startActivity(intent)
                    }

                }).show()
    }
}
