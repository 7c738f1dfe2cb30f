/*
 * Builds and shows a modal message dialog that can also take a numeric entry. Options are set on
 * Builder, and build checks that a message and a positive button were given before passing the
 * Builder to the private constructor, which reads every option into fields. show() inflates the
 * layout, calls setLayout to fill and wire the views, and only then creates and shows the Dialog.
 * In edit mode a TextWatcher limits what the user types and fills a result line, and the positive
 * button checks the text and posts it on the default EventBus before calling the caller's
 * listener. dismiss and isShowing act on the Dialog that show created.
 */
package com.dralania.mokeng.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import org.simple.eventbus.EventBus

/**
 * Instances come only from Builder.build, since the constructor is private. Options are read once
 * here, so changing the Builder afterwards does not change this dialog.
 */
class CommonAlertDialog private constructor(builder: Builder) {
    /**
     * Stays null until show() runs; dismiss and isShowing both allow for that.
     */
    private var mDialog: Dialog? = null

    private val mContext: Context = builder.context
    private val mShowNegBtn: Boolean = builder.showNegBtn
    private val mCancelAble: Boolean = builder.cancelAble
    private val mImageResource: Int = builder.imageResource
    private val mMsgCenter: Boolean = builder.msgCenter
    private val mTitle: String? = builder.title
    private val mMsg: String? = builder.msg
    private val mMsgSpanned: Spanned? = builder.msgSpanned
    private val mPos: String? = builder.pos
    private val mPosDismiss: Boolean = builder.posDismiss
    private val mNeg: String? = builder.neg
    private val mPosListener: View.OnClickListener? = builder.posListener
    private val mNegListener: View.OnClickListener? = builder.negListener
    private val mTitleType: Int = builder.titleType
    private val mEditModel: Boolean = builder.editModel
    private val mEditResult: Boolean = builder.editResult
    private val mEditInputType: Int = builder.editInputType
    private val mEditContent: String? = builder.editContent
    /**
     * -1.0 is the Builder default and turns off the upper-limit check in the positive button
     * handler.
     */
    private val mEditMax: Double = builder.editMax
    /**
     * Tag under which the positive button posts the entered text, so subscribers can tell this
     * dialog's results apart.
     */
    private val mEditEventTag: String = builder.editEventTag

    /**
     * setLayout runs before the Dialog exists, so the button handlers reach mDialog through
     * dismiss() at click time rather than capturing it here. Each call inflates a new view and
     * replaces mDialog.
     */
    fun show(): CommonAlertDialog {
        val rootView = LayoutInflater.from(mContext).inflate(R.layout.widget_dialog_alert, null)
        setLayout(rootView)
        mDialog = Dialog(mContext, R.style.AlertDialogStyle)
        mDialog?.setContentView(rootView)
        mDialog?.setCanceledOnTouchOutside(mCancelAble)
        mDialog?.show()
        return this
    }

    /**
     * False before show() has been called, because mDialog is still null.
     */
    val isShowing: Boolean
        get() = mDialog?.isShowing == true

    /**
     * Does nothing if show() was never called.
     */
    fun dismiss() {
        if (mDialog != null) {
            mDialog?.dismiss()
        }
    }

