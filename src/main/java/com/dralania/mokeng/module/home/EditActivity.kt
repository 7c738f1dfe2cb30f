/*
 * Shows a routed screen where the user enters or edits one piece of text and hands it back. The
 * router fills the type and the starting content from extras. initData then wires the header
 * buttons, an optional length limit with a live counter, a title, a hint chosen by type, and a
 * prefilled field. On confirm, the trimmed text is returned as the activity result under
 * KEY_OBJECT and also posted as a MessageEvent tagged "TAG_Message".
 */
package com.dralania.mokeng.module.home

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.event.MessageEvent
import com.dralania.mokeng.app.showToast
import kotlinx.android.synthetic.main.edit_activity.*
import org.simple.eventbus.EventBus

@Route(path = "/PAGE/base/edit")
class EditActivity : MySupportActivity<IPresenter>(){
    /**
     * Chooses the hint. When it is null, initData returns before any listener is attached, so
     * neither header button responds.
     */
    @JvmField
    @Autowired(name = "KEY_TYPE")
    var type : String? = null
    @JvmField
    var title : String? = null
    /**
     * At zero or below, no length filter is set and the counter row is hidden.
     */
    @JvmField
    var maxLength = 0
    @JvmField
    @Autowired(name = "KEY_NAME")
    var content : String? = null
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.edit_activity
    }
    override fun initData(savedInstanceState: Bundle?) {
        if(type == null){
            return
        }
        header_left.setOnClickListener {
            finish()
        }
        header_right.setOnClickListener {
            // Trimming drops every leading and trailing character at or below the space code
            // point, so input made only of whitespace counts as empty and shows a toast instead of
            // finishing.
            val content = edit_edit.text.toString().trim { it <= ' ' }
            if(content.isEmpty()){
                showToast(context = this,message = R.string.nothing_input)
                return@setOnClickListener
            }
            // Reuses the launching intent, so any extras it carried come back with the result.
            var intent = intent
            intent.putExtra("KEY_OBJECT",content)
            setResult(Activity.RESULT_OK,intent)
            EventBus.getDefault().post(MessageEvent(content),"TAG_Message")
            finish()
        }
        if(maxLength > 0){
            // The filter caps both typing and pasting at maxLength, and the watcher refreshes the
            // current count on each change, for example 12 of 50.
            edit_edit.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            edit_edit.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    edit_tip_current.text = edit_edit.text.length.toString()
                }

            })

            edit_tip_layout.visibility = View.VISIBLE
            edit_tip_total.text = "$maxLength"
        }else{
            edit_tip_layout.visibility = View.GONE
        }
        title?.let{
            if(!it.isNullOrEmpty()){
                header_title.text = title
            }
        }
        type?.let {
            // An unmatched type keeps the layout's default hint.
            when(it){
                "TYPE_MESSAGE" -> {
                    edit_edit.hint = getString(R.string.remark_to_seller)
                }
                "TYPE_DESC" -> {
                    edit_edit.hint = getString(R.string.product_desc)
                }
                "TYPE_ALLIANCE_NOTIFICATION" -> {
                    edit_edit.hint = "请输入通知"
                    header_right.text = getString(R.string.sure)
                }
                "TYPE_DESC_USER" -> {
                    edit_edit.hint = getString(R.string.add_user_intro)
                }
                "TYPE_REMARK_MOC" -> {
                    edit_edit.hint = getString(R.string.remark_to_moc)
                }
            }
        }
        // Prefill longer than a positive maxLength is cut: 60 characters with maxLength 50 keep
        // the first 50. The cursor is then placed at the end.
        content?.let {
            if(!it.isNullOrEmpty()){
                maxLength?.let { maxLength ->
                    if(maxLength > 0 ){
                        if(it.length > maxLength){
                            content = it.substring(0,maxLength)
                        }
                    }
                }
                edit_edit.setText(content)
                edit_edit.setSelection(content!!.length)
            }
        }
    }
}
