/*
 * Shows a frameless dialog with one circle's name, intro, member count and avatar, and lets the
 * user send a join request with an optional message. The circle is passed through newInstance as a
 * Serializable argument. onCreate reads it back and fetches the app component's error handler and
 * repository manager, and onViewCreated renders it. Submitting calls TopicService.circleApply,
 * writes the returned state into that CircleInfo, posts the object on the default EventBus and
 * closes the dialog.
 */
package com.dralania.mokeng.widget

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.TopicService
import com.dralania.mokeng.app.data.entity.CircleInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.ProgressSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import org.simple.eventbus.EventBus

class CircleJoinDialog : DialogFragment() {
    private var circleInfo: CircleInfo? = null
    private var repositoryManager: IRepositoryManager? = null
    private var errorHandler: RxErrorHandler? = null
    companion object {
        @JvmStatic
        fun newInstance(circleInfo: CircleInfo): CircleJoinDialog {
            return CircleJoinDialog().apply {
                // onCreate reads this entry back with getSerializable under the same key, so both
                // must stay in step.
                arguments = bundleOf(
                    Pair(
                        /* first = */ "KEY_OBJECT", /* second = */
                        circleInfo
                    )
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AlertDialogStyle)
        // When the entry is missing, the dialog dismisses itself and returns before either service
        // is fetched, leaving them null.
        circleInfo = arguments!!.getSerializable("KEY_OBJECT") as CircleInfo?
        if (circleInfo == null){
            dismiss()
            return
        }
        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.widget_dialog_circle_apply, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Covers the dismissed case from onCreate, where no circle or services exist, so no
        // listener that dereferences them is attached.
        if (circleInfo == null) return
        // Name and intro are parsed as HTML, and a null field is shown as empty text.
        requireView().findViewById<TextView>(R.id.circle_apply_name).text = Html.fromHtml(circleInfo!!.name?:"")
        requireView().findViewById<TextView>(R.id.circle_apply_intro).text = Html.fromHtml(circleInfo!!.intro?:"")
        requireView().findViewById<TextView>(R.id.circle_apply_count).text = "${circleInfo!!.personNum}个成员"
        // The avatar is center-cropped, then given 4dp rounded corners, with separate placeholder
        // and error images.
        GlideArms.with(activity!!)
            .load(circleInfo!!.avatar)
            .placeholder(R.mipmap.img_default_square)
            .error(R.mipmap.img_error_square)
            .apply(
                RequestOptions()
                    .transform(CenterCrop(), RoundedCorners(dp2px(4)))
            )
            .into(requireView().findViewById<ImageView>(R.id.circle_apply_avatar))
        requireView().findViewById<TextView>(R.id.circle_apply_cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.circle_apply_submit).setOnClickListener {
            // The message is trimmed of leading and trailing characters at or below a space, so an
            // all-blank entry is sent as an empty string. The request runs on the io scheduler,
            // while the mapping to the result and the callbacks run on the main thread.
            repositoryManager!!.obtainRetrofitService(TopicService::class.java)
                .circleApply(circleInfo!!.id, requireView().findViewById<EditText>(R.id.circle_apply_content).text.toString().trim { it <= ' ' })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .subscribe(object : ProgressSubscriber<Int>(activity, errorHandler) {
                    override fun onNext(t: Int) {
                        super.onNext(t)
                        // The state is stored on the same CircleInfo instance that is then posted,
                        // so subscribers see the updated value.
                        circleInfo!!.applyState = t
                        EventBus.getDefault().post(circleInfo)
                        dismiss()
                    }
                })
        }
    }

    override fun onDestroy() {

        super.onDestroy()
        // Releases the component-provided objects once the fragment is destroyed.
        errorHandler = null
        repositoryManager = null
    }
}
