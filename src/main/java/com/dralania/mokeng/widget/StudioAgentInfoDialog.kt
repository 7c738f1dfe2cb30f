/*
 * Shows a frameless dialog card for one of three entities: a studio, an agent or a circle. Each
 * factory stores its entity under its own argument key. onCreate reads all three keys back, so
 * only the matching field ends up non-null. initView runs from onViewCreated and fills the shared
 * layout from whichever field is set. If none is set, the dialog shows a toast and dismisses
 * itself instead of rendering.
 */
package com.dralania.mokeng.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.entity.AgentDetail
import com.dralania.mokeng.app.data.entity.CircleInfo
import com.dralania.mokeng.app.data.entity.StudioDetail

class StudioAgentInfoDialog : DialogFragment() {

    /**
     * When the dialog is built through newInstance, at most one of these three is non-null.
     * initView checks them in this order, so a studio would win if more than one were set.
     */
    private var studioDetail: StudioDetail? = null
    private var agentDetail: AgentDetail? = null
    private var circleDetail: CircleInfo? = null

    companion object {
        @JvmStatic
        fun newInstance(detail: StudioDetail): StudioAgentInfoDialog {
            val fragment = StudioAgentInfoDialog()
            // The key chosen here decides which field onCreate fills; the lookups for the other
            // two keys return null.
            fragment.arguments = bundleOf("KEY_OBJECT" to detail)
            return fragment
        }

        @JvmStatic
        fun newInstance(detail: AgentDetail): StudioAgentInfoDialog {
            val fragment = StudioAgentInfoDialog()
            fragment.arguments = bundleOf("KEY_ATTACH" to detail)
            return fragment
        }

        @JvmStatic
        fun newInstance(detail: CircleInfo): StudioAgentInfoDialog {
            val fragment = StudioAgentInfoDialog()
            fragment.arguments = bundleOf("KEY_TYPE" to detail)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With STYLE_NO_FRAME the dialog draws no frame of its own, so only the inflated layout
        // and the given theme shape the card.
        setStyle(STYLE_NO_FRAME, R.style.AlertDialogStyle)
        // Arguments must be present, so the dialog has to be created through a newInstance
        // factory; with no arguments, the non-null assertion throws here.
        studioDetail = arguments!!.getSerializable("KEY_OBJECT") as StudioDetail?
        agentDetail = arguments!!.getSerializable("KEY_ATTACH") as AgentDetail?
        circleDetail = arguments!!.getSerializable("KEY_TYPE") as CircleInfo?
        if (studioDetail == null && agentDetail == null && circleDetail == null) {
            // With no entity there is nothing to show. onViewCreated may still run after this
            // dismiss, which is why initView repeats the check.
            showToast("尚未传入相关信息")
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.widget_dialog_studio_agent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // Returning here stops the view lookups when onCreate found no entity.
        if (studioDetail == null && agentDetail == null && circleDetail == null) {
            dismiss()
            return
        }
        requireView().findViewById<ImageView>(R.id.info_close).setOnClickListener { dismiss() }

        // The studio and circle cards hide the level and address rows; only the agent card fills
        // them.
        if (studioDetail != null) {
            requireView().findViewById<TextView>(R.id.info_name).text = studioDetail!!.title
            requireView().findViewById<ImageView>(R.id.info_level).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.info_address).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.info_desc).text = studioDetail!!.intro
            // The default avatar shows while the image loads and stays if loading fails.
            GlideArms.with(activity!!)
                .load(studioDetail!!.avatar)
                .placeholder(R.mipmap.ic_default_avatar)
                .error(R.mipmap.ic_default_avatar)
                .into(requireView().findViewById(R.id.info_avatar))
        } else if (agentDetail != null) {
            requireView().findViewById<TextView>(R.id.info_name).text = agentDetail!!.title
            requireView().findViewById<ImageView>(R.id.info_level).apply {
                visibility = View.VISIBLE
                // The VIP level is passed as a drawable level, so a level-list drawable on this
                // image picks the entry whose range covers that number.
                setImageLevel(agentDetail!!.targetVipLevel)
            }
            requireView().findViewById<TextView>(R.id.info_address).text = agentDetail!!.address
            requireView().findViewById<TextView>(R.id.info_desc).text = agentDetail!!.intro
            GlideArms.with(activity!!)
                .load(agentDetail!!.avatar)
                .placeholder(R.mipmap.ic_default_avatar)
                .error(R.mipmap.ic_default_avatar)
                .into(requireView().findViewById(R.id.info_avatar))
        } else if (circleDetail != null) {
            // A circle supplies its heading from name rather than title.
            requireView().findViewById<TextView>(R.id.info_name).text = circleDetail!!.name
            requireView().findViewById<ImageView>(R.id.info_level).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.info_address).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.info_desc).text = circleDetail!!.intro
            GlideArms.with(activity!!)
                .load(circleDetail!!.avatar)
                .placeholder(R.mipmap.ic_default_avatar)
                .error(R.mipmap.ic_default_avatar)
                .into(requireView().findViewById(R.id.info_avatar))
        }
    }

}
