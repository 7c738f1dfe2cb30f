/*
 * Binds one subject card per SubjectProto: a title and description, an optional horizontal strip
 * of banner images, and a horizontal strip of related entries. Each bind builds fresh
 * SubjectProtoImageAdapter and SubjectProtoInfoAdapter instances and attaches them to the row's
 * two nested RecyclerViews. Tapping an image stores that image's URL on the SubjectProto and posts
 * the whole object on the default EventBus. Tapping a related entry navigates by ARouter with that
 * entry's id and the subject's id.
 */
package com.dralania.mokeng.module.newversion.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.data.entity.newversion.SubjectProto
import com.dralania.mokeng.app.data.entity.newversion.SubjectRelation
import com.dralania.mokeng.app.utils.decoration.HorizontalSpacingItemDecoration
import org.simple.eventbus.EventBus

class SubjectProtoAdapter ( data : List<SubjectProto>) :
    BaseQuickAdapter<SubjectProto, BaseViewHolder>(R.layout.subject_proto_item, data){

    override fun convert(helper: BaseViewHolder, item: SubjectProto) {

        helper.setText(R.id.subject_item_title, item.name)
            .setText(R.id.subject_item_desc, item.des)

        // With no banner string the image strip is hidden with GONE, so it takes no space;
        // otherwise it is made visible and filled.
        if (item.bannerPic.isNullOrEmpty()){
            helper.setGone(R.id.subject_item_image_recycler, false)
        }else{
            helper.setGone(R.id.subject_item_image_recycler, true)
            // The banner field is one comma-separated string, so "a.jpg,b.jpg" becomes two image
            // rows; the !! holds because the empty check above returned early for null.
            val imageAdapter = SubjectProtoImageAdapter(item.bannerPic!!.split(",").toMutableList())
            imageAdapter.setOnItemClickListener { adapter, _, position ->
                item.clickImage = adapter.getItem(position) as String
                // Subscribers receive the SubjectProto itself and read clickImage to see which
                // image was tapped, so clickImage must be set before posting.
                EventBus.getDefault().post(item)
            }

            val recyclerView = helper.getView<RecyclerView>(R.id.subject_item_image_recycler)
            recyclerView.layoutManager = LinearLayoutManager(mContext,RecyclerView.HORIZONTAL, false)
            // Recycled rows keep their decorations, so without this check each rebind would add
            // another 12dp spacing and the gaps would keep growing.
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(
                    HorizontalSpacingItemDecoration(
                        12.dp2px(),
                        true
                    )
                )
            }
            imageAdapter.bindToRecyclerView(recyclerView)
        }

        // Built on every bind, so a recycled row always shows the current item's relations and
        // never a previous item's.
        val protoInfo = SubjectProtoInfoAdapter(item.relationObjList)
        protoInfo.setOnItemClickListener { adapter, _, position ->
            val data = adapter.getItem(position) as SubjectRelation
            ARouter.getInstance()
                .build("/PAGE/prssoduct")
                .withString("KEY_ID", data.id)
                .withInt("KEY_TYPE",5)
                .withString("KEY_OTHER", item.subjectId)
                .navigation()
        }

        // A second, separate strip with its own 16dp spacing; the same count check stops duplicate
        // decorations when the row is reused.
        val recyclerView = helper.getView<RecyclerView>(R.id.subject_item_proto_recycler)
        recyclerView.layoutManager = LinearLayoutManager(mContext,RecyclerView.HORIZONTAL, false)
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(
                HorizontalSpacingItemDecoration(
                    16.dp2px(),
                    true
                )
            )
        }
        protoInfo.bindToRecyclerView(recyclerView)
    }
}
