/*
 * Creates or edits one shipping address: with no KEY_OBJECT extra the form starts empty, otherwise
 * it is prefilled and a delete button shows in the header corner. Saving first runs verify, then
 * sends the trimmed fields to UserService.addressUpdate, including the id only when editing;
 * deleting calls addressDelete with that id. Both requests run on the io scheduler, deliver to the
 * main thread, are bound to the activity lifecycle and close the page on success; a successful
 * save also sets RESULT_OK and posts an AddressEvent tagged "TAG_Address".
 */
package com.dralania.mokeng.module.mine

import android.app.Activity
import android.os.Bundle
import android.view.View
import butterknife.OnClick
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.event.AddressEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.zbc.mwkdialog.AddressDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.mine_activity_address_new.*
import org.simple.eventbus.EventBus

/**
 * 通过Arouter 路由跳转至此页面 path="/PAGE/mine/address/new"
 **/
@Route(path = "/PAGE/mine/address/new")
class MineAddressNewActivity : MySupportActivity<IPresenter>() {

    /**
     * Null selects create mode and non-null selects edit mode; its id is what delete and save
     * send.
     */
    @JvmField
    @Autowired(name = "KEY_OBJECT")
    var addressInfo: AddressInfo? = null

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.mine_activity_address_new

    override fun initData(savedInstanceState: Bundle?) {
        if (addressInfo == null) { // 新增界面
            header_title.text = getString(R.string.add_shopping_address)
        } else { // 编辑界面
            header_title.text = getString(R.string.edit_shopping_address)
            // The delete button is shown only here, so addressInfo!! in the header_corner branch
            // is non-null whenever that button is tapped.
            header_corner.visibility = View.VISIBLE
            address_new_name.setText(addressInfo!!.reciver)
            address_new_phone.setText(addressInfo!!.mobile)
            address_new_zone.text = addressInfo!!.areaAddress
            address_new_choose.visibility = View.INVISIBLE
            address_new_detail.setText(addressInfo!!.address)
            // isDefault is 1 for the default address; save writes it back as 1 or 0.
            address_new_checkbox.setOpened(addressInfo!!.isDefault == 1)
        }
    }

    @OnClick(R.id.header_left, R.id.header_corner, R.id.address_new_zone_layout, R.id.address_new_save)
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_corner ->
                repositoryManager.obtainRetrofitService(UserService::class.java)
                    .addressDelete(addressInfo!!.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxLifecycleUtils.bindToLifecycle(this))
                    .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                        override fun onNext(t: Any) {
                            super.onNext(t)
                            showToast("删除成功")
                            finish()
                        }
                    })
            R.id.header_left -> finish()

            R.id.address_new_zone_layout -> AddressDialog.Builder(activity)
                    .setTitle(getString(R.string.address_title))
                    .setProvince(address_new_zone.text.toString().split(" ").let { (if (it.isEmpty()) "" else it[0]) })
                    .setCity(address_new_zone.text.toString().split(" ").let { (if (it.isEmpty() || it.size == 1) "" else it[1]) })
                    .setListener { _, province, city, region ->
                        address_new_zone.text = "$province $city $region"
                        address_new_choose.visibility = View.INVISIBLE
                    }.show()

            R.id.address_new_save -> if (verify()) {
                val params = HashMap<String, Any?>()
                if (addressInfo != null) {
                    // Only edit mode sends an id; a new address goes without the key.
                    params["id"] = addressInfo!!.id
                }
                // trim with it <= ' ' strips spaces and control characters from both ends,
                // matching the checks in verify.
                params["reciver"] = address_new_name.text.toString().trim { it <= ' ' }
                params["areaAddress"] = address_new_zone.text.toString().trim { it <= ' ' }
                params["mobile"] = address_new_phone.text.toString().trim { it <= ' ' }
                params["address"] = address_new_detail.text.toString().trim { it <= ' ' }
                params["isDefault"] = if (address_new_checkbox.isOpened) 1 else 0
                repositoryManager.obtainRetrofitService(UserService::class.java)
                        .addressUpdate(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { true }
                        .compose(RxLifecycleUtils.bindToLifecycle(this))
                        .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                            override fun onNext(t: Boolean) {
                                super.onNext(t)
                                showToast(R.string.create_success)
                                setResult(Activity.RESULT_OK)
                                EventBus.getDefault().post(AddressEvent(), "TAG_Address")
                                finish()
                            }
                        })
            }

        }
    }


    /**
     * Checks name, phone, zone and detail in that order; the first blank field shows its message
     * and returns false, so one tap shows at most one toast.
     */
    private fun verify(): Boolean = if (address_new_name.text.toString().trim { it <= ' ' }.isEmpty()) {
        showToast(R.string.fill_in_receiver_name)
        false
    } else if (address_new_phone.text.toString().trim { it <= ' ' }.isEmpty()) {
        showToast(R.string.fill_in_receiver_phone)
        false
    } else if (address_new_zone.text.toString().trim { it <= ' ' }.isEmpty()) {
        showToast(R.string.fill_in_receiver_zone)
        false
    } else if (address_new_detail.text.toString().trim { it <= ' ' }.isEmpty()) {
        showToast(R.string.fill_in_detail_address)
        false
    } else true
}
