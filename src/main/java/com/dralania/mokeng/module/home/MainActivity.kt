/*
 * Home screen of the app. On start it either shows a saved splash advertisement (a still image or
 * a GIF) full screen with a countdown, or goes straight to building the bottom tab bar, whose
 * titles, icons and fragments depend on the stored review switch. In parallel it checks for an app
 * update, which leads to a coupon dialog when no update is offered, and runs a jump action taken
 * from routed extras or from the server. `jumpType` is shared between injection, `onNewIntent` and
 * `actionJump`, and is cleared once consumed. Once the tabs exist, it refreshes the cached ad in
 * the background for the next launch, and it reacts to EventBus login and logout events.
 */
package com.dralania.mokeng.module.home

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebStorage
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Priority
import com.bumptech.glide.gifdecoder.GifDecoder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.AppManager
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.ActivityEvent
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.BannerInfo
import com.dralania.mokeng.app.data.entity.CouponInfo
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.VersionInfo
import com.dralania.mokeng.app.data.entity.newversion.TicketFreeJump
import com.dralania.mokeng.app.event.LoginEvent
import com.dralania.mokeng.app.event.LogoutEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.socket.WebSocketService
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.video.ProxyCache
import com.dralania.mokeng.module.lucky.BackPackFragment
import com.dralania.mokeng.module.lucky.MoLiHomeFragment
import com.dralania.mokeng.module.lucky.MoLiHomeFragment1
import com.dralania.mokeng.module.mine.MineHomeFragment
import com.dralania.mokeng.module.mine.TreeFragment
import com.dralania.mokeng.module.news.MallNewsFragment
import com.dralania.mokeng.module.studio.MallStudioFragment
import com.dralania.mokeng.widget.CardGetDialog
import com.dralania.mokeng.widget.UpdateDialog
import com.dralania.video.Jzvd
import com.next.easynavigation.view.EasyNavigationBar
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import kotlin.math.ceil

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

@Route(path = "/PAGE/base/home")
class MainActivity : MySupportActivity<IPresenter?>(), EasyNavigationBar.OnTabClickListener {

    /**
     * True unless the stored switch equals 1. It picks between the five-tab and three-tab layouts
     * and turns the login gate in `onTabClickEvent` on or off. Being lazy, it is read once per
     * activity instance.
     */
    private val release by lazy { DataHelper.getIntergerSF(activity, "SP_Examine_Switch") != 1 }
    /**
     * Time in milliseconds of the last back press that showed the toast, used by `onKeyDown` for
     * the press-twice-to-leave check.
     */
    private var time: Long = 0
    private val mHandler = Handler()
    /**
     * Kept so `onDestroy` can cancel a running splash countdown.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Index-aligned with `normalIcon`, `selectIcon` and the fragment list in `initMainUi`: five
     * entries each when `release` is true, three otherwise. Changing one list means changing all
     * four the same way.
     */
    private val tabText: MutableList<String> by lazy {
        if (release) {
            mutableListOf("Wow赏", "拼团", "商城", "背包", getString(R.string.mine))
        } else {
            mutableListOf("行业资讯", "工作室", getString(R.string.mine))
        }
    }
    private val normalIcon: MutableList<Int> by lazy {
        if (release) {
            mutableListOf(
                R.mipmap.ic_tab_molishang_nor,
                R.mipmap.ic_tab_pintuan_nor,
                R.mipmap.ic_tab_shangcheng_nor,
                R.mipmap.ic_tab_beibao_nor,
                R.mipmap.ic_tab_wode_nor
            )
        } else {
            mutableListOf(
                R.mipmap.ic_tab_molishang_nor,
                R.mipmap.ic_tab_jiaoyi_nor,
                R.mipmap.ic_tab_wode_nor
            )
        }
    }
    private val selectIcon: MutableList<Int> by lazy {
        if (release) {
            mutableListOf(
                R.mipmap.ic_tab_molishang_pre,
                R.mipmap.ic_tab_pintuan_pre,
                R.mipmap.ic_tab_shangcheng_pre,
                R.mipmap.ic_tab_beibao_pre,
                R.mipmap.ic_tab_wode_pre
            )
        } else {
            mutableListOf(
                R.mipmap.ic_tab_molishang_pre,
                R.mipmap.ic_tab_jiaoyi_pre,
                R.mipmap.ic_tab_wode_pre
            )
        }
    }
    /**
     * Filled by ARouter injection from the `KEY_TYPE` extra. `actionJump` reads it and sets it
     * back to null after use, so a later call falls back to the server-driven jump.
     */
    @JvmField
    @Autowired(name = "KEY_TYPE")
    var jumpType: String? = null
    @JvmField
    @Autowired(name = "KEY_ATTACH")
    var jumpParam: String? = null
    /**
     * Updated only for tab clicks that `onTabClickEvent` lets through.
     */
    private var currentPosition = 0

