/*
 * String codes, each equal to its own name, so matching is case-sensitive string equality.
 */
package com.dralania.mokeng.app.constant

@Retention(AnnotationRetention.SOURCE)
annotation class TransactionType {
    companion object {
        const val Product = "Product"
        const val Dynamic = "Dynamic"
        const val Other = "Other"
    }
}
