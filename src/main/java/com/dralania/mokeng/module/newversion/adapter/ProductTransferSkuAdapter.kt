/*
 * Binds each Sku into a transfer row. The row shows its skuProperties and a line made of the
 * supplement_payment string, a full-width colon, ¥ and supplementPrice passed through removeZero.
 */
package com.dralania.mokeng.module.newversion.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.removeZero

class ProductTransferSkuAdapter(data: List<Sku>) : BaseQuickAdapter<Sku, BaseViewHolder>(R.layout.product_activity_operate_transfer_sku, data) {

    override fun convert(helper: BaseViewHolder, item: Sku) {
        helper.setText(R.id.proto_transfer_item_sku_name, item.skuProperties)
        helper.setText(R.id.proto_transfer_item_price, mContext.getString(R.string.supplement_payment) + "：¥" + item.supplementPrice.toString().removeZero())
    }
}
