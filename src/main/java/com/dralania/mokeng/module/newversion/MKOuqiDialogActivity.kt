/*
 * Shows a full-screen dialog-style page built from the routed TextMessageExtra, with an image,
 * body text and an action button labelled with buttonName. Tapping the button passes the extra's
 * action and param to PageUtils.actionJump and then closes the page. The close icon closes it as
 * well, and so does any touch that reaches the activity itself.
 */
package com.dralania.mokeng.module.newversion

import android.os.Bundle
import android.view.MotionEvent
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Autowired

import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.TextMessageExtra
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.widget.FontTextView1
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

@Route(path = Constants.PageRouter.MoLiOuqi)
class MKOuqiDialogActivity : MySupportActivity<IPresenter>()
{
    /**
     * Overridden with an empty body, so this class sets no screen orientation.
     */
    override fun initOrientation()
    {
    }

    override fun initView(savedInstanceState: Bundle?): Int
    {
        return R.layout.ouqi_full_dialog
    }

    /**
     * Filled from the "KEY_OBJECT" extra, and initData reads several of its fields, so the page
     * needs the caller to pass it.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var extra: TextMessageExtra

    override fun initData(savedInstanceState: Bundle?)
    {
        findViewById<ImageView>(R.id.ouqi_dialog_close).setOnClickListener {
            finish()
        }
        findViewById<FontTextView1>(R.id.ouqi_dialog_open).setOnClickListener {
            // The jump starts from this activity while it is still alive, and the page closes only
            // after that.
            PageUtils.actionJump(activity, extra.action, extra.param)
            finish()
        }
        GlideArms.with(activity).load(extra.img).into(findViewById<ImageView>(R.id.ouqi_dialog_img))
        findViewById<FontTextView1>(R.id.ouqi_dialog_text).text = extra.content
        findViewById<FontTextView1>(R.id.ouqi_dialog_open).text = extra.buttonName
    }

    /**
     * Only touches that no child view consumed arrive here, and returning true marks each one
     * handled after the page closes.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean
    {
        finish()
        return true
    }
}
