/*
 * Binds task entries to rows with a title and a reward line. Then, by the entry's type, the row
 * shows either a plain count or a progress bar with a finished/total label.
 */
package com.dralania.mokeng.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.AllianceTaskInfo

class TaskAdapter(data: MutableList<AllianceTaskInfo>) : BaseQuickAdapter<AllianceTaskInfo, BaseViewHolder>(R.layout.task_item, data) {

    override fun convert(helper: BaseViewHolder, item: AllianceTaskInfo) {
        helper.setText(R.id.coin_task_item_name, item.title)
                .setText(R.id.coin_task_item_prize, item.subTitle)

        // Every branch sets all four views, so a recycled row never keeps visibility left over
        // from another type. Passing true to setGone makes a view visible.
        when (item.type) {
            0 -> {
                helper.setGone(R.id.coin_task_item_count, true)
                        .setGone(R.id.coin_task_item_tips, true)
                        .setGone(R.id.coin_task_item_progress_text, false)
                        .setGone(R.id.coin_task_item_progress, false)
                        .setText(R.id.coin_task_item_count, item.finishNum)
            }
            // Type 1 shows progress. With finishNum 3 and totalNum 5 the label reads 3/5, and the
            // bar takes item.progress.
            1 -> {
                helper.setGone(R.id.coin_task_item_count, false)
                        .setGone(R.id.coin_task_item_tips, false)
                        .setGone(R.id.coin_task_item_progress_text, true)
                        .setGone(R.id.coin_task_item_progress, true)
                        .setText(R.id.coin_task_item_progress_text, "${item.finishNum}/${item.totalNum}")
                        .setProgress(R.id.coin_task_item_progress, item.progress)
            }
            else -> {
                // Any other type hides all four views, so only the title and reward remain.
                helper.setGone(R.id.coin_task_item_count, false)
                        .setGone(R.id.coin_task_item_tips, false)
                        .setGone(R.id.coin_task_item_progress_text, false)
                        .setGone(R.id.coin_task_item_progress, false)
            }
        }
    }
}
