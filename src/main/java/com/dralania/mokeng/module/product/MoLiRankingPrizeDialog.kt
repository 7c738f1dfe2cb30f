/*
 * Shows a ranking-prize popup built from a list of prize entries passed in through the fragment
 * arguments. `newInstance` stores the list, `onCreate` reads it back, and `onViewCreated` reveals
 * one layout section per entry, chosen by the entry's type. `onResume` then sizes the dialog
 * window to full width. The close button is the only action, and it dismisses the dialog.
 */
package com.dralania.mokeng.module.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckRankingPrize
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.widget.FontTextView1

class MoLiRankingPrizeDialog : DialogFragment() {

    companion object {
        /**
         * Puts the list in the arguments under "KEY_LIST", so it is restored with the fragment.
         * `onCreate` reads the value back as a Serializable `ArrayList`, so the stored object must
         * be one.
         */
        @JvmStatic
        fun newInstance(rankingPrize: List<LuckRankingPrize>): MoLiRankingPrizeDialog {
            return MoLiRankingPrizeDialog().apply {
                arguments = bundleOf("KEY_LIST" to rankingPrize)
            }
        }
    }

    /**
     * Set in `onCreate` from the arguments and read in `onViewCreated`, which iterates over every
     * entry.
     */
    lateinit var rankingPrize: ArrayList<LuckRankingPrize>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in `onCreate` because the frame style and theme must be set before the dialog is
        // built.
        setStyle(STYLE_NO_FRAME, R.style.AlertDialogStyle)
        // With no list in the arguments, the dialog dismisses itself and returns before the
        // property is assigned.
        rankingPrize = arguments?.getSerializable("KEY_LIST") as ArrayList<LuckRankingPrize>? ?: kotlin.run {
            dismiss()
            return
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.moli_ranking_prize, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each entry's type, 1 to 6, picks which section to make visible and fill. Entries of any
        // other type are ignored. If two entries share a type, the later one overwrites the same
        // views.
        rankingPrize.forEach { prize ->
            when (prize.type) {
                // Type 1 fills two images: the user avatar, center-cropped with 12 dp rounded
                // corners, and a second image from `imgUrl` in the vip view. It also fills the
                // name.
                1 -> {
                    requireView().findViewById<LinearLayout>(R.id.moli_rank_prize_layout1).visibility =
                            View.VISIBLE
                    GlideArms.with(requireView().findViewById<ImageView>(R.id.moli_rank_prize_avatar))
                            .load(prize.userAvatar)
                            .apply(
                                    RequestOptions().transform(
                                            CenterCrop(),
                                            RoundedCorners(
                                                    dp2px(12)
                                            )
                                    )
                            )
                            .into(requireView().findViewById(R.id.moli_rank_prize_avatar))
                    GlideArms.with(
                            requireView().findViewById<ImageView>(R.id.moli_rank_prize_avatar_vip)
                    )
                            .load(prize.imgUrl)
                            .into(requireView().findViewById(R.id.moli_rank_prize_avatar_vip))
                    requireView().findViewById<TextView>(R.id.moli_rank_prize_name1).text =
                            prize.name
                }
                // Type 2 shows only an image and a name, with no image transformation.
                2 -> {
                    requireView().findViewById<LinearLayout>(R.id.moli_rank_prize_layout2).visibility =
                            View.VISIBLE
                    GlideArms.with(requireView().findViewById<ImageView>(R.id.moli_rank_prize_avatar2))
                            .load(prize.imgUrl)
                            .into(requireView().findViewById(R.id.moli_rank_prize_avatar2))
                    requireView().findViewById<TextView>(R.id.moli_rank_prize_name2).text =
                            prize.name
                }
                // Type 3 shows a count and no name. For example, num 5 is displayed as "x5".
                3 -> {
                    requireView().findViewById<ConstraintLayout>(R.id.moli_rank_prize_layout3).visibility =
                            View.VISIBLE
                    requireView().findViewById<FontTextView1>(R.id.moli_result_extra_reward_count).text =
                            "x${prize.num}"
                }
                4 -> {
                    requireView().findViewById<LinearLayout>(R.id.moli_rank_prize_layout4).visibility =
                            View.VISIBLE
                    GlideArms.with(requireView().findViewById<ImageView>(R.id.moli_rank_prize_avatar4))
                            .load(prize.imgUrl)
                            .into(requireView().findViewById(R.id.moli_rank_prize_avatar4))
                    requireView().findViewById<TextView>(R.id.moli_rank_prize_name4).text =
                            prize.name
                }
                // Type 5 fills a count in the same "x" + num form, plus the prize name.
                5 -> {
                    requireView().findViewById<ConstraintLayout>(R.id.moli_rank_prize_layout5).visibility =
                            View.VISIBLE
                    requireView().findViewById<FontTextView1>(R.id.moli_result_extra_brave_count).text =
                            "x${prize.num}"
                    requireView().findViewById<FontTextView1>(R.id.moli_result_extra_brave_text).text =
                            prize.name
                }
                // Type 6 works the same way as type 5 but uses its own count and text views.
                6 -> {
                    requireView().findViewById<ConstraintLayout>(R.id.moli_rank_prize_layout6).visibility =
                            View.VISIBLE
                    requireView().findViewById<FontTextView1>(R.id.moli_result_extra_ajatar_count).text =
                            "x${prize.num}"
                    requireView().findViewById<FontTextView1>(R.id.moli_result_extra_ajatar_text).text =
                            prize.name
                }
            }
        }

        // Closing is the only action. It just dismisses, with no result passed back.
        requireView().findViewById<TextView>(R.id.moli_rank_prize_btn).setOnClickListener {
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // The dialog window exists by this point in the lifecycle. If there is no dialog, the
        // layout is left unchanged.
        val window = dialog?.window ?: return
        // Sets the window to full screen width, with its height following the content.
        window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
