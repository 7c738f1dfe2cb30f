package com.dralania.mokeng.app.data.entity

/**
 * Result of the product search (ProductService.productSearch). No screen in the app reads its
 * fields.
 */
class ProductTotal
