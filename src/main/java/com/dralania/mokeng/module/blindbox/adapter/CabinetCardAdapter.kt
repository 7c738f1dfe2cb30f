/*
 * Binds each CabinetCard into a panel with its name, a collected/total count, a progress bar, a
 * cover and a nested horizontal strip of its cards. Each bind builds a new CabinetCardImageAdapter
 * for item.skuList and attaches it to the row's inner RecyclerView. A tap on any thumbnail opens
 * the card list route with the cabinet id, passing a LoginNavigationCallbackImpl as the navigation
 * callback.
 */
package com.dralania.mokeng.module.blindbox.adapter

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.CabinetCard
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration6
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

class CabinetCardAdapter(data: MutableList<CabinetCard>) : BaseQuickAdapter<CabinetCard, BaseViewHolder>(R.layout.blindbox_item_card, data) {

    override fun convert(helper: BaseViewHolder, item: CabinetCard) {
        helper.setText(R.id.card_item_cabinet_name, item.name)
                .setText(R.id.card_item_cabinet_count, "已收集${item.haveCardNum}/${item.cardNum}")
                .setProgress(R.id.card_item_cabinet_progress, if (item.cardNum == 0) 0 else item.haveCardNum * 100 / item.cardNum)
        GlideArms.with(mContext).load(item.coverPic).override(dp2px(343), dp2px(412))
                .into(helper.getView(R.id.card_item_cabinet_image))

        helper.getView<androidx.recyclerview.widget.RecyclerView>(R.id.card_item_cabinet_recycler).let {
            it.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(mContext, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)
            // Recycled rows keep their decorations, so spacing is added only when none exists yet.
            // Without this check, each rebind would add another gap.
            if (it.itemDecorationCount == 0) it.addItemDecoration(GridSpacingItemDecoration6(dp2px(16)))
            // The inner adapter is replaced on every bind, which drops the previous row's list and
            // click listener.
            val adapter = CabinetCardImageAdapter(item.skuList)
            adapter.bindToRecyclerView(it)

            // The item position is ignored. Every thumbnail opens the same page, keyed by this
            // cabinet's id.
            adapter.setOnItemClickListener { _, _, _ ->
                ARouter.getInstance().build("/PAGE/blindBox/card/list").withString("KEY_ID", item.id).navigation(mContext, LoginNavigationCallbackImpl())
            }
        }

    }

}
