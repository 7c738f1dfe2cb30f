/*
 * Collects a six-character verification code through one EditText and shows each entry in its own
 * TextView. Each edit is moved from the field into codes and the field is emptied again, while the
 * delete key drops the last entry. After either, showCode redraws the six boxes and callBack tells
 * the listener whether input is still ongoing or complete.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.dralania.mokeng.R

/**
 * 六位数验证码输入组件
 */
class PhoneCode : RelativeLayout {

    /**
     * Holds at most six entries, because additions happen only while fewer than six are stored and
     * a six-character paste replaces the whole list.
     */
    private val codes = ArrayList<String>()

    private var imm: InputMethodManager? = null

    private var tv_code1: TextView? = null
    private var tv_code2: TextView? = null
    private var tv_code3: TextView? = null
    private var tv_code4: TextView? = null
    private var tv_code5: TextView? = null
    private var tv_code6: TextView? = null
    internal var et_code: EditText? = null

    private var onInputListener: OnInputListener? = null

    constructor(context: Context) : super(context) {
        loadView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadView()
    }

    /**
     * Shared by both constructors; the listeners are attached only after initView has found
     * et_code in the inflated layout.
     */
    private fun loadView() {
        imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = LayoutInflater.from(context).inflate(R.layout.phone_code, this)
        initView(view)
        initEvent()
    }

    private fun initView(view: View) {
        tv_code1 = view.findViewById(R.id.tv_code1)
        tv_code2 = view.findViewById(R.id.tv_code2)
        tv_code3 = view.findViewById(R.id.tv_code3)
        tv_code4 = view.findViewById(R.id.tv_code4)
        tv_code5 = view.findViewById(R.id.tv_code5)
        tv_code6 = view.findViewById(R.id.tv_code6)
        et_code = view.findViewById(R.id.et_code)
    }

    private fun initEvent() {
        et_code?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Clearing the field below fires this method again with empty text, and this
                // return keeps that call from adding an empty entry.
                if (editable?.isNullOrEmpty() != false) return
                if (codes.size < 6) {
                    val code = editable.toString()
                    // A pasted "123456" becomes the entries "1" to "6"; any other length, even a
                    // paste like "12", is stored as one entry.
                    if (code.length == 6) {
                        // 一次输入六位时（如粘贴）逐字拆分
                        codes.clear()
                        code.indices.mapTo(codes) { code.substring(it, it + 1) }
                    } else {
                        codes.add(editable.toString())
                    }
                    showCode()
                }
                // Runs even when six entries already exist, so further typing is discarded.
                et_code?.setText("")
            }
        })
        et_code?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, i: Int, keyEvent: KeyEvent): Boolean {
                // Consumes only the key-down of delete; with no entries stored the event passes on
                // by returning false.
                if (i == KeyEvent.KEYCODE_DEL && keyEvent.action == KeyEvent.ACTION_DOWN && codes.size > 0) {
                    codes.removeAt(codes.size - 1)
                    showCode()
                    return true
                }
                return false
            }
        })
    }

    /**
     * Box n shows codes[n-1], or is blanked when fewer than n entries exist, so a delete empties
     * the last filled box.
     */
    private fun showCode() {
        val code1 = if (codes.size >= 1) codes[0] else ""
        val code2 = if (codes.size >= 2) codes[1] else ""
        val code3 = if (codes.size >= 3) codes[2] else ""
        val code4 = if (codes.size >= 4) codes[3] else ""
        val code5 = if (codes.size >= 5) codes[4] else ""
        val code6 = if (codes.size >= 6) codes[5] else ""
        tv_code1?.text = code1
        tv_code2?.text = code2
        tv_code3?.text = code3
        tv_code4?.text = code4
        tv_code5?.text = code5
        tv_code6?.text = code6
        callBack()
    }

    private fun phoneCode(): String {
        val code = StringBuilder()
        codes.forEach { code.append(it) }
        return code.toString()
    }

    /**
     * phoneCode() runs inside the posted lambda, so onSucess gets the entries as they stand 200 ms
     * later, not as they were when the sixth arrived.
     */
    private fun callBack() {
        if (codes.size == 6) {
            postDelayed({ onInputListener?.onSucess(phoneCode()) }, 200)
        } else {
            onInputListener?.onInput()
        }
    }

    fun setOnInputListener(onInputListener: OnInputListener?) {
        this.onInputListener = onInputListener
    }

    interface OnInputListener {

        /**
         * 六位输入完成
         */
        fun onSucess(code: String)

        /**
         * 操作中
         */
        fun onInput()
    }

    /**
     * Waits 200 ms, then asks the input method manager to show the keyboard for et_code.
     */
    fun showSoftInput() {
        imm?.let { manager -> et_code?.postDelayed({ manager.showSoftInput(et_code, 0) }, 200) }
    }
}
