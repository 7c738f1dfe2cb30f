/*
 * Runs a group chat screen with three channels, chosen by `position`. Outgoing requests go out as
 * JSON strings on the EventBus tag "TAG_MoLi_Chat_Request". Incoming messages, revokes, red
 * packets and calls arrive as EventBus events under the receive tags. `initData` wires the views,
 * then runs `initGift`, `request` and `updatePosition` in that order. `updatePosition` reloads the
 * stored history for the chosen channel from `SocketInfoDao`, and every later channel switch goes
 * back through it. `startChatRoom` asks for history of the groups before it opens the screen, and
 * `onResume` starts `WebSocketService` each time.
 */
package com.dralania.mokeng.module.newversion

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zalrevel.oqwj.R as ZalrevelR
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.dao.DaoManager
import com.dralania.mokeng.app.dao.SocketInfoDao
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.MoLiLuckyInfo
import com.dralania.mokeng.app.data.entity.newversion.MoLiRedPacked
import com.dralania.mokeng.app.event.AllianceCreateSuccess
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.socket.SocketCall
import com.dralania.mokeng.app.socket.SocketInfo
import com.dralania.mokeng.app.socket.SocketRevoke
import com.dralania.mokeng.app.socket.WebSocketService
import com.dralania.mokeng.app.utils.InputMethodUtils
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.newversion.adapter.MoLiChatAdapter
import com.zbc.mwkdialog.MenuDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.moli_activity_chat_room.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.dync.giftlibrary.GiftControl
import org.dync.giftlibrary.widget.CustormAnim
import org.dync.giftlibrary.widget.GiftModel
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * Reached through ARouter at this path, which is the same path `startChatRoom` builds.
 * `LoginNavigationCallbackImpl` handles the navigation result there.
 */
