/*
 * Shows one reply in full, with its child replies below it. The user can praise the reply, answer
 * it or a child in text, or attach media and hand off to a compose page. The reply and type arrive
 * as routed @Autowired fields. initData fills the views, wires the input box and child list, and
 * asks the presenter to load children for reply.id into the list the adapter shares. Presenter
 * callbacks then change the same reply object in place: updateCount toggles praise, countPlus and
 * deleteCount adjust replyNum, and hideLoading redraws the list. rep holds the last tapped child
 * and drives level-2 answers.
 */
package com.dralania.mokeng.module.reply

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.OnClick
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.di.component.AppComponent
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.frame
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.Reply
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.ReplyEvent
import com.dralania.mokeng.app.pictureselector.OnAddPicClickListenerImpl
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.TimeUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.video.JZMediaExo
import com.dralania.mokeng.app.video.ProxyCache
import com.dralania.mokeng.module.reply.adapter.ReplyAdapter
import com.dralania.mokeng.module.reply.di.DaggerReplyDetailComponent
import com.dralania.mokeng.module.reply.di.ReplyDetailContract
import com.dralania.mokeng.module.reply.di.ReplyDetailPresenter
import com.dralania.mokeng.widget.NineGridlayout
import com.dralania.video.JzvdStd
import kotlinx.android.synthetic.main.reply_activity_detail.*
import org.simple.eventbus.EventBus

@Route(path = "/PAGE/product/reply/detail")
class ReplyDetailActivity : MySupportActivity<ReplyDetailPresenter>(), ReplyDetailContract.View {
    /**
     * Filled from the "KEY_OBJECT" route extra. initData closes the screen if it was never set,
     * and all later handlers read and mutate this one object.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var reply: Reply

    @JvmField
    @Autowired(name = "KEY_TYPE")
    var type: Int = 0

    /**
     * The child reply picked by tapping a row, null until then. Level-2 sends and attachment
     * answers read it with !!, so those paths assume a row was tapped first.
     */
    private var rep: Reply? = null
    /**
     * Lazy so mPresenter is injected before first use. The adapter wraps the presenter's mList, so
     * presenter changes appear after notifyDataSetChanged.
     */
    private val mAdapter by lazy { ReplyAdapter(mPresenter!!.mList) }
    /**
     * Read from the app component's extras cache under the kept "UserInfo" key. It is null when
     * that entry is absent.
     */
    private val userInfo: UserInfo? by lazy {
        ArmsUtils.obtainAppComponentFromContext(activity).extras()[IntelligentCache.getKeyOfKeep("UserInfo")] as UserInfo?
    }

