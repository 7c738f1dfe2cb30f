/*
 * Shows one lottery code handed over through ARouter under "KEY_OBJECT" and closes itself when no
 * code arrived. The button text depends on the code's type, and tapping the button posts an
 * EventBus event before closing.
 */
package com.dralania.mokeng.module.freebuy

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.LotteryCode
import com.dralania.mokeng.widget.FontTextView
import org.simple.eventbus.EventBus

@Route(path = "/PAGE/lottery/code")
class LotteryCodeActivity : AppCompatActivity() {

    @JvmField
    @Autowired(name = "KEY_OBJECT")
    var lotteryCode: LotteryCode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must run before the null check below, because it is what fills lotteryCode
        // from the route's extras.
        ARouter.getInstance().inject(this)
        // Portrait is forced on every platform level except Android O, where the requested
        // orientation is left as declared.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        // Finishing before setContentView means no layout is inflated and the views below are
        // never looked up for a missing code.
        if (lotteryCode == null) {
            finish()
            return
        }
        setContentView(R.layout.lottery_code_activity)
        findViewById<ImageView>(R.id.lottery_code_close).setOnClickListener { finish() }
        findViewById<FontTextView>(R.id.lottery_code_code).text = lotteryCode?.code
        // Type 0 picks the share text, and every other type, including a null type, picks the
        // invite text.
        findViewById<TextView>(R.id.lottery_code_btn).text = getString(if (lotteryCode?.type == 0) R.string.share_now_draw_code_add_one else R.string.invite_friends_draw_code_add_one)
        findViewById<TextView>(R.id.lottery_code_btn).setOnClickListener {
            // Subscribers registered for the "okwjerk" tag receive this string before the screen
            // closes.
            EventBus.getDefault().post("111", "okwjerk")
            finish()
        }
    }

}
