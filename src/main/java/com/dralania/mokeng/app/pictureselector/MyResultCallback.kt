package com.dralania.mokeng.app.pictureselector

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import java.lang.ref.WeakReference

/**
 * Puts the media picked in PictureSelector into the grid (they replace its items, since the
 * selector starts from them) and refreshes it. Cancelling changes nothing.
 */
open class MyResultCallback(adapter: GridImageAdapter) : OnResultCallbackListener<LocalMedia> {
    private val adapterRef = WeakReference(adapter)

    override fun onResult(result: MutableList<LocalMedia>) {
        adapterRef.get()?.run {
            setList(result)
            notifyDataSetChanged()
        }
    }

    override fun onCancel() {}
}