@Route(path = "/PAGE/mokeng/chat/room")
class MKChatRoomActivity : MySupportActivity<IPresenter>(),
    BaseQuickAdapter.OnItemChildLongClickListener, BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Filled from the "KEY_BOOLEAN" extra. When true, the back button opens the lucky page before
     * finishing.
     */
    @JvmField
    @Autowired(name = "KEY_BOOLEAN")
    var jumpLuckyList: Boolean = false

    // Selected channel: 1 = MoLi, 2 = global, 3 = alliance
    @JvmField
    @Autowired(name = "KEY_POSITION")
    var position: Int = 1

    /**
     * Starts empty. `updatePosition` replaces its whole list, and socket events append to it or
     * remove from it one row at a time.
     */
    private val mAdapter: MoLiChatAdapter by lazy { MoLiChatAdapter(ArrayList<SocketInfo>()) }
    private val gson: Gson by lazy { Gson() }
    private val mGiftControl: GiftControl by lazy { GiftControl(activity) }
    /**
     * Stored chat rows, queried by `ChatRoomId` to show history for the active channel.
     */
    private val socketInfoDao: SocketInfoDao by lazy { DaoManager.getInstance().getDaoSession().socketInfoDao }
    /**
     * Null when nothing is cached. A null `union` means the user has no alliance, so channel 3
     * shows the empty state; `event()` re-reads this after an alliance is created.
     */
    private var userInfo: UserInfo? = null

    override fun initView(savedInstanceState: Bundle?) = R.layout.moli_activity_chat_room

    override fun initData(savedInstanceState: Bundle?) {
        // Read from the keep cache under "UserInfo"; the adapter gets the same object below.
        userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
        header_left.setOnClickListener { if (jumpLuckyList) ARouter.getInstance().build("/PAGE/mokeng/lucky").navigation();finish() }

        // Maps the channel to the red-packet page type: alliance (3) gives 1, global (2) gives 2,
        // and MoLi (1) gives 0. The alliance id, or "" when there is none, goes along as "KEY_ID".
        moli_chat_room_red_packet.setOnClickListener {
            ARouter.getInstance().build("/PAGE/mokeng/chat/room/redpacket")
                .withInt("KEY_TYPE", if (position == 3) 1 else if (position == 2) 2 else 0).withString("KEY_ID", userInfo?.union?.id ?: "")
                .navigation(activity, LoginNavigationCallbackImpl())
        }
        // Tapping the tab that is already active does nothing. Only a real change reloads history
        // and posts a new "im.group.top" request.
        chat_room_moli.setOnClickListener { if (position != 1) {
            position = 1;updatePosition()
        } }
        chat_room_alliance.setOnClickListener { if (position != 3) {
            position = 3;updatePosition()
        } }
        chat_room_global.setOnClickListener { if (position != 2) {
            position = 2;updatePosition()
        } }

        // The adapter is bound only after the layout manager is set. `updatePosition` at the end
        // of `initData` relies on this binding to fill and scroll the list.
        moli_chat_room_recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(moli_chat_room_recyclerView)
        mAdapter.userInfo = userInfo
        mAdapter.setOnItemChildClickListener(this)
        mAdapter.setOnItemChildLongClickListener(this)

        // Returning false lets the IME's default handling go on. The text is not cleared here;
        // `receiveMessage` clears it when the user's own message comes back.
        moli_chat_room_edit.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEND) {
                val s = moli_chat_room_edit.text.toString()
                if (s.isEmpty()) {
                    showToast("尚未输入内容")
                } else {
                    // `toGroupId` is the alliance id for channel 3, or the string "3" when there
                    // is none. Other channels send the Int position itself: channel 2 gives
                    // {"toGroupId":2}, while channel 3 with alliance "A9" gives "A9".
                    EventBus.getDefault().post(gson.toJson(mapOf<String, Any?>("command" to "im.send.group","message" to s,"toGroupId" to if (position==3) userInfo?.union?.id ?: "3" else position)), "TAG_MoLi_Chat_Request")
                }
            }
            false
        }

        textSwitcherView.setSwitcherLayout(R.layout.item_switcher_view2)
        // Claims the red packet shown right now. Its id is first taken off the switcher, which
        // hides the strip whenever `removeItem` returns true. The claim result then opens in a
        // dialog.
        textSwitcherView.setOnClickListener {
            textSwitcherView.currentItem?.id?.let { id ->
                textSwitcherViewLayout.visibility = if (textSwitcherView.removeItem(id)) View.GONE else View.VISIBLE

                // Runs on the io scheduler with results on the main thread, bound to the activity
                // lifecycle. `ProgressSubscriber` shows progress and routes errors to
                // `errorHandler`.
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .moLiPacketGet(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { t -> t.result }
                    .compose(RxLifecycleUtils.bindToLifecycle<MoLiRedPacked>(this))
                    .subscribe(object : ProgressSubscriber<MoLiRedPacked>(activity, errorHandler) {
                        override fun onNext(t: MoLiRedPacked) {
                            super.onNext(t)
                            // Tagged with the dialog's simple class name so the fragment manager
                            // can tell it apart.
                            MKChatRoomCrystalDialog.newInstance(t).show(supportFragmentManager, MKChatRoomCrystalDialog::class.simpleName)
                        }
                    })
            }
        }
        // `updatePosition` comes last because it fills the adapter bound above and posts the first
        // "im.group.top" request for the starting channel.
        initGift()
        request()
        updatePosition()
    }

    private fun initGift() {
        // Gift animations play inside `ll_gift_parent`. `receiveMessageCall` feeds them.
        mGiftControl.setGiftLayout(ll_gift_parent, 3)
            .setHideMode(false)
            .setCustormAnim(CustormAnim())
    }

    /**
     * Highlights the active tab and hides the red-packet strip so packets from the old channel go
     * away. Then it either shows the empty state for the alliance channel with no alliance, or
     * reloads stored history.
     */
    private fun updatePosition() {
        chat_room_moli.background = if (position == 1) resources.getDrawable(R.mipmap.img_sel_bg_yellow) else null
        chat_room_alliance.background = if (position == 3) resources.getDrawable(R.mipmap.img_sel_bg_yellow) else null
        chat_room_global.background = if (position == 2) resources.getDrawable(R.mipmap.img_sel_bg_yellow) else null
        textSwitcherViewLayout.visibility = View.GONE
        if (position == 3 && userInfo?.union == null) {
            moli_chat_room_bottom.visibility = View.GONE
            moli_chat_room_recyclerView_empty.visibility = View.VISIBLE
            moli_chat_room_recyclerView.visibility = View.GONE
        } else {
            moli_chat_room_bottom.visibility = View.VISIBLE
            moli_chat_room_recyclerView_empty.visibility = View.GONE
            moli_chat_room_recyclerView.visibility = View.VISIBLE
            val queryBuilder = socketInfoDao.queryBuilder()
            // The query value is the alliance id for channel 3 and the Int position otherwise.
            // Channel 2 queries `ChatRoomId` = 2, and channel 3 with no alliance never gets here.
            val list = queryBuilder.where(SocketInfoDao.Properties.ChatRoomId.eq(if (position == 3) userInfo?.union?.id ?: position else position)).build().list()
            when {
                // A non-empty result replaces the list only when its first row passes
                // `isCurrentChannel`.
                list.isNotEmpty() -> {
                    if (isCurrentChannel(list[0])) {
                        mAdapter.setNewData(list)
                        moli_chat_room_recyclerView.scrollToPosition(mAdapter.data.size - 1)
                    }
                }
                else -> {
                    // An empty result still replaces the list, so no history from the previous
                    // channel stays on screen.
                    mAdapter.setNewData(list)
                    moli_chat_room_recyclerView.scrollToPosition(mAdapter.data.size - 1)
                }
            }
            // Asks for the pinned/top content of the new channel, using the same group-id rule as
            // sending.
            EventBus.getDefault().post(gson.toJson(mapOf<String, Any?>("command" to "im.group.top","groupId" to if (position==3) userInfo?.union?.id ?: "3" else position)), "TAG_MoLi_Chat_Request")
        }

    }

    /**
     * Fetches the lucky-value header. `receiveMessageCall` runs it again after each call event so
     * the value stays current.
     */
    private fun request() {
        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .moLiLuckyInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { t -> t.result }
            .compose(RxLifecycleUtils.bindToLifecycle<MoLiLuckyInfo>(this))
            .subscribe(object : ErrorHandleSubscriber<MoLiLuckyInfo>(errorHandler) {
                override fun onError(t: Throwable) {
                    // Errors are ignored here; the lucky header simply stays hidden
                }

                override fun onNext(t: MoLiLuckyInfo) {
                    // The lucky header is shown only for state 1. Any other state hides it.
                    if (t.state == 1) {
                        moli_header_luck.visibility = View.VISIBLE
                        moli_header_luck_bg.visibility = View.VISIBLE
                        moli_header_luck_value.text = t.luckValue
                        moli_header_luck.setOnClickListener { _ ->
                            MKChatRoomLuckyDialog.newInstance(t.rule).show(
                                supportFragmentManager, MKChatRoomLuckyDialog::class.simpleName
                            )
                        }
                    } else {
                        moli_header_luck.visibility = View.GONE
                        moli_header_luck_bg.visibility = View.GONE
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the screen starts the socket service again.
        WebSocketService.startService(activity)
    }

    override fun onPause() {
        super.onPause()
        // Stops switcher playback and clears queued gift animations while the screen is not in
        // front.
        textSwitcherView.stopPlay()
        if (mGiftControl != null) {
            mGiftControl.cleanAll()
        }
    }

    /**
     * Dark status-bar font off, keyboard-aware layout, and a transparent navigation bar. The
     * status bar view comes from the ZalrevelR resources.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this).keyboardEnable(true).statusBarDarkFont(false).fitsLayoutOverlapEnable(true)
            .statusBarView(ZalrevelR.id.view).transparentNavigationBar().init()
    }

    /**
     * Opens a delete menu only when the stored "SP_MoLi_Chat_Permission" equals 1. It returns true
     * in every case, so the long press is always consumed.
     */
    override fun onItemChildLongClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        pos: Int
    ): Boolean {
        val item = mAdapter.getItem(pos)
        if (item != null && DataHelper.getIntergerSF(activity, "SP_MoLi_Chat_Permission") == 1) {
            MenuDialog.Builder(activity).setList(arrayListOf(getString(R.string.delete)))
                .setListener(object : MenuDialog.OnListener<Any?> {
                    override fun onSelected(dialog: BaseDialog?, position: Int, t: Any?) {
                        // The `position` parameter of `onSelected` hides the activity field, which
                        // is why the field is reached through `this@MKChatRoomActivity`. Nothing
                        // is removed here; removal waits for the `SocketRevoke` event.
                        EventBus.getDefault().post(gson.toJson(mapOf<String, Any?>("command" to "im.message.revoke","groupId" to if (this@MKChatRoomActivity.position==3) userInfo?.union?.id ?: "3" else this@MKChatRoomActivity.position,"messageId" to item.id)), "TAG_MoLi_Chat_Request")
                    }
                }).show()
        }
        return true
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View,
        position: Int
    ) {
        // This `position` parameter is the adapter row and hides the channel field.
        val item = mAdapter.getItem(position)
        if (item != null) {
            when (view.id) {
                R.id.moli_chat_item_product_action -> PageUtils.jumpCardDetail(activity, item.customMessage.skuId)
                R.id.moli_chat_item_message -> PageUtils.jumpLuck(activity, item.customMessage.getpId())
                R.id.moli_chat_item_avatar1,R.id.moli_chat_item_avatar2 -> PageUtils.jumpUserCenter(activity, item.userId)
                R.id.moli_chat_item_alliance_btn -> {
                    // Jumps only when the message carries a `jumpType`; `jumpParam` goes along as
                    // given.
                    item.customMessage.jumpType?.let { PageUtils.actionJump(activity, it, item.customMessage.jumpParam) }
                }
            }
        }
    }

    /**
     * Matches by alliance id on channel 3, otherwise by the position as a string. On channel 3
     * with alliance "A9", both "A9" and "3" match; on channel 2, only "2" matches.
     */
    private fun isCurrentChannel(message: SocketInfo):Boolean{
        if (position == 3 && message.chatRoomId == userInfo?.union?.id)
            return true
        if (message.chatRoomId != position.toString()) {
            return false
        }
        return true
    }

    @Subscriber(tag = "TAG_MoLi_Chat_Receive")
    fun receiveMessage(singleMessage: SocketInfo) {
        // The user's own incoming message hides the keyboard when a view has focus, then
        // empties and unfocuses the input, whatever channel it belongs to.
        if (singleMessage.userId == userInfo?.id) {
            if (activity.currentFocus != null) {
                InputMethodUtils.showOrHide(activity, activity)
            }
            moli_chat_room_edit.setText("")
            moli_chat_room_edit.clearFocus()
        }
        if (isCurrentChannel(singleMessage)){
            // The row is added after 300 ms, on the main thread through the edit view's handler.
            moli_chat_room_edit.postDelayed({
                // `canScrollVertically(1)` is false at the end of the list. It is measured before
                // the add, so a reader already at the bottom follows new messages.
                val isBottom = !moli_chat_room_recyclerView.canScrollVertically(1)
                mAdapter.addData(singleMessage)
                if (isBottom) {
                    moli_chat_room_recyclerView.smoothScrollToPosition(mAdapter.data.size - 1)
                } else if (singleMessage.userId == userInfo?.id) {
                    // The user's own message always brings the list to the end, even when they had
                    // scrolled up.
                    moli_chat_room_recyclerView.scrollToPosition(mAdapter.data.size - 1)
                }
            }, 300)

        }
    }

    /**
     * A list replaces all the switcher's packets. Only the first element is checked against the
     * channel.
     */
    @Subscriber(tag = "TAG_MoLi_Chat_Receive_Packet")
    fun receiveMessagePacket(multipleMessage: List<SocketInfo>) {
        if (multipleMessage.isEmpty()) {
            return
        }
        if (isCurrentChannel(multipleMessage[0])) {
            textSwitcherView.setData(multipleMessage)
            textSwitcherViewLayout.visibility = View.VISIBLE
            if (mAdapter.data.size>0)
                moli_chat_room_recyclerView.scrollToPosition(mAdapter.data.size - 1)
        }
    }

    /**
     * The same tag with a single `SocketInfo` appends one packet instead of replacing the list.
     * The list jumps to the end only if it was already at the bottom.
     */
    @Subscriber(tag = "TAG_MoLi_Chat_Receive_Packet")
    fun receiveMessagePacket(singleMessage: SocketInfo) {
        if (isCurrentChannel(singleMessage)) {
            val isBottom = !moli_chat_room_recyclerView.canScrollVertically(1)
            textSwitcherView.addData(singleMessage)
            textSwitcherViewLayout.visibility = View.VISIBLE
            if (mAdapter.data.size>0&&isBottom)
                moli_chat_room_recyclerView.scrollToPosition(mAdapter.data.size - 1)
        }
    }

    /**
     * Removes the first on-screen row whose id matches; only the adapter list changes here. When
     * no row matches, nothing happens.
     */
    @Subscriber(tag = "TAG_MoLi_Chat_Receive")
    fun receiveMessage(revoke: SocketRevoke) {
        for ((index, value) in mAdapter.data.withIndex()) {
            if (value.id == revoke.messageId) {
                mAdapter.remove(index)
                break
            }
        }
    }

    /**
     * Plays a gift animation showing the call's count, nickname and avatar, then refreshes the
     * lucky header.
     */
    @Subscriber(tag = "TAG_MoLi_Chat_Receive_Call")
    fun receiveMessageCall(call: SocketCall) {
        mGiftControl.loadGift(
            GiftModel().setGiftId("1111").setGiftCount(call.callNum).setSendUserId("1234")
                .setSendUserName(call.nickName).setSendUserPic(call.avatar)
                .setSendGiftTime(System.currentTimeMillis()), false
        )
        request()
    }

    /**
     * After an alliance is created, the cached user is read again. Only a screen on the alliance
     * channel reloads, so it can leave the empty state.
     */
    @Subscriber(tag = "TAG_Alliance")
    fun event(event: AllianceCreateSuccess) {
        userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
        if (position == 3) updatePosition()
    }

    companion object {
        /**
         * Posts history requests for groups 1 and 2, plus the user's alliance when there is one,
         * before navigating.
         */
        fun startChatRoom(context: Context, jumpLuckyList: Boolean=false, position: Int=1) {
            val gson = Gson()
            EventBus.getDefault().post(gson.toJson(mapOf<String, Any?>("command" to "im.message.group","groupId" to 1)), "TAG_MoLi_Chat_Request")
            EventBus.getDefault().post(gson.toJson(mapOf<String, Any?>("command" to "im.message.group","groupId" to 2)), "TAG_MoLi_Chat_Request")
            // Reads the user from the app component's extras under the same "UserInfo" keep key
            // that `initData` uses.
            val userInfo = ArmsUtils.obtainAppComponentFromContext(context).extras().get(
                IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
            val id = userInfo?.union?.id
            if (id != null){
                EventBus.getDefault().post(gson.toJson(mapOf<String, Any?>("command" to "im.message.group","groupId" to id)), "TAG_MoLi_Chat_Request")
            }
            // The extra names match the `@Autowired` names, so both fields are filled on arrival.
            ARouter.getInstance().build("/PAGE/mokeng/chat/room").withBoolean("KEY_BOOLEAN",jumpLuckyList).withInt("KEY_POSITION",position).navigation(context, LoginNavigationCallbackImpl())
        }
    }
}
