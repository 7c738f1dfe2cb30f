package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * Everything the product detail screens show (ProductService /product/getInfo): the product, its
 * skus (sku.props are the property groups, sku.sku the purchasable combinations), the vip sku and
 * activation code, detail pictures, replies and, for blind boxes, the boxes and banner.
 * Serializable, as it is handed to the order dialogs in their arguments.
 */
data class ProductDetail(
    val product: Product,
    val sku: SkuBeanX,
    val vip: Vip,
    val vipCodeInfo: VipCodeInfo,
    val image: List<Image>? = null,
    val reply: MutableList<Reply> = ArrayList(),
    val boxArr: List<BlindBoxExist> = emptyList(),
    val boxBannerArr: List<BlindBoxBanner> = emptyList(),
    val buyDes: String? = null,
    val transferDes: String? = null
) : Serializable {

    data class SkuBeanX(
        val props: List<PropsBeanX>,
        val sku: List<SkuBean>
    ) : Serializable {

        /** A property group (e.g. colour) and its values. */
        data class PropsBeanX(
            val name: String? = null,
            val props: List<PropsBean> = emptyList()
        ) : Serializable

        data class PropsBean(
            val name: String? = null
        ) : Serializable

        /** One sku; skuProperties lists its property values separated by ",". */
        data class SkuBean(
            val id: String,
            val skuProperties: String,
            val skuPicture: String,
            val price: Double,
            val reservePrice: Double,
            val supplementPrice: Double? = null,
            val reserveCard: Int = 0,
            val availableStock: Int,
            val isSuperVip: Int = 0,
            // Set by the sku dialog: whether the member price is used for this purchase.
            var useVip: Boolean = false
        ) : Serializable {
            val isUseVip: Boolean get() = useVip
        }
    }

    /** The sku reserved for members; empty skuProperties when there is none. */
    data class Vip(
        val skuId: String? = null,
        val skuProperties: String
    ) : Serializable

    /** The member card (activation code) a product is sold with. */
    data class VipCodeInfo(
        val pName: String,
        val skuPicture: String,
        val skuProperties: String,
        val vipCode: String,
        val price: Double
    ) : Serializable
}
