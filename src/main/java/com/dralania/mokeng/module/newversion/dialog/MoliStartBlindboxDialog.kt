/*
 * Shows a purchase-option dialog for a MoLiBuyInfo passed in the arguments: a rounded cover image
 * above a two-column grid of LuckBuyInfo options for 1 and 5 units. Diamond-priced options appear
 * only when isDiamond is 1. onCreate must assign mInfo before onViewCreated runs, because the list
 * and the lazily built adapter both read it. A tapped option goes to the host activity's
 * buyButtonClick when the host is BountyMKActivity or MKLuckyListActivity. Diamond options first
 * pass through a confirmation dialog, and the dialog then dismisses itself.
 */
package com.dralania.mokeng.module.newversion.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckBuyInfo
import com.dralania.mokeng.app.data.entity.MoLiBuyInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.newversion.MKLuckyListActivity
import com.dralania.mokeng.module.newversion.adapter.MoLiBuySkuAdapter
import com.dralania.mokeng.module.product.BountyMKActivity
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import java.math.BigDecimal

class MoliStartBlindboxDialog : DialogFragment() {

    companion object {
        /**
         * Stores info under "KEY_OBJECT", the key onCreate reads back; fragment arguments are
         * restored when the fragment is recreated.
         */
        @JvmStatic
        fun newInstance(info: MoLiBuyInfo) = MoliStartBlindboxDialog()
            .apply { arguments = bundleOf("KEY_OBJECT" to info) }
    }

    lateinit var mInfo: MoLiBuyInfo

    internal val mList: MutableList<LuckBuyInfo> by lazy { mutableListOf<LuckBuyInfo>() }
    /**
     * Built lazily so that mInfo.isFree is read on first use in onViewCreated, after onCreate has
     * assigned mInfo.
     */
    private val mAdapter: MoLiBuySkuAdapter by lazy { MoLiBuySkuAdapter(mList, mInfo.isFree) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AlertDialogStyle)
        // A missing argument, or one of another type, shows a toast and dismisses; the return
        // skips the rest of onCreate.
        mInfo = arguments?.getSerializable("KEY_OBJECT") as? MoLiBuyInfo ?: run {
            showToast(R.string.no_useful_info)
            dismiss()
            return
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.moli_open_blindbox_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.moli_close).setOnClickListener { dismiss() }
        GlideArms.with(view).load(mInfo.coverPic)
            .apply(
                RequestOptions()
                    .override(200.dp2px())
                    .transform(CenterCrop(), RoundedCorners(12.dp2px()))
            )
            .into(view.findViewById(R.id.moli_open_blindbox_image))

        // Cleared first so that a recreated view does not append the options a second time to the
        // same list.
        mList.clear()
        if (mInfo.isDiamond == 1) {
            // With isDiamond 1, diamondPrice 10 and presentPrice 3, the list becomes
            // [diamond×1=10, normal×1=3, diamond×5=50, normal×5=15], so each grid row holds one
            // quantity. Going through toString keeps the price's printed decimal digits in the
            // BigDecimal.
            mList.add(LuckBuyInfo(true, 1, BigDecimal(mInfo.diamondPrice.toString())))
        }
        mList.add(LuckBuyInfo(false, 1, BigDecimal(mInfo.presentPrice.toString())))
        if (mInfo.isDiamond == 1) {
            mList.add(LuckBuyInfo(true, 5, BigDecimal(mInfo.diamondPrice.toString()).multiply(BigDecimal(5))))
        }
        mList.add(LuckBuyInfo(false, 5, BigDecimal(mInfo.presentPrice.toString()).multiply(BigDecimal(5))))
        view.findViewById<RecyclerView>(R.id.moli_open_blindbox_recycler).let {
            // Two columns pair each diamond option with the normal option of the same quantity.
            it.layoutManager = GridLayoutManager(activity, 2)
            mAdapter.bindToRecyclerView(view.findViewById(R.id.moli_open_blindbox_recycler))
        }
        // position indexes mList, which is the adapter's own data list.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (mList[position].diamond) {
                // Diamond options need an explicit confirmation showing the total with removeZero
                // applied; normal options buy at once.
                MessageDialog.Builder(activity)
                    .setTitle("确认支付")
                    .setMessage("花费${mList[position].value.toString().removeZero()}钻石购买该模坑赏\n是否确认？")
                    .setConfirm("确认购买")
                    .setListener(object : MessageDialog.OnListener {
                        // Both casts are tried and at most one matches. Under any other host
                        // nothing is bought, yet the dialog still dismisses.
                        override fun onConfirm(dialog: BaseDialog) {
                            (activity as? BountyMKActivity)?.buyButtonClick(mList[position])
                            (activity as? MKLuckyListActivity)?.buyButtonClick(mList[position])
                            dismiss()

                        }

                    })
                    .show()
            } else {
                (activity as? BountyMKActivity)?.buyButtonClick(mList[position])
                (activity as? MKLuckyListActivity)?.buyButtonClick(mList[position])
                dismiss()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The window exists by onResume, so it is stretched to full width here with a height that
        // wraps its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