    /**
     * For any arrival other than `outChat`, this resets to the first tab and finishes a lingering
     * `SplashActivity`. It switches to tab index 2 when `KEY_OTHER` is positive, and, when a
     * `KEY_TYPE` is present, re-injects the extras and runs the jump.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The type is read from the new intent here. An outChat arrival is
        // consumed once and leaves the current tab untouched.
        if (intent.extras?.getString("KEY_TYPE") == "outChat") {
            jumpType = null
            // 如果是外部聊天界面跳转过来的
            return
        } else {
            findViewById<EasyNavigationBar>(R.id.navigationBar)?.selectTab(0)
        }
        // 关闭欢迎页
        val splash = AppManager.getAppManager().findActivity(SplashActivity::class.java)
        splash?.finish()
        val bundle = intent.extras
        if (bundle != null && bundle.getLong("KEY_OTHER") > 0) {
            findViewById<EasyNavigationBar>(R.id.navigationBar).selectTab(2)
        }
        // 处理跳转逻辑
        val bundle2 = intent.extras
        if (bundle2 != null && bundle2.getString("KEY_TYPE") != null) {
            // 更新跳转数据
            setIntent(intent)
            ARouter.getInstance().inject(this)
            if (jumpType != null) actionJump()
        }
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.main_activity
    }

    override fun updateChatPopupWindow(start: Boolean) {

    }

    /**
     * `initAd` decides whether the splash or the tabs come first. The version check and the jump
     * request start right away either way and do not wait for the splash to end.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initAd()
        checkVersion()
        // 处理跳转
        actionJump()
    }

    /**
     * The proxy cache is created on resume only when it has none, so returning to this screen
     * re-creates it if it was cleared.
     */
    override fun onResume() {
        super.onResume()
        if (ProxyCache.getInstance().proxy == null) {
            ProxyCache.init(activity)
        }
    }

    /**
     * Cancelling first stops `onFinish` from touching views or building tabs after the activity is
     * gone.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Several paths call this: countdown finish, skip tap, ad tap, decode or load failure, and no
     * usable ad. The empty-fragment-list check means the tabs, the listener and `getNewAdRes` are
     * set up only on the first call; later calls do nothing.
     */
    fun initMainUi() {
        val navigationBar = findViewById<EasyNavigationBar>(R.id.navigationBar)
        if (navigationBar.fragmentList.isEmpty()) {
            navigationBar.run {
                titleItems(tabText.toTypedArray())
                normalIconItems(normalIcon.toIntArray())
                selectIconItems(selectIcon.toIntArray())
                val fragmentList = mutableListOf<Fragment>()
                if (release) {
                    fragmentList.add(MoLiHomeFragment1.newInstance())
                    fragmentList.add(TreeFragment.newInstance())
                    fragmentList.add(MoLiHomeFragment.newInstance())
                    fragmentList.add(BackPackFragment.newInstance())
                    fragmentList.add(MineHomeFragment.newInstance())
                } else {
                    fragmentList.add(MallNewsFragment.newInstance())
                    fragmentList.add(MallStudioFragment.newInstance())
                    fragmentList.add(MineHomeFragment.newInstance())
                }
                fragmentList(fragmentList)
                smoothScroll(true)
                fragmentManager(supportFragmentManager)
                onTabClickListener(this@MainActivity)
                build()
                // Runs only when the tabs are first built, so the ad refresh starts after any
                // splash has been dismissed.
                getNewAdRes()
            }
        }
    }

