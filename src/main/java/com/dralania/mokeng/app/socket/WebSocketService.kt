/*
 * Keeps one chat WebSocket open for the logged-in user while the app runs, and passes the server's
 * JSON replies to the rest of the app through EventBus. Connection attempts go through
 * buildConnect, which sets currentStatus to 0 (connecting) and opens a socket whose
 * WebSocketHandler drives the rest. onOpen sends a login command, and each reply then triggers the
 * next step: login, join group, fetch history. Close and failure callbacks call tryReconnect,
 * which schedules buildConnect on the main thread with a growing delay. Outgoing requests arrive
 * as EventBus subscriptions, and send passes them on only while currentStatus is 1 (connected).
 */
package com.dralania.mokeng.app.socket

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.app.dao.DaoManager
import com.dralania.mokeng.app.dao.SocketInfoDao
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.LoginEvent
import com.dralania.mokeng.app.utils.CommonUtils

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

import timber.log.Timber

/**
 * Runs as a started service only, with state shared between the main thread (reconnect runnable,
 * EventBus callbacks) and the socket's callback threads, coordinated through synchronized
 * currentStatus accessors.
 */
class WebSocketService : Service() {

    private var mContext: Context? = null
    /**
     * Created and acquired at most once per service instance, and it times out by itself after ten
     * minutes.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * The lock guarding the creation of the WebSocket
     */
    private val mLock: ReentrantLock by lazy { ReentrantLock() }


