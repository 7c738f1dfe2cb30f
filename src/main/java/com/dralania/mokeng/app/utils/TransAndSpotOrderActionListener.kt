/*
 * Handles both answers of a message dialog about a buy demand by opening the order screen through
 * ARouter. Each callback builds the same ProtoOrder from the stored BuyDemandDetail and passes it
 * under KEY_OBJECT. onNoMind also records a flag in shared preferences before it navigates.
 */
package com.dralania.mokeng.app.utils

import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.app.data.entity.bean.ProtoOrder
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandDetail
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import java.math.BigDecimal

class TransAndSpotOrderActionListener(private val mProduct:BuyDemandDetail,private val context: Context):MessageDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog) {
        // The Sku's combined price is price plus supplementPrice, added as BigDecimal before
        // converting to double, e.g. 100 + 20 gives 120.0. The two parts are also passed
        // separately.
        ARouter.getInstance().build("/PAGE/prssoduct/operate/order").withSerializable("KEY_OBJECT", ProtoOrder(mProduct.id,2,
                Sku(mProduct.skuId, mProduct.skuProperties, mProduct.coverPic, 0, 0, 1, 0, (BigDecimal(mProduct.price).add(BigDecimal(mProduct.supplementPrice)).toDouble()), mProduct.price.toDouble(), mProduct.supplementPrice.toDouble(), 0, false, mProduct.name, "",
                        0, false, 0, mProduct.protoId,mProduct.reservePrice.toDouble(),mProduct.reserveCard),1,mProduct.expressType)).navigation(context, LoginNavigationCallbackImpl())
    }

    override fun onNoMind(dialog: BaseDialog) {
        // Stores 1 under SP_Expensive_Tips before navigating, so the flag is written whatever
        // navigation then does.
        DataHelper.setIntergerSF(context, "SP_Expensive_Tips", 1)
        ARouter.getInstance().build("/PAGE/prssoduct/operate/order").withSerializable("KEY_OBJECT", ProtoOrder(mProduct.id,2,
                Sku(mProduct.skuId, mProduct.skuProperties, mProduct.coverPic, 0, 0, 1, 0, (BigDecimal(mProduct.price).add(BigDecimal(mProduct.supplementPrice)).toDouble()), mProduct.price.toDouble(), mProduct.supplementPrice.toDouble(), 0, false, mProduct.name, "",
                        0, false, 0, mProduct.protoId,mProduct.reservePrice.toDouble(),mProduct.reserveCard),1,mProduct.expressType)).navigation(context, LoginNavigationCallbackImpl())
    }
}
