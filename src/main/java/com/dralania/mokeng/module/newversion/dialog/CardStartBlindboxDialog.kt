/*
 * Shows a purchase dialog for a blind-box item passed in as a MoLiBuyInfo. The item arrives
 * through the fragment arguments and is read back in onCreate. onViewCreated restores the saved
 * pay type and wires three buy buttons, the cover image and a two-tab indicator. Picking a tab
 * changes type, then calls updateBtn to relabel the buttons and persists the choice. A buy button
 * goes through onClick, which either asks for confirmation (type 1) or forwards the purchase
 * straight to MKLuckyListActivity, and then dismisses.
 */
package com.dralania.mokeng.module.newversion.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckBuyInfo
import com.dralania.mokeng.app.data.entity.MoLiBuyInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.newversion.MKLuckyListActivity
import com.dralania.mokeng.widget.FontTextView1
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import java.math.BigDecimal
import kotlin.math.min
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class CardStartBlindboxDialog : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(info: MoLiBuyInfo): CardStartBlindboxDialog {
            return CardStartBlindboxDialog()
                .apply {
                    arguments = bundleOf("KEY_OBJECT" to info)
                }
        }
    }

    /**
     * Set only in onCreate. If the argument is missing, onCreate returns before assigning it.
     */
    lateinit var mInfo: MoLiBuyInfo

    /**
     * Tab labels. Their count drives getCount, and each index becomes the value of type when its
     * tab is clicked.
     */
    internal val title by lazy {
        arrayOf("平台币", "钻石")
    }
    /**
     * One helper shared by the tab click listener and the initial selection in onViewCreated, so
     * both move the same indicator.
     */
    internal val mIndicatorHelper by lazy {
        FragmentContainerHelper()
    }
    // 0: priced in money, 1: priced in diamonds; remembered under "SP_MoLi_Pay_Type"
    internal var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AlertDialogStyle)
        // The safe cast yields null when the argument is absent or of another type. In that case a
        // toast is shown, the dialog is dismissed and onCreate returns early.
        mInfo = (arguments?.getSerializable("KEY_OBJECT") as? MoLiBuyInfo) ?: run {
            showToast(R.string.no_useful_info)
            dismiss()
            return
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.card_open_blindbox_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val temp = DataHelper.getIntergerSF(activity, "SP_MoLi_Pay_Type")
        // A stored value is applied only for items with isDiamond == 1, and min clamps it to at
        // most 1. For example, stored 1 gives type 1, and stored 3 also gives 1.
        if (temp != -1 && mInfo.isDiamond == 1) {
            type = min(temp, 1)
        }
        requireView().run {
            findViewById<LinearLayout>(R.id.moli_open_blindbox_btn1).setOnClickListener {
                // The number passed here is the multiplier for the shown price and also the count
                // handed to LuckBuyInfo.
                onClick(5)
            }
            findViewById<LinearLayout>(R.id.moli_open_blindbox_btn2).setOnClickListener {
                onClick(50)
            }
            findViewById<LinearLayout>(R.id.moli_open_blindbox_btn3).setOnClickListener {
                onClick(90)
            }
            findViewById<ImageView>(R.id.moli_close).setOnClickListener {
                dismiss()
            }

            // The image is loaded at 200dp. CenterCrop runs before RoundedCorners, so the corners
            // are rounded on the already cropped bitmap.
            GlideArms.with(view)
                .load(mInfo.coverPic)
                .apply(
                    RequestOptions()
                        .override(200.dp2px())
                        .transform(
                            CenterCrop(),
                            RoundedCorners(12.dp2px())
                        )
                )
                .into(findViewById<ImageView>(R.id.moli_open_blindbox_image))

            // run returns the configured navigator so the also block below can install it on the
            // same MagicIndicator.
            findViewById<MagicIndicator>(R.id.moli_open_blindbox_indicator).run {
                val commonNavigator = CommonNavigator(this@CardStartBlindboxDialog.context)
                commonNavigator.isAdjustMode = true
                commonNavigator.adapter = object : CommonNavigatorAdapter() {
                    override fun getCount(): Int {
                        return title.size
                    }

                    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                        val colorTransitionPagerTitleView = ClipPagerTitleView(context)
                        colorTransitionPagerTitleView.textColor =
                            commonNavigator.resources.getColor(R.color.custom_gray_light)
                        colorTransitionPagerTitleView.clipColor =
                            commonNavigator.resources.getColor(R.color.custom_black)
                        colorTransitionPagerTitleView.text = title[index]
                        colorTransitionPagerTitleView.textSize = 14.dp2px().toFloat()
                        // type is assigned before updateBtn because updateBtn reads it. The new
                        // value is then saved so the next dialog starts on this tab.
                        colorTransitionPagerTitleView.setOnClickListener {
                            mIndicatorHelper.handlePageSelected(index)
                            type = index
                            updateBtn()
                            DataHelper.setIntergerSF(activity, "SP_MoLi_Pay_Type", type)
                        }
                        return colorTransitionPagerTitleView
                    }

                    override fun getIndicator(context: Context): IPagerIndicator {
                        val indicator = LinePagerIndicator(context)
                        // The line is inset by indicatorOffset on each side. With 30dp and 2dp
                        // this gives a 26dp line shifted 2dp from the edges.
                        val indicatorHeight = 30.dp2px()
                        val indicatorOffset = 2.dp2px()
                        indicator.apply {
                            lineHeight = (indicatorHeight - indicatorOffset * 2).toFloat()
                            roundRadius = 8.dp2px().toFloat()
                            yOffset = indicatorOffset.toFloat()
                            xOffset = indicatorOffset.toFloat()
                            setColors(commonNavigator.resources.getColor(R.color.custom_white))
                        }
                        return indicator
                    }
                }
                commonNavigator
            }.also {
                findViewById<MagicIndicator>(R.id.moli_open_blindbox_indicator).navigator = it
            }
            // The helper is attached before handlePageSelected, so the restored type is the tab
            // shown as selected on open.
            mIndicatorHelper.attachMagicIndicator(findViewById(R.id.moli_open_blindbox_indicator))
            mIndicatorHelper.handlePageSelected(type)

            // The tabs are shown only when isDiamond() is 1. Otherwise they are hidden and type
            // stays 0, since nothing is restored.
            findViewById<MagicIndicator>(R.id.moli_open_blindbox_indicator).visibility =
                if (mInfo.isDiamond != 1) View.GONE else View.VISIBLE
        }

        // Fills the button labels for the initial type. Without this call they would stay as laid
        // out until a tab is clicked.
        updateBtn()
    }

    /**
     * count is the multiplier from the pressed button. Either way the purchase reaches
     * buyButtonClick only if the host is an MKLuckyListActivity, but the dialog is dismissed
     * regardless.
     */
    private fun onClick(count: Int) {
        if (type == 1) {
            // Diamond purchases need confirmation. The message shows diamondPrice × count, so a
            // diamondPrice of 2 with count 50 shows 100.
            MessageDialog.Builder(activity)
                .setTitle("确认支付")
                .setMessage("花费${mInfo.diamondPrice.toString().toBigDecimal().multiply(count.toBigDecimal()).toString().removeZero()}钻石购买该模坑赏\n是否确认？")
                .setConfirm("确认购买")
                .setListener(object : MessageDialog.OnListener {
                    // The purchase is forwarded with true as the first LuckBuyInfo argument. The
                    // cash path below passes false.
                    override fun onConfirm(dialog: BaseDialog) {
                        (activity as? MKLuckyListActivity)?.buyButtonClick(
                            LuckBuyInfo(
                                true,
                                count,
                                BigDecimal.ZERO
                            )
                        )
                        // This dismisses the blind-box dialog, not the confirmation dialog, and
                        // only after the purchase call.
                        dismiss()
                    }
                })
                .show();
        } else {
            (activity as? MKLuckyListActivity)?.buyButtonClick(LuckBuyInfo(false, count, BigDecimal.ZERO))
            dismiss()
        }
    }

    /**
     * Requires the view to exist, so it may only run after onCreateView. Each branch rewrites all
     * three labels, so switching tabs leaves nothing stale.
     */
    internal fun updateBtn() {
        requireView().run {
            if (type == 0) {
                // The icons beside the prices are shown only for diamond pricing.
                findViewById<ImageView>(R.id.moli_buy_btn1_icon).visibility = View.GONE
                findViewById<ImageView>(R.id.moli_buy_btn2_icon).visibility = View.GONE
                findViewById<ImageView>(R.id.moli_buy_btn3_icon).visibility = View.GONE
                // isFree selects at most one button to show free text: 1, 2 and 3 match the first,
                // second and third button. With presentPrice 1.5 and isFree 0, the first label is
                // built from 1.5 × 5 = 7.5.
                findViewById<FontTextView1>(R.id.moli_buy_btn1_money).text =
                    if (mInfo.isFree == 1) "免费1包" else "¥${mInfo.presentPrice.toString().toBigDecimal().multiply(BigDecimal(5)).toString().removeZero()}买1包"
                findViewById<FontTextView1>(R.id.moli_buy_btn2_money).text =
                    if (mInfo.isFree == 2) "免费10包" else "¥${mInfo.presentPrice.toString().toBigDecimal().multiply(BigDecimal(50)).toString().removeZero()}买10包"
                findViewById<FontTextView1>(R.id.moli_buy_btn3_money).text =
                    if (mInfo.isFree == 3) "免费端盒" else "¥${mInfo.presentPrice.toString().toBigDecimal().multiply(BigDecimal(90)).toString().removeZero()}端盒购买"
            } else {
                findViewById<ImageView>(R.id.moli_buy_btn1_icon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.moli_buy_btn2_icon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.moli_buy_btn3_icon).visibility = View.VISIBLE
                // Unlike the money branch, diamond labels have no free case and no currency
                // prefix; the visible icon marks the unit instead.
                findViewById<FontTextView1>(R.id.moli_buy_btn1_money).text =
                    (mInfo.diamondPrice.toString().toBigDecimal().multiply(BigDecimal(5))
                        .toString().removeZero() + "买1包")
                findViewById<FontTextView1>(R.id.moli_buy_btn2_money).text =
                    (mInfo.diamondPrice.toString().toBigDecimal().multiply(BigDecimal(50))
                        .toString().removeZero() + "买10包")
                findViewById<FontTextView1>(R.id.moli_buy_btn3_money).text =
                    (mInfo.diamondPrice.toString().toBigDecimal().multiply(BigDecimal(90))
                        .toString().removeZero() + "端盒购买")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The window is resized on every resume, giving full width and height that follows the
        // content.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }
}
