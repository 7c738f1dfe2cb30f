/*
 * Binds browsing-history entries to rows with optional day and month labels, price, like count, a
 * favorite toggle, a name prefixed by status tags and a rounded cover image. Only the favorite
 * icon reports clicks, through the adapter's item child click listener.
 */
package com.dralania.mokeng.module.mine.adapter

import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.constant.MKTab
import com.dralania.mokeng.app.data.entity.newversion.HistoryBrowse
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.widget.TagTextView2

class HistoryAdapter(data: MutableList<HistoryBrowse>) : BaseQuickAdapter<HistoryBrowse, BaseViewHolder>(
    R.layout.mine_item_history, data) {

    override fun convert(helper: BaseViewHolder, item: HistoryBrowse) {
        helper.setText(R.id.history_item_day, item.day)
        helper.setText(R.id.history_item_month, item.month)

        // Day and month show only on entries with firstFlag set, and the line shows only on
        // entries without lastFlag.
        helper.setGone(R.id.history_item_day, item.firstFlag)
        helper.setGone(R.id.history_item_month, item.firstFlag)
        helper.setGone(R.id.history_item_line, !item.lastFlag)


        helper.setText(R.id.history_item_price, CommonUtils.changTVsize(item.price))

        // The like count and favorite button appear for every type but 2 (auctions), as in
        // WantAdapter. The favorite icon is selected when isColl is 1.
        helper.setGone(R.id.history_item_like, item.type != 2)
        helper.setText(R.id.history_item_like, mContext.getString(R.string.like_people, item.collNum))
        helper.setGone(R.id.history_item_coll, item.type != 2)
        // This is set on every bind so that a recycled row never keeps the previous item's
        // favorite state.
        helper.getView<ImageView>(R.id.history_item_coll).isSelected=item.isColl==1
        val name = helper.getView<TagTextView2>(R.id.history_item_name)
        // A sold-out tag (stockState 1) replaces any state tag. Otherwise state picks one tag,
        // states 9 and 10 are tagged only for type 4, and unlisted states such as 7 add none. VIP
        // is appended last, so a sold-out super-VIP item gets SOLDOUT then VIP.
        name.setContentAndTag(item.name, mutableListOf<MKTab>().apply {
            if (item.stockState==1){
                add(MKTab.SOLDOUT)
            }else{
                when(item.state){
                    0->add(MKTab.PRESELL)
                    1->add(MKTab.SPOT)
                    2->add(MKTab.TRANSFER)
                    3->add(MKTab.RESERVE)
                    4->add(MKTab.SECONDHAND)
                    5->add(MKTab.BLINDBOX)
                    6->add(MKTab.BOUNTY)
                    8->add(MKTab.AUCTION)
                    11->add(MKTab.MOLI)
                    9->if (item.type==4) add(MKTab.BUYDEMANDSPOT)
                    10->if (item.type==4) add(MKTab.BUYDEMANDTRANS)
                }
            }
            if (item.isSuperVip == 1) {
                add(MKTab.VIP)
            }
        })

        // Glide applies CenterCrop before RoundedCorners, so the corners are rounded on the
        // cropped image.
        GlideArms.with(mContext).load(item.coverPic).apply(
            RequestOptions()
                .transform(CenterCrop(), RoundedCorners(dp2px(4))))
            .into(helper.getView<ImageView>(R.id.history_item_avatar))
        helper.addOnClickListener(R.id.history_item_coll)
    }

}
