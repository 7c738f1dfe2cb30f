package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * Transfer details of a product (ProductService.productTransferInfo). The app only hands it on to
 * the "/PAGE/product/new/transfer" page under KEY_ATTACH; no code reads its fields.
 */
class OrderTransferDetail : Serializable
