/*
 * Binds each BlindBoxCabinet into a row where the user types a custom price for a transfer. The
 * row shows the name, an optional market price, a grade image picked by pType, and the cover. Each
 * price edit writes the number, without the ¥ prefix, into item.customPrice and then calls action.
 * Rows are recycled, so the EditText's tag holds the watcher currently attached, and each bind
 * removes it before the new one is added.
 */
package com.dralania.mokeng.module.blindbox.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.dp2px

/**
 * action runs after every price change that reaches the end of the watcher, so the caller can
 * recompute totals from the items' customPrice values.
 */
class BlindBoxTransPriceAdapter(data: MutableList<BlindBoxCabinet>, private val action: () -> Unit)
    : BaseQuickAdapter<BlindBoxCabinet, BaseViewHolder>(R.layout.blindbox_item_trans, data) {

    override fun convert(helper: BaseViewHolder, item: BlindBoxCabinet) {
        helper.setText(R.id.blindbox_item_name, item.skuProperties)
        helper.setText(R.id.blindbox_item_market_price, item.marketPrice)
        // The market price and its hint label both show only when marketPrice is non-empty.
        helper.setGone(R.id.blindbox_item_market_price, !item.marketPrice.isNullOrEmpty())
        helper.setGone(R.id.blindbox_item_market_price_tips, !item.marketPrice.isNullOrEmpty())

        // pType selects the grade image: 4, 5, 10 and 11 each map to their own mipmap, and any
        // other value gets the last one.
        GlideArms.with(mContext).load(mContext.resources.getDrawable(when (item.getpType()) {
            4 -> R.mipmap.word_sp
            5 -> R.mipmap.word_s
            10 -> R.mipmap.word_a
            11 -> R.mipmap.word_b
            else -> R.mipmap.word_c
        })).into(helper.getView(R.id.blindbox_item_type))

        GlideArms.with(mContext).load(item.coverPic)
                .apply(RequestOptions().override(dp2px(100)).transform(CenterCrop(), RoundedCorners(dp2px(4))))
                .into(helper.getView(R.id.blindbox_item_image))
        val priceEdit = helper.getView<EditText>(R.id.blindbox_item_custom_price)

        // A tap puts the cursor at the end, after the ¥ prefix and any digits.
        priceEdit.setOnClickListener {
            priceEdit.setSelection(priceEdit.text.length)
        }
        // 每次绑定新值前移除旧的监听
        priceEdit.tag?.let { if (it is TextWatcher) priceEdit.removeTextChangedListener(it) }

        // The old watcher is already gone and the new one is not yet added, so this prefill does
        // not overwrite customPrice or call action. An empty price gives an empty field, and "12"
        // shows as "¥12".
        priceEdit.setText(if (item.customPrice.isNullOrEmpty()) "" else "¥${item.customPrice}")

        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    var text = it.toString()
                    // A lone "¥" left after deleting digits clears the field. That setText
                    // re-enters this watcher with empty text, so action also fires from the inner
                    // pass.
                    if (text == "¥") {
                        priceEdit.setText("")
                        text = ""
                    }
                    // 用户删掉 ¥ 前缀时重新补上
                    if (text.isNotEmpty() && !text.contains("¥")) {
                        // This setText re-enters the watcher with "¥5" (for input "5"), which then
                        // passes this check. The cursor goes to text.length + 1, here 2, after the
                        // added prefix.
                        priceEdit.setText("¥$text")
                        priceEdit.setSelection(text.length + 1)
                    }
                    // Examples: "¥12.5" stores "12.5", "¥." stores "0", and empty text stores ""
                    // because substringAfter returns the whole string when "¥" is missing.
                    item.customPrice = text.substringAfter("¥").takeIf { it != "." } ?: "0"
                    action()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        priceEdit.addTextChangedListener(watcher)
        // The tag keeps this watcher so the next bind of this recycled view can remove it.
        priceEdit.tag = watcher
    }
}