    /**
     * Builds the Dagger component with this view and the app component, then injects this
     * activity's dependencies, including mPresenter.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerReplyDetailComponent
                .builder()
                .view(this)
                .appComponent(appComponent)
                .build()
                .inject(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Without a reply extra, the screen shows a parameter error toast and finishes instead of
        // touching the uninitialised lateinit field.
        if (!::reply.isInitialized) {
            showMessage(getString(R.string.params_error))
            finish()
            return
        }

        header_title.text = getString(R.string.comment_detail)
        reply_detail_name.text = reply.userName
        reply_detail_time.text = TimeUtils.format(reply.createTimeStamp)
        // The praise count is hidden at zero. The animation's progress is set from isPraise, so 1
        // shows the praised end frame and 0 the start frame.
        reply_detail_praise_count.visibility = if (reply.praiseNum > 0) View.VISIBLE else View.GONE
        reply_detail_praise_count.text = "${reply.praiseNum}"
        reply_detail_praise_animation_view.progress = reply.isPraise.toFloat()
        reply_detail_content.text = reply.content
        reply_detail_count.text = "${getString(com.dralania.mokeng.R.string.reply)} ${reply.replyNum}"
        reply_detail_count.visibility = if (reply.replyNum > 0) View.VISIBLE else View.GONE

        // The bottom bar's praise button stays hidden; praising goes through the header animation
        // view.
        reply_bottom_praise.visibility = View.GONE

        // Fires on the IME send action or a hardware Enter key-down. Returning false leaves the
        // event unconsumed in both cases.
        reply_bottom_send.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND || (null != event && KeyEvent.KEYCODE_ENTER == event.keyCode && KeyEvent.ACTION_DOWN == event.action)) {
                mPresenter?.apply {
                    val map = mutableMapOf<String, Any>().apply {
                        put("content", reply_bottom_send.content())
                        put("type", type)
                        // An empty userIdString means no child was picked, so the send is a
                        // level-1 reply targeting the main reply. Otherwise it is level 2, with
                        // pId set to that user id and targetId set to the tapped child's id. For
                        // example, tapping a child with id "c7" sends level 2 with targetId "c7".
                        if (TextUtils.isEmpty(reply_bottom_send.userIdString)) {
                            put("level", 1)
                            put("targetId", reply.id)
                        } else {
                            put("level", 2)
                            put("pId", reply_bottom_send.userIdString)
                            put("targetId", rep!!.id)
                        }
                    }
                    replyAdd(map)
                }
            }
            false
        }

        // The avatar is centre-cropped with 4dp rounded corners, and the default avatar shows
        // while loading and on error.
        GlideArms.with(activity).load(reply.userAvatar)
                .placeholder(R.mipmap.ic_default_avatar)
                .error(R.mipmap.ic_default_avatar)
                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(4))))
                .into(reply_detail_avatar)
        frame(reply_detail_vip, reply_detail_avatar)
        GlideArms.with(activity).load(reply.avatarFrame).into(reply_detail_vip)
        // Both media views start hidden. A reply with a videoUrl shows only the video snapshot;
        // otherwise the image grid appears only for a non-null, non-empty smallUrls.
        reply_detail_video.visibility = View.GONE
        reply_detail_pic_recycler.visibility = View.GONE
        if (TextUtils.isEmpty(reply.videoUrl)) {
            reply.smallUrls?.let {
                if (it.isNotEmpty()) {
                    reply_detail_pic_recycler.visibility = View.VISIBLE
                    // The grid is laid out at 343dp total width with 4dp gaps between images.
                    reply_detail_pic_recycler.setTotalWidth(dp2px(343))
                    reply_detail_pic_recycler.setGap(dp2px(4))
                    reply_detail_pic_recycler.setImagesData(it)
                    reply_detail_pic_recycler.setMyOnClickListener(object : NineGridlayout.OnClickListener {
                        override fun onClick(position: Int) {
                            // The tapped index is stored on the reply itself before the whole
                            // reply is posted on the EventBus, so a subscriber reads the index
                            // from reply.position.
                            reply.position = position
                            EventBus.getDefault().post(reply)
                        }
                    })
                }
            }
        } else {
            reply_detail_video.visibility = View.VISIBLE
            // Only the snapshot is loaded here; playback starts from the onClick handler.
            GlideArms.with(activity).load(reply.videoSnapshot)
                    .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8))))
                    .into(reply_detail_video_pic)

        }

        reply_detail_children_recycler.layoutManager = LinearLayoutManager(activity)
        reply_detail_children_recycler.adapter = mAdapter
        // Clicks on views inside child rows go to the presenter.
        mAdapter.onItemChildClickListener = mPresenter
        // Tapping a child reply answers it: a level-2 reply to its poster.
        mAdapter.setOnItemClickListener { _, _, position ->
            rep = mAdapter.getItem(position)
            // Adds a mention with the tapped child's name and userId to the input box. The send
            // and attachment handlers branch on the box's userIdString to answer rep.
            reply_bottom_send.addAtSpan(getString(R.string.reply) + "：", rep?.userName, rep?.userId.toString())
        }
        // Starts loading this reply's children into the shared mList.
        mPresenter?.init(reply.id)
    }

    /**
     * Sets dark status bar text and keyboard-aware layout, and uses a status bar placeholder view
     * taken from the other resource package.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(true)
                .fitsLayoutOverlapEnable(true)
                .statusBarView(com.zalrevel.oqwj.R.id.view)
                .navigationBarColor(R.color.common_window_background_color)
                .init()
    }


    /**
     * One handler covers the back arrow, the attach button, the author's avatar and name, the
     * praise animation and the video area. The ids come from two resource packages.
     */
    @OnClick(com.zalrevel.oqwj.R.id.header_left, R.id.reply_bottom_image, com.zalrevel.oqwj.R.id.reply_detail_avatar,
            com.zalrevel.oqwj.R.id.reply_detail_name, com.zalrevel.oqwj.R.id.reply_detail_praise_animation_view,
            com.zalrevel.oqwj.R.id.reply_detail_video)
    fun onClick(view: View) {
        when (view.id) {
            com.zalrevel.oqwj.R.id.header_left -> {
                finish()
            }
            // Opens the picker for images and video. Once media is chosen, the compose page takes
            // over sending.
            R.id.reply_bottom_image -> {
                OnAddPicClickListenerImpl(activity, PictureMimeType.ofAll(),
                        resultListener = object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: MutableList<LocalMedia>) {
                                // With no child picked, it routes with the main reply id, the raw
                                // input text and attach level 1. Otherwise it routes with the
                                // child's id, the content text, level 2 and the child itself under
                                // "KEY_OTHER". Both go through the login navigation callback.
                                if (reply_bottom_send.userIdString.isEmpty()) {
                                    ARouter.getInstance().build("/PAGE/product/reply/new1")
                                            .withString("KEY_ID", reply.id)
                                            .withString("KEY_NAME", "${reply_bottom_send.text}")
                                            .withObject("KEY_LIST", result)
                                            .withInt("KEY_TYPE", type)
                                            .withInt("KEY_ATTACH", 1)
                                            .navigation(activity, LoginNavigationCallbackImpl())
                                } else {
                                    ARouter.getInstance().build("/PAGE/product/reply/new1")
                                            .withString("KEY_ID", rep!!.id)
                                            .withString("KEY_NAME", reply_bottom_send.content())
                                            .withObject("KEY_LIST", result)
                                            .withInt("KEY_TYPE", type)
                                            .withInt("KEY_ATTACH", 2)
                                            .withSerializable("KEY_OTHER", rep)
                                            .navigation(activity, LoginNavigationCallbackImpl())
                                }

                                // The input is cleared after the hand-off, because the compose
                                // page now holds the text.
                                reply_bottom_send.setText("")
                                reply_bottom_send.clearFocus()

                            }

                            override fun onCancel() {

                            }
                        }).onAddPicClick()
            }