    /**
     * Ticks every 100 ms, and the label shows the remaining seconds rounded up. For example, 2350
     * ms left gives ceil(2.35) = 3, shown before the skip text. On finish it leaves full screen,
     * hides the mask and builds the tabs.
     */
    fun startCountDown(duration: Long) {
        countDownTimer = object : CountDownTimer(duration, 100) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_counter).apply {
                    text =
                        "${ceil(millisUntilFinished / 1000.0).toInt()} ${getString(R.string.skip)}"
                }
            }

            override fun onFinish() {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                findViewById<RelativeLayout>(R.id.fl_mask).apply {
                    visibility = View.GONE
                }
                initMainUi()
            }
        }.start()
    }

    /**
     * Reflective field read: starting at the object's runtime class, it tries `getDeclaredField`
     * on each class up the chain, stopping before `Object`. It returns the first match, even a
     * private one. A null object, an empty name or no match anywhere gives null, and lookup
     * failures in one class just move the search to its superclass.
     */
    @Throws(Exception::class)
    fun getValue(obj: Any?, fieldName: String?): Any? {
        if (obj == null) return null
        if (TextUtils.isEmpty(fieldName)) return null
        var clazz: Class<*>? = obj.javaClass
        while (clazz != Any::class.java) {
            try {
                var field = clazz!!.getDeclaredField(fieldName!!)
                field.isAccessible = true
                return field[obj]
            } catch (e: Exception) {
                // 当前类没有该字段，继续在父类中查找
            }
            clazz = clazz!!.superclass
        }
        return null
    }

    /**
     * Splash decision. With no saved ad, an expired ad, or a missing file, it hides the mask and
     * shows the tabs at once. Otherwise it goes full screen and shows the file. `overTimeStamp` is
     * compared after multiplying by 1000, so it is treated as seconds against the millisecond
     * clock.
     */
    private fun initAd() {
        val adInfo =
            DataHelper.getDeviceData(activity, "SP_Ad_Info") as BannerInfo?
        when {
            adInfo == null -> {
                findViewById<RelativeLayout>(R.id.fl_mask).apply { visibility = View.GONE }
                initMainUi()
            }
            adInfo.overTimeStamp * 1000 < System.currentTimeMillis() -> {
                findViewById<RelativeLayout>(R.id.fl_mask).apply { visibility = View.GONE }
                initMainUi()
            }
            else -> {
                val file = File(adInfo.filePath)
                if (file.exists()) {
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    // Tapping the counter skips the splash early. The countdown keeps running, but
                    // the guard in `initMainUi` keeps its later finish from rebuilding the tabs.
                    findViewById<TextView>(R.id.tv_counter).apply {
                        setOnClickListener {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                            this@MainActivity.findViewById<RelativeLayout>(R.id.fl_mask).apply {
                                visibility = View.GONE
                            }
                            initMainUi()
                        }
                    }
                    // Tapping the ad opens its routed target using the saved type and content,
                    // then closes the splash the same way as skipping.
                    findViewById<RelativeLayout>(R.id.fl_mask).apply {
                        setOnClickListener {
                            PageUtils.jumpRouter(this@MainActivity, adInfo.type, adInfo.content)
                            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                            findViewById<RelativeLayout>(R.id.fl_mask).apply {
                                visibility = View.GONE
                            }
                            initMainUi()
                        }
                    }
                    // Non-GIF files are decoded as a bitmap with a fixed 3000 ms countdown. If
                    // decoding yields null, the splash is dropped and the tabs are shown.
                    val ins = isGifFile(file)
                    if (!ins) {
                        var bitmap = BitmapFactory.decodeFile(file.absolutePath)
                        if (bitmap != null) {
                            findViewById<ImageView>(R.id.iv_logo).apply { setImageBitmap(bitmap) }
                            startCountDown(3000L)
                        } else {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                            findViewById<RelativeLayout>(R.id.fl_mask).apply {
                                visibility = View.GONE
                            }
                            initMainUi()
                        }
                    } else {
                        // The GIF is loaded through Glide, capped at 480x800, at immediate
                        // priority, with the decoded resource kept in the disk cache.
                        var op = RequestOptions()
                            .override(480, 800)
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        GlideArms.with(activity).asGif().apply(op).load(file)
                            .addListener(object : RequestListener<GifDrawable> {
                                override fun onResourceReady(
                                    resource: GifDrawable,
                                    model: Any,
                                    target: Target<GifDrawable>,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // The GIF is set to play once, and the countdown length is the
                                    // sum of its frame delays. For example, 25 frames of 120 ms
                                    // give 3000 ms. The decoder is reached by reflection through
                                    // the drawable's constant state, then `frameLoader`, then
                                    // `gifDecoder`. Any throwable along the way falls back to 3000
                                    // ms.
                                    var duration = 0L
                                    try {
                                        // 播放一次，时长为各帧延时之和
                                        resource.also { gifDrawable ->
                                            gifDrawable.setLoopCount(1)
                                            gifDrawable.constantState.also {
                                                getValue(it, "frameLoader").also {
                                                    getValue(it, "gifDecoder").also {
                                                        if (it != null && it is GifDecoder) {
                                                            for (i in 0 until gifDrawable.frameCount) {
                                                                duration += it.getDelay(i)
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (e: Throwable) {
                                        duration = 3000L
                                    }
                                    startCountDown(duration)
                                    // Returning false lets Glide go on to put the GIF into the
                                    // `ImageView` target.
                                    return false
                                }

                                // A failed GIF load ends the splash at once and builds the tabs,
                                // the same as an unreadable bitmap.
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any,
                                    target: Target<GifDrawable>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                                    findViewById<RelativeLayout>(R.id.fl_mask).apply {
                                        visibility = View.GONE
                                    }
                                    initMainUi()
                                    return false
                                }
                            })
                            .into(findViewById<ImageView>(R.id.iv_logo))
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.fl_mask).apply { visibility = View.GONE }
                    initMainUi()
                }
            }
        }
    }

    /**
     * Background ad refresh. It fetches the current banner ad and names its local file
     * `ad_<id>_<overTimeStamp>.<text after the last dot of imgUrl>`; for example, id 12 with a URL
     * ending in `.gif` gives `ad_12_<stamp>.gif`. It downloads only when that file is absent. If
     * there is no external files directory, the filter passes the item on without recording a
     * path.
     */
    private fun getNewAdRes() {
        repositoryManager
            .obtainRetrofitService(CommonService::class.java)
            .bannerAd()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .filter {
                getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.let { path ->
                    val file = File(
                        path,
                        "ad_${it.id}_${it.overTimeStamp}.${it.imgUrl.split(".").lastOrNull() ?: "png"}"
                    )
                    // The path and ad info are saved even when the download is skipped or later
                    // fails. `initAd` copes with that on the next launch by checking that the file
                    // exists.
                    it.filePath = file.absolutePath
                    DataHelper.saveDeviceData(activity, "SP_Ad_Info", it)
                    val result = !file.exists()
                    if (result) {
                        // Before a new download, every file in the downloads directory is deleted,
                        // so only the newest ad stays on disk.
                        path.listFiles()?.forEach {
                            it.delete()
                        }
                    }
                    result
                } ?: true
            }
            .flatMap {
                // The download runs on io, the bytes are written on the computation scheduler, and
                // results return to the main thread. The chain is bound to the activity lifecycle,
                // and errors are only printed.
                repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .download(it.imgUrl)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .map { responseBody -> responseBody.byteStream() }
                    .observeOn(Schedulers.computation()) //用异步保存文件
                    .doOnNext { inputString ->
                        writeFile(
                            inputString,
                            "ad_${it.id}_${it.overTimeStamp}.${it.imgUrl.split(".").lastOrNull() ?: "png"}"
                        )
                    }
                    .observeOn(AndroidSchedulers.mainThread()) //回到主线程
            }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe({}, { it.printStackTrace() })
    }

    /**
     * Reads the first four bytes, then skips ahead by `available() - 1` to read the final byte,
     * and compares them with the expected GIF markers. Any open or read exception returns false,
     * which sends the file down the bitmap path.
     */
    private fun isGifFile(file: File): Boolean {
        try {
            // 文件头为 "GIF8"，且以 ';' 结尾
            val inStream = FileInputStream(file)
            var header = inStream.use { intArrayOf(
                inStream.read(),
                inStream.read(),
                inStream.read(),
                inStream.read(),
                (inStream.skip((inStream.available() - 1).toLong())
                    .let { inStream.read() })
            ) }
            inStream.close()
            if (header[0] == 71 && header[1] == 73 && header[2] == 70 && header[3] == 56 && header[4] == 59) {
                return true
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * With no `jumpType`, it asks the server and jumps only when `isJump` is 1. With `jumpType`
     * "1", it fetches the free-ticket jump and either shows a congratulation dialog whose confirm
     * performs the jump, or jumps directly when `isAlert` is not 1. Any other non-empty value does
     * nothing except get cleared.
     */
    private fun actionJump() {
        if (jumpType.isNullOrEmpty()) {
            repositoryManager
                .obtainRetrofitService(CommonService::class.java)
                .indexJump()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe({
                    if (it.isJump == 1) {
                        PageUtils.actionJump(activity, it.type, it.targetId)
                    }
                }, { it.printStackTrace() })
        } else {
            when (jumpType) {
                "1" -> {
                    repositoryManager
                        .obtainRetrofitService(CommonService::class.java)
                        .ticketFreeJump()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this))
                        .subscribe(object : ErrorHandleSubscriber<TicketFreeJump>(errorHandler) {
                            override fun onNext(t: TicketFreeJump) {
                                if (t.isAlert == 1) {
                                    MessageDialog.Builder(activity)
                                        .setTitle(R.string.congratulations)
                                        .setMessage(t.alertText)
                                        .setListener(object : MessageDialog.OnListener {
                                            override fun onConfirm(dialog: BaseDialog?) {
                                                PageUtils.actionJump(activity, t.action, t.param)
                                            }
                                        })
                                        .show()
                                } else {
                                    PageUtils.actionJump(activity, t.action, t.param)
                                }
                            }
                        })
                }
            }
            // Cleared right after the request is issued, without waiting for its result, so a
            // later `actionJump` without new extras takes the server path.
            jumpType = null
        }
    }

    /**
     * Shows the update dialog when an update is forced or merely offered. Only when neither
     * applies does it go on to `activity()`, so the coupon dialog never appears alongside the
     * update dialog. Errors are only printed.
     */
    private fun checkVersion() {
        repositoryManager
            .obtainRetrofitService(CommonService::class.java)
            .checkVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this@MainActivity))
            .subscribe(object : ErrorHandleSubscriber<VersionInfo>(errorHandler) {
                override fun onNext(t: VersionInfo) {
                    if (t.isForceUpdate || t.isUpdate) {
                        UpdateDialog.Builder(activity)
                            .setVersionName(t.nowNewVersion)
                            .setForceUpdate(t.isForceUpdate)
                            .setUpdateLog(t.updateDescription)
                            .setDownloadUrl(t.apkUrl)
                            .setDownloadByUrl(t.isDownloadByUrl)
                            .show()
                    } else {
                        this@MainActivity.activity()
                    }
                }

                override fun onError(t: Throwable) {
                    t.printStackTrace()
                }
            })
    }

    /**
     * Loads the coupon activity list, bound until `DESTROY`, and shows it in a `CardGetDialog`.
     * `commitAllowingStateLoss` keeps the add from throwing if the result arrives after the
     * activity state has been saved. Errors are ignored.
     */
    private fun activity() {
        repositoryManager
            .obtainRetrofitService(CommonService::class.java)
            .activityList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycle.bindUntilEvent<MutableList<CouponInfo>, ActivityEvent>(provideLifecycleSubject(), ActivityEvent.DESTROY))
            .subscribe(object : ErrorHandleSubscriber<MutableList<CouponInfo>>(errorHandler) {
                override fun onNext(list: MutableList<CouponInfo>) {
                    val dialog = CardGetDialog.newInstance(list)
                    supportFragmentManager.beginTransaction().add(dialog, "CardGetDialog").commitAllowingStateLoss()
                }

                override fun onError(t: Throwable) {
                    // skip
                }
            })
    }

    /**
     * Back key: the video player gets the first chance to consume it. Otherwise, a first press
     * shows a toast and records the time, and a second press within 1000 ms opens the launcher
     * without finishing this activity. For example, presses at t and t+800 go home, while t+1200
     * just shows the toast again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Jzvd.backPress()) {
                return true
            } else {
                if (System.currentTimeMillis() - time > 1000) {
                    showToast(this, R.string.press_again_to_return_to_launcher)
                    time = System.currentTimeMillis()
                } else {
                    val home = Intent(Intent.ACTION_MAIN)
                    home.addCategory(Intent.CATEGORY_HOME)
                    startActivity(home)
                }
                true
            }
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * Copies the stream into a file in the app's external downloads directory in 1024-byte chunks,
     * creating the directory if needed. It does nothing when that directory is unavailable. `use`
     * closes both streams on every path.
     */
    fun writeFile(inputString: InputStream, fileName: String) {
        getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.also { path ->
            if (!path.exists()) {
                path.mkdirs()
            }
            val file = File(path, fileName)
            // Any existing file with this name is replaced. On an IOException the partial file is
            // removed.
            if (file.exists()) {
                file.delete()
            }
            try {
                inputString.use { FileOutputStream(file).use { fos ->
                var count: Int
                val buffer = ByteArray(1024)
                count = inputString.read(buffer)
                while (count != -1) {
                    fos.write(buffer, 0, count)
                    count = inputString.read(buffer)
                }
                inputString.close()
                fos.close()
                } }
            } catch (e: IOException) {
                e.printStackTrace()
                file.delete()
            }
        }
    }

    /**
     * Logout: removes the stored user from preferences and from the cache, then posts a failed
     * `LoginEvent`, which `loginEvent` below also receives. It then wipes web cookies and storage,
     * stops the socket service and opens the login flow.
     */
    @Subscriber(tag = "TAG_Logout")
    fun logoutEvent(event: LogoutEvent?) {
        DataHelper.removeSF(activity, "SP_UserInfo")
        cache.remove(IntelligentCache.getKeyOfKeep("UserInfo"))
        EventBus.getDefault().post(LoginEvent(false), "TAG_Login")
        removeCache()
        if (cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) != null) {
            ARouter.getInstance().build("/PAGE/base/home").navigation()
        }
        WebSocketService.stopService(activity)
        LoginNavigationCallbackImpl.login()
    }

    /**
     * Successful login with an attached notice: states 1 and 4 toast its content, state 2 also
     * opens the lottery home, and any other state shows a fixed success toast. Success without an
     * attachment does nothing. A failed login clears the message badge on tab index 3.
     */
    @Subscriber(tag = "TAG_Login")
    fun loginEvent(event: LoginEvent) {
        if (event.isSuccess) {
            event.userInfo.attach?.also {
                when (it.state) {
                    1 -> {
                        showToast(this, it.content)
                    }
                    2 -> {
                        showToast(this, it.content)
                        ARouter.getInstance().build("/PAGE/lottery/home").navigation()
                    }
                    4 -> {
                        showToast(this, it.content)
                    }
                    else -> {
                        showToast(this, "登录成功")
                    }
                }
            }
        } else {
            findViewById<EasyNavigationBar>(R.id.navigationBar)?.setMsgPointCount(3, 0)
        }
    }

    /**
     * Creates the `CookieSyncManager` instance before touching `CookieManager`, then clears
     * session and persistent cookies, flushes them and deletes all web storage. Any exception is
     * only printed.
     */
    private fun removeCache() {
        try {
            CookieSyncManager.createInstance(activity)
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeSessionCookies(null)
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
            WebStorage.getInstance().deleteAllData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every tab click pauses a playing video first. In the five-tab layout, a click on index 3
     * with no cached user starts login and returns true, leaving `currentPosition` unchanged.
     * Every other click records the position and returns false.
     */
    override fun onTabClickEvent(view: View?, position: Int): Boolean {
        Jzvd.goOnPlayOnPause()
        if (release) {
            if (position == 3 && cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo? == null) {
                LoginNavigationCallbackImpl.login()
                return true
            }
        }
        currentPosition = position
        return false
    }
}
