/*
 * Binds each AboutUs entry to a key/value row showing name and result, and registers the copy
 * button so its taps reach the adapter's item-child click listener.
 */
package com.dralania.mokeng.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.AboutUs

class AboutUsAdapter (data: List<AboutUs>):BaseQuickAdapter<AboutUs, BaseViewHolder>(R.layout.mine_activity_about_item,data){
    override fun convert(helper: BaseViewHolder, item: AboutUs) {
        helper.setText(R.id.about_item_key,item.name)
        .setText(R.id.about_item_value,item.result)
            .addOnClickListener(R.id.about_item_copy)
    }
}