            com.zalrevel.oqwj.R.id.reply_detail_avatar, com.zalrevel.oqwj.R.id.reply_detail_name -> {
                // Opens the author's page through the role helper, using userRole, userId and
                // publishTargetId.
                PageUtils.roleJumpRouter(activity, reply.userRole, reply.userId, reply.publishTargetId)
            }
            com.zalrevel.oqwj.R.id.reply_detail_praise_animation_view -> {
                // Sends a praise request for the main reply id. The local praise state is flipped
                // only in updateCount.
                mPresenter?.addPraise(reply.id)
            }

            com.zalrevel.oqwj.R.id.reply_detail_video -> {
                // Plays the video fullscreen from the proxy cache's URL for videoUrl, with an
                // empty title and the Exo media class.
                JzvdStd.startFullscreenDirectly(activity, JzvdStd::class.java,
                        ProxyCache.getInstance().proxy.getProxyUrl(reply.videoUrl), "",
                        JZMediaExo::class.java)
            }
        }
    }

    override fun showMessage(message: String) {
        showToast(this, message)
    }


    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.reply_activity_detail
    }

    override fun killMyself() {
        // Posts a ReplyEvent with this reply's id before finishing, so listeners can tell which
        // reply it was.
        EventBus.getDefault().post(ReplyEvent(reply.id))
        finish()
    }

    override fun updateCount() {
        // Flips the praise state. When not praised, the count goes up by one; when praised, it
        // goes down by one but not below zero. For example, isPraise 1 with praiseNum 0 keeps the
        // count at 0 and sets isPraise to 0.
        if (reply.isPraise == 0) {
            reply.praiseNum++
        } else if (reply.praiseNum != 0) {
            reply.praiseNum--
        }
        reply.isPraise = if (reply.isPraise == 0) 1 else 0
        reply_detail_praise_count.visibility = if (reply.praiseNum > 0) View.VISIBLE else View.GONE
        reply_detail_praise_count.text = "${reply.praiseNum}"
        // The animation is reset to its start frame and plays only when the new state is praised,
        // so unpraising shows the empty icon at once.
        reply_detail_praise_animation_view.progress = 0f
        if (reply.isPraise == 1) {
            reply_detail_praise_animation_view.playAnimation()
        }
    }

    override fun countPlus() {
        // After a sent reply, scrolls to the child list, clears the text and the box's builder,
        // and raises replyNum by one.
        reply_detail_scroll.smoothScrollTo(0, reply_detail_children_recycler.top)
        reply_bottom_send.setText("")
        reply_bottom_send.builder = null
        reply.replyNum++
        reply_detail_count.text = "${getString(com.dralania.mokeng.R.string.reply)} ${reply.replyNum}"
        reply_detail_count.visibility = if (reply.replyNum > 0) View.VISIBLE else View.GONE
    }

    override fun deleteCount(count: Int) {
        // Subtracts count with no floor; the label hides once replyNum is zero or below.
        reply.replyNum -= count
        mAdapter.notifyDataSetChanged()
        reply_detail_count.text = "${getString(com.dralania.mokeng.R.string.reply)} ${reply.replyNum}"
        reply_detail_count.visibility = if (reply.replyNum > 0) View.VISIBLE else View.GONE
    }

    /**
     * Read once when the activity object is constructed, and returned by getMyFragmentManager.
     */
    private val myFragmentManager: FragmentManager = supportFragmentManager

    override fun getMyFragmentManager(): FragmentManager {
        return myFragmentManager
    }

    override fun hideLoading(complete: Boolean) {
        // The complete flag is ignored; every call just redraws the child list from mList.
        mAdapter.notifyDataSetChanged()
    }
}