    /**
     * Chooses the header, switches between plain-message and edit mode, and attaches both button
     * handlers. It is called from show() on a view that is not attached to a window yet.
     */
    private fun setLayout(rootView: View) {
        val txtMsg = rootView.findViewById<TextView>(R.id.txt_msg)
        val btnNeg = rootView.findViewById<Button>(R.id.btn_neg)
        val btnPos = rootView.findViewById<Button>(R.id.btn_pos)

        val editLayout = rootView.findViewById<View>(R.id.edit_layout)
        val editMsg = rootView.findViewById<TextView>(R.id.edit_msg)
        val editContent = rootView.findViewById<EditText>(R.id.edit_content)
        val editResult = rootView.findViewById<TextView>(R.id.edit_result)
        val editResultLayout = rootView.findViewById<View>(R.id.edit_result_layout)

        //标题或图片
        when (mTitleType) {
            // Text header: the image is hidden, and the layout's own title text stays unless a
            // non-empty title was set.
            TitleText -> {
                val alertImage = rootView.findViewById<View>(R.id.alertImage)
                alertImage.visibility = View.GONE
                val alertTitleLayout = rootView.findViewById<View>(R.id.alertTitleLayout)
                alertTitleLayout.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(mTitle)) {
                    val alertTitle = rootView.findViewById<TextView>(R.id.alertTitle)
                    alertTitle.text = mTitle
                }
            }
            // Image header: the image is loaded only when the resource id is non-zero, and the
            // error drawable is shown if loading fails.
            TitleImage -> {
                val alertImage = rootView.findViewById<View>(R.id.alertImage)
                alertImage.visibility = View.VISIBLE
                val alertTitleLayout = rootView.findViewById<View>(R.id.alertTitleLayout)
                alertTitleLayout.visibility = View.GONE
                val alertImageView = rootView.findViewById<ImageView>(R.id.alertImage)
                if (mImageResource != 0) {
                    GlideArms.with(mContext).load(mImageResource).error(R.mipmap.pic_exchange_fail).into(alertImageView)
                }
            }
            else -> {
                val alertImage = rootView.findViewById<View>(R.id.alertImage)
                alertImage.visibility = View.GONE
                val alertTitleLayout = rootView.findViewById<View>(R.id.alertTitleLayout)
                alertTitleLayout.visibility = View.GONE
            }
        }

        if (mEditModel) {
            txtMsg.visibility = View.GONE
            editLayout.visibility = View.VISIBLE
            // When both a Spanned and a plain message are set, the plain one wins because it is
            // assigned second.
            if (mMsgSpanned != null) {
                editMsg.text = mMsgSpanned
            }
            if (mMsg != null && !mMsg.isBlank()) {
                editMsg.text = mMsg
            }

            // The Builder default is TYPE_CLASS_NUMBER, so the keyboard offers digits unless the
            // caller changes it.
            editContent.inputType = mEditInputType
            val fontFace = Typeface.createFromAsset(mContext.assets, "fonts/alibaba-puhuiti-heavy.ttf")
            editContent.typeface = fontFace
            editContent.paintFlags = editContent.paintFlags or Paint.SUBPIXEL_TEXT_FLAG
            // Calling setText inside onTextChanged runs this watcher again on the trimmed text, so
            // each check below only has to shorten the text once, and the nested call handles what
            // is left.
            editContent.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(str: CharSequence, start: Int, before: Int, count: Int) {
                    var charSequence = str
                    //小数点后2位
                    if (charSequence.toString().contains(".")) {
                        // Keeps at most two digits after the point. For "12.345", length 6 minus 1
                        // minus dot index 2 gives 3, so the text is cut to index 5, giving
                        // "12.34".
                        if (charSequence.length - 1 - charSequence.toString().indexOf(".") > 2) {
                            charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3)
                            editContent.setText(charSequence)
                            editContent.setSelection(charSequence.length)
                        }
                        // Keeps at most seven digits before the point. For "12345678.5" the dot is
                        // at 8, so the text becomes "1234567" plus ".5", giving "1234567.5".
                        if (charSequence.toString().indexOf(".") > 7) {
                            val s1 = charSequence.subSequence(0, 7).toString() + charSequence.subSequence(charSequence.toString().indexOf("."), charSequence.length).toString()
                            editContent.setText(s1)
                            editContent.setSelection(s1.length)
                        }
                    } else {
                        // Without a point, anything past seven characters is cut, so "12345678"
                        // becomes "1234567".
                        if (charSequence.length > 7) {
                            charSequence = charSequence.subSequence(0, 7).toString()
                            editContent.setText(charSequence)
                            editContent.setSelection(charSequence.length)
                        }
                    }
                    // A lone point becomes "0.", and the cursor is placed after it at index 2.
                    if (charSequence.toString().trim { it <= ' ' }.equals(".")) {
                        charSequence = "0$charSequence"
                        editContent.setText(charSequence)
                        editContent.setSelection(2)
                    }
                    // A leading zero may only be followed by a point. "05" is cut back to "0",
                    // while "0.5" is left alone.
                    if (charSequence.toString().startsWith("0")) {
                        if (charSequence.toString().trim { it <= ' ' }.length > 1) {
                            val s2 = charSequence.toString().substring(1, 2) == "."
                            if (!s2) {
                                editContent.setText(charSequence.subSequence(0, 1))
                                editContent.setSelection(1)
                                return
                            }
                            return
                        }
                        return
                    }
                }

