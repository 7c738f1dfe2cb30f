/*
 * Lets a user send a diamond red packet from a chat-room screen reached through a router route.
 * The router supplies an id and a type, and type 1 requires a non-empty id, otherwise the screen
 * closes at once. Two watchers share the amount field. One dims the submit button unless the text
 * parses to a positive number. The other rewrites the text to at most seven integer digits and two
 * decimals and collapses a leading zero followed by a digit. Submit posts the typed amount to the
 * product service, then toasts and closes on success, and each resume reloads the diamond balance
 * shown on screen.
 */
package com.dralania.mokeng.module.newversion

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.UserDiamondInfo
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import kotlinx.android.synthetic.main.moli_activity_chat_room_red_packet.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/mokeng/chat/room/redpacket")
class MKChatRoomRedPacketActivity : MySupportActivity<IPresenter>() {

    /**
     * Injected under KEY_ID and only read when type is 1.
     */
    @Autowired(name = "KEY_ID")
    @JvmField
    var unionId: String? = null

    @Autowired(name = "KEY_TYPE")
    @JvmField
    var type = 0 // when 1, a unionId is required and sent with the packet

    override fun initData(savedInstanceState: Bundle?) {

        // This runs before any listener is set, so a type-1 launch without an id closes with
        // nothing wired; the non-null assertion in the submit handler depends on this check.
        if (type == 1) {
            if (unionId.isNullOrEmpty()) {
                finish()
                return
            }
        }

        header_left.setOnClickListener {
            finish()
        }

        moli_user_diamond_layout.setOnClickListener {
            ARouter.getInstance().build("/PAGE/mine/diamond").navigation(activity, LoginNavigationCallbackImpl())
        }

        moli_chat_room_red_packet_submit.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                val s = moli_chat_room_red_packet_count.text.toString()
                // Empty text and text beginning with a dot are dropped before parsing, the same
                // rule the alpha watcher applies.
                if (s.isEmpty() || s.startsWith(".")) return // 非法数字

                val money = BigDecimal(s)
                // compareTo returns 1 only when money is above zero, so input like "0" or "0.00"
                // gives 0 and the click does nothing.
                if (money.compareTo(BigDecimal.ZERO) != 1) {

                    return
                }

                val productService = repositoryManager.obtainRetrofitService(ProductService::class.java)

                val params = mutableMapOf<String, Any>()

                // The raw string is sent, not the parsed BigDecimal, so "1.50" goes out exactly as
                // typed; num is always 10 whatever the input.
                params["diamond"] = s
                params["num"] = 10
                params["type"] = type
                // Holds because initData already finished the screen for type 1 with a null or
                // empty id.
                if (type == 1) params["unionId"] = unionId!!

                productService.moLiRedPacket(params).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose<Any>(RxLifecycleUtils.bindToLifecycle<Any>(this@MKChatRoomRedPacketActivity))
                        .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {

                            override fun onNext(t: Any) {

                                super.onNext(t)

                                // The response body is not read; any emitted value counts as
                                // success.
                                this@MKChatRoomRedPacketActivity.showToast("发放成功")
                                finish()
                            }
                        })
            }

        })

        moli_chat_room_red_packet_count.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

                // Alpha is 0.3 for empty text, a leading dot or a non-positive amount, and 1
                // otherwise. It is visual only, since the click listener stays active and onClick
                // repeats the check itself.
                if (s != null && s.isNotEmpty() && !s.toString().startsWith(".")) {

                    val money = BigDecimal(s.toString())
                    if (money.compareTo(BigDecimal.ZERO) != 1) {
                        moli_chat_room_red_packet_submit.alpha = 0.3f
                        return
                    } else {
                        moli_chat_room_red_packet_submit.alpha = 1f

                    }
                } else {

                    moli_chat_room_red_packet_submit.alpha = 0.3f
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Each setText below changes the text again, so both watchers run once more on the
        // corrected value before this call continues.
        moli_chat_room_red_packet_count.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(input: CharSequence?, start: Int, before: Int, count: Int) {
                var s = input

                if (s != null) {
                    if (s.toString().contains(".")) {
                        // Digits after the dot beyond two are cut, e.g. "12.345": length 6, dot at
                        // 2, 6-1-2=3 > 2, giving "12.34".
                        if (s.length - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3)
                            moli_chat_room_red_packet_count.setText(s)
                            moli_chat_room_red_packet_count.setSelection(s.length)
                        }

                        // A dot past index 7 means more than seven integer digits; the first seven
                        // are kept plus the fractional part, e.g. "123456789.5" becomes
                        // "1234567.5".
                        if (s.indexOf(".") > 7) {
                            val shortened = ((s.subSequence(0, 7).toString() + s.subSequence(s.indexOf("."), s.length).toString()))
                            moli_chat_room_red_packet_count.setText(shortened)
                            moli_chat_room_red_packet_count.setSelection(shortened.length)
                        }
                    } else {
                        // Without a dot the whole value is capped at seven digits, e.g. "12345678"
                        // becomes "1234567".
                        if (s.length > 7) {
                            s = s.subSequence(0, 7).toString()
                            moli_chat_room_red_packet_count.setText(s)
                            moli_chat_room_red_packet_count.setSelection(s.length)
                        }
                    }


                    // A lone "." becomes "0." with the cursor placed after the dot.
                    if (s.toString().trim { it <= ' ' } == ".") {

                        s = "0" + s
                        moli_chat_room_red_packet_count.setText(s)
                        moli_chat_room_red_packet_count.setSelection(2)
                    }

                    // A leading 0 followed by anything but "." is collapsed to "0", e.g. "05"
                    // becomes "0", while "0.5" is left alone.
                    if (s.toString().startsWith("0") && s.toString().trim { it <= ' ' }.length > 1) {

                        val isDeciamlPoint = s.toString().substring(1, 2)

                        if (isDeciamlPoint != ".") {

                            moli_chat_room_red_packet_count.setText(s.subSequence(0, 1))
                            moli_chat_room_red_packet_count.setSelection(1)
                            return
                        }

                    }
                }//auto correct [0][01][02]......
            }
        })

    }

    override fun initView(savedInstanceState: Bundle?): Int {

        return R.layout.moli_activity_chat_room_red_packet
    }

    /**
     * The balance loads on every resume, so it refreshes after returning from the diamond page
     * opened by the balance row.
     */
    override fun onResume() {

        super.onResume()

        val commonService = repositoryManager.obtainRetrofitService(CommonService::class.java)

        commonService.diamondInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ErrorHandleSubscriber<UserDiamondInfo>(errorHandler) {

                override fun onNext(info: UserDiamondInfo) {
                    moli_user_diamond.text = info.diamond.removeZero()
                }

            })

    }

}
