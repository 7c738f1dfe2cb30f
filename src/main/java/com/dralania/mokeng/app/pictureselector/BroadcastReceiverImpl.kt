/*
 * Listens for the picture library's delete-from-preview broadcast and removes the matching item
 * from the GridImageAdapter given at construction, so the grid follows deletions made in the
 * external preview.
 */
package com.dralania.mokeng.app.pictureselector

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import timber.log.Timber

class BroadcastReceiverImpl (val adapter: GridImageAdapter): BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // A broadcast with a null or empty action is dropped before the action is compared.
        if (TextUtils.isEmpty(action)) {
            return
        }
        if ("com.luck.picture.lib.action.delete_preview_position" == action) {
            // 外部预览删除按钮回调
            val bundle = intent.extras
            if (bundle != null) {
                // Bundle.getInt returns 0 when the key is missing, so a bundle without "position"
                // deletes the first item.
                val position = bundle.getInt("position")
                Timber.i("delete image index:$position")
                adapter.delete(position)
            }
        }
    }

}