                // The result shown is the whole number times ten, so "5" shows 50. Text starting
                // with "0" shows 0.
                override fun afterTextChanged(s: Editable?) {
                    try {
                        if (s.toString().startsWith("0")) {
                            editResult.text = "0"
                            return
                        }
                        // Any text toInt cannot parse, such as "12.5" or an empty field, goes to
                        // the catch below and shows 0.
                        val inputValue = s.toString().toInt()
                        val result = inputValue * 10
                        editResult.text = result.toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        editResult.text = "0"
                    }
                }
            })
            // The preset text is set after the watcher is attached, so it goes through the same
            // limits and also fills the result line.
            if (mEditContent != null) {
                if (mEditContent.isNotEmpty()) {
                    editContent.setText(mEditContent)
                }
            }
            editContent.isFocusable = true
            editContent.isFocusableInTouchMode = true
            editContent.requestFocus()
            // The keyboard request is delayed by 200 ms because the view is not yet in a shown
            // window when setLayout runs.
            editContent.postDelayed(
                    {
                        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(editContent, 0)
                    },
                    200
            )
            // Controls only whether the result row is visible. The watcher updates its text either
            // way.
            editResultLayout.visibility = if (mEditResult) View.VISIBLE else View.GONE
        } else {
            txtMsg.visibility = View.VISIBLE
            editLayout.visibility = View.GONE
            if (mMsgSpanned != null) {
                txtMsg.text = mMsgSpanned
            }
            if (mMsg != null && !mMsg.isBlank()) {
                txtMsg.text = mMsg
            }
            // Gravity applies only to the plain message view. Centred is the Builder default.
            txtMsg.gravity = if (mMsgCenter) Gravity.CENTER else Gravity.TOP or Gravity.LEFT
        }

        // Without custom text, the button keeps whatever label the layout gives it.
        if (mPos != null && !mPos.isBlank()) {
            btnPos.text = mPos
        }
        btnPos.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // In edit mode the checks run in this order: empty text, a value of zero, then the
                // upper limit. A failing check shows a toast and returns before the event, the
                // listener or the dismiss.
                if (mEditModel) {
                    val content = editContent.text.toString()
                    if (content.isEmpty()) {
                        showToast(mContext, "请输入内容")
                        return
                    }
                    if (content.toDouble() == 0.0) {
                        showToast(mContext, "不能为0")
                        return
                    }
                    // With editMax 100.0, an entry of "150" is rejected and "100" passes.
                    if (mEditMax != -1.0 && content.toDouble() > mEditMax) {
                        showToast(mContext, "输入超过最高限额")
                        return
                    }
                    // Posts the raw text, not the number times ten that is shown in the result
                    // row.
                    EventBus.getDefault().post(content, mEditEventTag)
                }
                if (mPosListener != null) {
                    mPosListener.onClick(v)
                }
                // When posDismiss is false, the dialog stays open after the listener runs, so the
                // caller has to dismiss it.
                if (mPosDismiss) {
                    dismiss()
                }
            }
        })

        if (mNeg != null && !mNeg.isBlank()) {
            btnNeg.text = mNeg
        }
        // The negative button always dismisses after its listener runs, unlike the positive one.
        btnNeg.visibility = if (mShowNegBtn) View.VISIBLE else View.GONE
        btnNeg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mNegListener != null) {
                    mNegListener.onClick(v)
                }
                dismiss()
            }
        })

    }

    /**
     * Fields are public vars, so they can be set directly as well as through the chained setters.
     * Only the setters validate text and record that a message or positive button was given.
     */
    class Builder(val context: Context) {
        var msgSpanned: Spanned? = null

        var imageResource = 0
        var title: String? = null
        var msg: String? = null
        var pos: String? = null
        var neg: String? = null
        var posListener: View.OnClickListener? = null
        var negListener: View.OnClickListener? = null
        var showNegBtn = true
        var cancelAble = false
        var msgCenter = true
        var posDismiss = true

        var editModel = false
        var editResult = false
        var editInputType = InputType.TYPE_CLASS_NUMBER
        var editContent: String? = null
        /**
         * Evaluates to -1.0, the value that means no upper limit.
         */
        var editMax = -1 + 0.0
        var editEventTag = "edit_result"

        //是否有标题  1:标题、2：图片
        var titleType = TitleNone
        fun setImageResource(imageResource: Int): Builder {
            this.imageResource = imageResource
            return this
        }
        fun setTitleType(titleType: Int): Builder {
            this.titleType = titleType
            return this
        }

        /**
         * Set only by the two setMsg overloads. Assigning msg or msgSpanned directly leaves it
         * false, and build then throws.
         */
        private var showMsg = false
        fun setTitle(title: String?): Builder {
            // Throws a NullPointerException for null or empty text, rather than ignoring it.
            if (TextUtils.isEmpty(title)) {
                throw NullPointerException("Title can not be empty")
            }
            this.title = title
            return this
        }

        fun setMsg(msg: String?): Builder {
            if (TextUtils.isEmpty(msg)) {
                throw NullPointerException("Msg can not be empty")
            }
            showMsg = true
            this.msg = msg
            return this
        }

        /**
         * TextUtils.isEmpty checks the Spanned's length, so an empty Spanned is rejected just like
         * an empty string.
         */
        fun setMsg(msg: Spanned?): Builder {
            if (TextUtils.isEmpty(msg)) {
                throw NullPointerException("Msg can not be empty")
            }
            showMsg = true
            msgSpanned = msg
            return this
        }

        fun setMsgCenter(msgCenter: Boolean): Builder {
            this.msgCenter = msgCenter
            return this
        }

        /**
         * Set only by the setPositiveButton overloads, and build requires it. Calling the overload
         * without text keeps the layout's label.
         */
        private var showPosBtn = false
        fun setPositiveButton(listener: View.OnClickListener?): Builder {
            posListener = listener
            showPosBtn = true
            return this
        }

        fun setPositiveButton(text: String, listener: View.OnClickListener?): Builder {
            if (TextUtils.isEmpty(text)) {
                throw NullPointerException("Pos can not be empty")
            }
            this.pos = text
            posListener = listener
            showPosBtn = true
            return this
        }

        fun setPositiveDismiss(posDismiss: Boolean): Builder {
            this.posDismiss = posDismiss
            return this
        }


        fun showNegativeButton(show: Boolean): Builder {
            showNegBtn = show
            return this
        }

        fun setNegativeButton(listener: View.OnClickListener?): Builder {
            negListener = listener
            // Setting a negative listener makes the button visible again, even after an earlier
            // showNegativeButton(false). Call order therefore decides whether the button appears.
            showNegBtn = true
            return this
        }

        fun setNegativeButton(text: String?, listener: View.OnClickListener?): Builder {
            if (TextUtils.isEmpty(text)) {
                throw NullPointerException("Neg can not be empty")
            }
            this.neg = text
            negListener = listener
            showNegBtn = true
            return this
        }

        fun setCancelable(cancel: Boolean): Builder {
            cancelAble = cancel
            return this
        }

        fun setEditModel(editModel: Boolean): Builder {
            this.editModel = editModel
            return this
        }

        fun setEditResult(editResult: Boolean): Builder {
            this.editResult = editResult
            return this
        }

        fun setEditInputType(editInputType: Int): Builder {
            this.editInputType = editInputType
            return this
        }

        fun setEditContent(content: String): Builder {
            this.editContent = content
            return this
        }

        fun setEditMax(editMax: Double): Builder {
            this.editMax = editMax
            return this
        }


        fun setEditEventTag(tag: String): Builder {
            this.editEventTag = tag
            return this
        }

        /**
         * Fails with a NullPointerException if no message or no positive button was set. Title and
         * edit options are not checked.
         */
        fun build(): CommonAlertDialog {
            if (!showMsg) {
                throw NullPointerException("Msg can not be empty")
            }
            if (!showPosBtn) {
                throw NullPointerException("Pos can not be empty")
            }
            return CommonAlertDialog(this)
        }
    }

    /**
     * The titleType values are 0 for none, 1 for text and 2 for image. builder(context) is the
     * same as calling the Builder constructor, and is exposed as a static method for Java callers.
     */
    companion object {
        const val TitleNone = 0
        const val TitleText = 1
        const val TitleImage = 2

        @JvmStatic
        fun builder(context: Context): Builder {
            return Builder(context)
        }
    }

}