    /**
     * Reconnect attempts are posted here, so buildConnect called from a retry runs on the main
     * thread, not on the socket thread that reported the close or failure.
     */
    private val wsMainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }


    /**
     * Resolved on first use, which happens on the socket thread while handling an "im.send.group"
     * or "im.message.group" reply.
     */
    private val socketInfoDao by lazy {
        val daoSession = DaoManager.getInstance().daoSession
        daoSession.socketInfoDao
    }

    /**
     * Counts the retries scheduled since the last successful open. onOpen and disconnect reset it
     * to 0 through cancelReconnect.
     */
    private var reconnectCount = 0
    companion object {
        // 正式环境与测试环境地址
        private const val WS = "wss://socket.chatservice.example/im"
        private const val WS_TEST = "wss://testsocket.chatservice.example/im"

        /**
         * The retry delay is reconnectCount × 10 s, capped at 120 s. So retries wait 0 s, 10 s, 20
         * s and so on, and from the 13th retry on (count 12 or more) every retry waits 120 s.
         */
        private const val RECONNECT_INTERVAL = 10 * 1000    //重连自增步长
        private const val RECONNECT_MAX_TIME = 120 * 1000L    //最大重连间隔

        // 启动服务
        fun startService(context: Context) {
            // Starts the service only if it isn't already running and user info is stored, so
            // logged-out users never open a socket.
            if (!CommonUtils.isServiceAlive(context, WebSocketService::class.java.name)
                    && DataHelper.getDeviceData<Any>(context, "SP_UserInfo") != null) {
                val service = Intent(context, WebSocketService::class.java)
                service.action = ACTION_START
                context.startService(service)
            }
        }

        // 停止服务
        fun stopService(context: Context) {
            val service = Intent(context, WebSocketService::class.java)
            context.stopService(service)
        }

        // 检测网络是否可用
        fun isNetworkAvailable(context: Context): Boolean {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)?.run {
                // Counts as available only when an active network exists and reports both
                // connected and CONNECTED. If there is no active network, it falls through to
                // false.
                activeNetworkInfo?.run {
                    if (isConnected && state == NetworkInfo.State.CONNECTED) {
                        return true
                    }
                }
            }
            return false
        }

        private const val ACTION_START = "com.yieldnull.alioss.OssService.action.ENABLE"
    }

    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    private fun acquireWakeLock() {
        if (wakeLock == null) {
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE,
                "PostLocationService")
            wakeLock?.run {
                // The timeout releases the lock after ten minutes, even though nothing in the
                // service releases it explicitly.
                acquire(10 * 60 * 1000L /*10 minutes*/)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
        // Registers for the three @Subscriber methods below. onDestroy unregisters them before
        // tearing the socket down.
        EventBus.getDefault().also { it.register(this) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY restarts can deliver a null intent. In that case no connection is built
        // here, and only the wake lock is taken.
        if (intent != null && ACTION_START == intent.action) {
            Timber.d("Received enable command")
            buildConnect()
        }
        acquireWakeLock()
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().also { it.unregister(this) }
        disconnect()
    }

    private var mWebSocket: WebSocket? = null
    private var mOkHttpClient: OkHttpClient? = null
    private var mRequest: Request? = null

    // 连接状态 （-1：关闭， 0：连接中， 1：已连接， 2：重连中）
    @get:Synchronized
    @set:Synchronized
    var currentStatus: Int = -1

    /**
     * Reads currentStatus under the same service monitor as buildConnect and the status setter.
     */
    @Synchronized
    fun isWsConnected(): Boolean {
        return currentStatus == 1
    }

    /**
     * Synchronized on the service instance, so two callers can't both pass the status check and
     * open two sockets at once.
     */
    @Synchronized
    private fun buildConnect() {
        if (mContext == null || !isNetworkAvailable(mContext!!)) {
            currentStatus = -1
            return
        }
        // Returns while connected (1) or connecting (0). From -1 (closed) or 2 (reconnecting) it
        // goes on to a new attempt.
        when (currentStatus) {
            1, 0 -> return
        }

        currentStatus = 0
        initWebSocket()
    }

    private fun initWebSocket() {
        Timber.d("connect $WS")
        if (mOkHttpClient == null) {
            mOkHttpClient = OkHttpClient.Builder().retryOnConnectionFailure(true)
                .pingInterval(15, TimeUnit.SECONDS)
                .build()
        }
        if (mRequest == null) {
            // The "mokeng.socket" system property overrides the default address. The Request is
            // built once and reused for every reconnect.
            mRequest = Request.Builder().url(System.getProperty("mokeng.socket") ?: WS).build()
        }
        // Cancels any calls still queued or running on this client before the new socket is
        // requested.
        mOkHttpClient?.dispatcher()?.cancelAll()
        try {
            mLock.lockInterruptibly()
            try {
                mOkHttpClient?.newWebSocket(mRequest!!, WebSocketHandler())
            } finally {
                mLock.unlock()
            }
        } catch (e: InterruptedException) {
        }
    }

    private fun tryReconnect() {
        // With no network, status drops to -1 and no retry is scheduled. Something must call
        // buildConnect again later, such as requestMessageOrLogin.
        if (mContext == null || !isNetworkAvailable(mContext!!)) {
            currentStatus = -1
            Timber.e("[请您检查网络，未连接]")
            return
        }
        // If the service is no longer running, nothing is scheduled and the status is left as it
        // is.
        if (!CommonUtils.isServiceAlive(mContext, WebSocketService::class.java.name)) {
            return
        }
        currentStatus = 2
        // Example: with reconnectCount 3, the delay is 30000 ms. With reconnectCount 15 it would
        // be 150000 ms, which the next line caps at 120000.
        var delay = (reconnectCount * RECONNECT_INTERVAL).toLong()
        wsMainHandler.postDelayed(reconnectRunnable, if (delay > RECONNECT_MAX_TIME) RECONNECT_MAX_TIME else delay)
        Timber.e("reconnectCount[$reconnectCount]")
        reconnectCount++
    }

    private val reconnectRunnable: Runnable = object : Runnable {
        override fun run() {
            Timber.e("服务器重连接中...")
            buildConnect()
        }
    }

    private fun disconnect() {
        // An already closed service skips the teardown entirely, including the reset of
        // reconnectCount.
        if (currentStatus == -1) {
            return
        }
        cancelReconnect()
        mOkHttpClient?.dispatcher()?.cancelAll()
        mWebSocket?.cancel()
        mWebSocket?.close(1000, null)
        mWebSocket = null
        currentStatus = -1
    }

    private fun cancelReconnect() {
        wsMainHandler.removeCallbacks(reconnectRunnable)
        // Resetting the count makes the next failure retry right away with a zero delay.
        reconnectCount = 0
    }

    private fun send(msg: Any): Boolean {
        var isSend = false
        // mWebSocket is set only in onOpen, so nothing is sent before the first successful open.
        // When the socket isn't ready, the method returns false without retrying.
        if (mWebSocket != null && currentStatus == 1) {
            if (msg is String) {
                isSend = mWebSocket!!.send(msg)
            } else if (msg is ByteString) {
                isSend = mWebSocket!!.send(msg)
            }
            // A refused send, which OkHttp reports when the socket is closing or its outgoing
            // queue is full, is treated as a broken link and starts the retry schedule.
            if (!isSend) tryReconnect()
        }
        return isSend
    }

    private inner class WebSocketHandler : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            Timber.d("onOpen")
            // Status must be 1 before the login send below, because send refuses anything while
            // the status isn't 1.
            currentStatus = 1
            mWebSocket = webSocket
            // Removes any retry still pending, so a later retry can't start a second socket beside
            // this one.
            cancelReconnect()

            var map = linkedMapOf<String, Any?>()
            map["command"] = "login"
            // If no user info is stored, an empty token is sent.
            map["token"] = (DataHelper.getDeviceData(this@WebSocketService, "SP_UserInfo") as UserInfo?)?.ryToken ?: ""
            map["ver"] = "1.1.3"
            send(Gson().toJson(map))
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            Timber.d("接收消息：" + text)
            try {
                var map = linkedMapOf<String, Any?>()
                Gson().also {
                    val res = it.fromJson(text, JsonObject::class.java)
                    // Any reply whose "success" field isn't the string "200" shows its "err" text
                    // and stops there. The return leaves onMessage itself, because the also block
                    // is inlined.
                    if (res["success"].asString != "200") {
                        CommonUtils.makeText(mContext, res["err"].asString)
                        return
                    }
                    when (res["command"].asString) {
                        "login" -> {
                            // Stores the "admin" value from the login reply as the chat permission
                            // flag.
                            DataHelper.setIntergerSF(mContext, "SP_MoLi_Chat_Permission",
                                it.fromJson(res["msg"], JsonObject::class.java)["admin"].asInt)
                            // Only a login reply with state 1 joins group 1. Login success is
                            // posted either way.
                            if (it.fromJson(res["msg"], JsonObject::class.java)["state"].asInt == 1) {
                                map["command"] = "im.join.group"
                                map["groupId"] = 1
                                send(it.toJson(map))
                            }
                            EventBus.getDefault().post(SocketLoginSuccess(), "TAG_MoLi_Chat_Receive")
                        }
                        "im.send.group" -> {
                            val chatRecords = it.fromJson(res["msg"], SocketSingle::class.java).chatRecords
                            socketInfoDao.insert(chatRecords)
                            EventBus.getDefault().post(chatRecords, "TAG_MoLi_Chat_Receive")
                        }
                        "im.message.group" -> {
                            val chatRecords = it.fromJson(res["msg"], SocketMultiple::class.java).chatRecords
                            // The records are reversed before storing. The chat room of the first
                            // record after reversal decides which stored rows are replaced.
                            chatRecords.reverse()
                            val socketInfoList = socketInfoDao.queryBuilder().where(
                                SocketInfoDao.Properties.ChatRoomId.eq(chatRecords[0].chatRoomId)).build().list()
                            // Deletes all stored rows for that room, then inserts the new batch.
                            // An empty batch fails on chatRecords[0] and is caught below, leaving
                            // the store unchanged.
                            socketInfoDao.deleteInTx(socketInfoList)
                            socketInfoDao.insertInTx(chatRecords)
                        }
                        "im.join.group" -> {
                            // The join confirmation leads to history requests for groups 1 and 2,
                            // one request per group, all reusing the same map.
                            map["command"] = "im.message.group"
                            map["groupId"] = 1
                            send(it.toJson(map))
                            map["groupId"] = 2
                            send(it.toJson(map))
                            (DataHelper.getDeviceData(this@WebSocketService, "SP_UserInfo") as UserInfo?)?.run {
                                this.union?.run {
                                    this.id?.run {
                                        map["groupId"] = this
                                        send(it.toJson(map))
                                    }
                                }
                            }
                        }
                        "im.group.top" -> {
                            val chatRecords = it.fromJson(res["msg"], JsonObject::class.java)["chatRecords"]
                            // "chatRecords" may come as an array or as a single object, and it is
                            // parsed with the matching wrapper type.
                            if (chatRecords.isJsonArray) {
                                EventBus.getDefault().post(it.fromJson(res["msg"], SocketMultiple::class.java).chatRecords,
                                    "TAG_MoLi_Chat_Receive_Packet")
                            } else {
                                EventBus.getDefault().post(it.fromJson(res["msg"], SocketSingle::class.java).chatRecords,
                                    "TAG_MoLi_Chat_Receive_Packet")
                            }
                        }
                        "im.push.call" -> EventBus.getDefault().post(it.fromJson(res["msg"], SocketCall::class.java),
                            "TAG_MoLi_Chat_Receive_Call")
                        "im.message.revoke" -> EventBus.getDefault().post(it.fromJson(res["msg"], SocketRevoke::class.java),
                            "TAG_MoLi_Chat_Receive")
                    }
                }
            } catch (e: Exception) {
                // Exceptions from a bad or unexpected reply are caught here, so the socket stays
                // open and later messages are still handled.
                e.printStackTrace()
            }
        }

        // The server closes the link: its close is answered, so onClosed follows.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Timber.d("onClosed")
            // Both a normal close and a failure go through tryReconnect, so any loss of the link
            // starts the retry schedule.
            tryReconnect()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Timber.d("onFailure ${t.message}")
            tryReconnect()
        }
    }

    // 已连接时发送，否则重新连接
    @Subscriber(tag = "TAG_MoLi_Chat_Request_Login")
    fun requestMessageOrLogin(message: String) {
        Timber.d("发送消息：" + message)
        // When not connected, disconnect first resets a status of 0 or 2 to -1. This lets
        // buildConnect start a fresh attempt right away instead of returning early.
        if (currentStatus == 1) {
            send(message)
        } else {
            disconnect()
            buildConnect()
        }
    }

    // 仅在已连接时发送
    @Subscriber(tag = "TAG_MoLi_Chat_Request")
    fun requestMessage(message: String) {
        Timber.d("发送消息：" + message)
        // The result is ignored, so a message posted while disconnected is dropped.
        send(message)
    }

    // 登录成功后重新发送登录命令
    @Subscriber(tag = "TAG_Login")
    fun loginEvent(event: LoginEvent) {
        if (event.isSuccess) {
            // A login without a token sends nothing. When the socket isn't connected, send drops
            // the login as well.
            if (TextUtils.isEmpty(event.userInfo.ryToken)) return
            send(Gson().toJson(linkedMapOf("command" to "login", "token" to event.userInfo.ryToken, "ver" to "1.1.3")))
        }
    }
}
