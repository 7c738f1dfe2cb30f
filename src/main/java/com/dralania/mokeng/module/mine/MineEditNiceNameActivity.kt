/*
 * Edits a nickname: the field is prefilled from the routed name and its length is limited by a
 * weighted InputFilter. Tapping the right header button trims and validates the text. When
 * editData is present, a cost dialog must be confirmed first. The name is then returned as the
 * activity result and posted on EventBus before the screen closes.
 */
package com.dralania.mokeng.module.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.newversion.EditNameData
import com.dralania.mokeng.app.event.MessageEvent
import com.dralania.mokeng.app.showToast
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import kotlinx.android.synthetic.main.mine_edit_activity_nick_name.*

import org.simple.eventbus.EventBus

@Route(path = "/PAGE/mine/edit/nick")
class MineEditNiceNameActivity : MySupportActivity<IPresenter>() {
    /**
     * Nickname routed in under KEY_NAME; it prefills the field and detects unchanged input.
     */
    @JvmField
    @Autowired(name = "KEY_NAME")
    var name: String? = null
    /**
     * When non-null, saving needs dialog confirmation and the tip line shows the cost; isFirst ==
     * 1 picks the free wording, otherwise the price is shown.
     */
    @JvmField
    @Autowired(name = "KEY_OBJECT")
    var editData: EditNameData? = null
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.mine_edit_activity_nick_name
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_left.setOnClickListener { finish() }
        header_right.setOnClickListener {
            // Trimming everything up to ' ' removes spaces and control characters, so
            // whitespace-only input counts as empty.
            val name = edit_edit.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(name)) {
                showToast(this, R.string.nothing_input); return@setOnClickListener
            }
            // If the routed name is null, any non-empty text passes this check.
            if (name == this@MineEditNiceNameActivity.name) {
                showToast(this, R.string.nickname_not_changed); return@setOnClickListener
            }
            if (editData == null) {
                sendResult(name)
            } else {
                val builder = MessageDialog.Builder(activity)
                val msg: String
                msg = if (editData!!.isFirst == 1) {
                    getString(R.string.use_free_opportunity_update_nickname)
                } else {
                    getString(R.string.use_coin_update_nicename, editData!!.price)
                }
                builder.setMessage(msg).setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog) {
                        sendResult(name)
                    }
                }).show()
            }
        }

        if (!TextUtils.isEmpty(name)) {
            edit_edit.setText(name)
            edit_edit.setSelection(name!!.length)
        }
        edit_edit.filters = arrayOf(filter)

        if (editData != null) {
            if (editData!!.isFirst == 1)
                edit_tips.text = Html.fromHtml(getString(R.string.use_free_opportunity_update_nickname1))
            else edit_tips.text = Html.fromHtml(getString(R.string.use_coin_update_nicename1, editData?.price))
        }
    }

    /**
     * Writes the new name into the launching intent under KEY_OBJECT for the caller's result, and
     * also posts it tagged "TAG_Message" for event listeners.
     */
    fun sendResult(name: String) {
        intent.putExtra("KEY_OBJECT", name)
        setResult(Activity.RESULT_OK, intent)
        EventBus.getDefault().post(MessageEvent(name), "TAG_Message")
        finish()
    }

    // Caps the nickname at maxLen units, where non-ASCII characters count as two
    private val filter: InputFilter = object : InputFilter {
        val maxLen = 25
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {

            var t: Int
            var s = 0
            var i = 0
            // First pass weighs the text already in the field and stops once the total exceeds the
            // limit.
            while (s <= maxLen && i < dest.length) {
                t = dest[i++].toInt()
                if (t < 128)
                    s++
                else
                    s += 2
            }
            // The existing text is already over the limit, so returning an empty string drops
            // everything typed.
            if (s > maxLen) {
                i--
                return ""
            }
            var j = 0
            // Second pass adds source characters from index 0 until the total exceeds the limit;
            // the character that crossed it was already counted, so the count steps back once.
            while (s <= maxLen && j < source.length) {
                t = source[j++].toInt()
                if (t < 128)
                    s++
                else
                    s += 2
            }
            if (s > maxLen) {
                j--
            }
            // With 24 ASCII characters present, typing "ab" reaches 25 and then 26, so j falls
            // back to 1 and only "a" is inserted; a single non-ASCII character would reach 26 and
            // insert nothing.
            return source.subSequence(0, j)
        }
    }
}
