/*
 * Shows an update dialog that offers a new version and then either opens an app market or
 * downloads the APK itself and opens the system installer. The setters fill the version text, log
 * and force flag. setDownloadUrl registers a progress listener for that URL with ProgressManager.
 * Tapping the update button leads to downloadApk, which builds a notification and streams the
 * Retrofit download into a file through writeFile, then calls installApk. The listener, onClick
 * and installIntent share mDownloading, mDownloadComplete and mApkFile, so setDownloadUrl must be
 * called before a URL download can start.
 */
package com.dralania.mokeng.widget

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.MarketUtils
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import me.jessyan.progressmanager.ProgressListener
import me.jessyan.progressmanager.ProgressManager
import me.jessyan.progressmanager.body.ProgressInfo

class UpdateDialog {

    /**
     * Fluent builder: each setter returns this so calls chain, and the views found once in init
     * are reused by every setter and by the progress listener.
     */
    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {
        private val repositoryManager: IRepositoryManager by lazy {
            ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
        }
        /**
         * Kept nullable, so the progress and error handlers skip notifications through ?.apply,
         * while downloadApk dereferences it with !! on Android O and later.
         */
        private val notificationManager: NotificationManager? by lazy {
            context.getSystemService(
                    Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        /**
         * The app's uid is used as one fixed id, so each notify call replaces the same progress
         * notification and cancel removes it.
         */
        private val notificationId: Int by lazy {
            context.applicationInfo.uid
        }
        /**
         * Stays null until downloadApk runs, so progress events before a URL download post no
         * notification.
         */
        private var notificationBuilder: NotificationCompat.Builder? = null


        private var mForceUpdate = false
        private var mDownloadUrl: String? = null
        private var mDownloadByUrl = false
        /**
         * Set true by the first progress event and reset only by onError; while it is true, taps
         * on the update button before completion do nothing.
         */
        private var mDownloading = false
        /**
         * True only once a progress event reports 100 percent; it then makes the update button
         * install instead of starting a download.
         */
        private var mDownloadComplete = false

        private val mNameView: TextView
        private val mContentView: TextView
        private val mProgressView: ProgressBar
        private val mUpdateView: TextView
        private val mCloseView: TextView

        /**
         * Set by writeFile before any bytes are written; installIntent and the file check in
         * onClick read it.
         */
        private var mApkFile: File? = null

        init {
            setContentView(R.layout.update_dialog)
            setAnimStyle(BaseDialog.ANIM_BOTTOM)
            // Starts non-cancelable; setForceUpdate and the completion or error paths may make it
            // cancelable again.
            setCancelable(false)
            // 视图需在 setContentView 之后查找
            mNameView = findViewById(R.id.tv_update_name)
            mContentView = findViewById(R.id.tv_update_content)
            mProgressView = findViewById(R.id.pb_update_progress)
            mUpdateView = findViewById(R.id.tv_update_update)
            mCloseView = findViewById(R.id.tv_update_close)
            setOnClickListener(mUpdateView, mCloseView)
        }

        fun setVersionName(name: CharSequence?): Builder {
            mNameView.text = name
            return this
        }

        fun setUpdateLog(text: CharSequence?): Builder {
            mContentView.text = text
            // A null log hides the content view entirely instead of leaving an empty area.
            mContentView.visibility = if (text == null) View.GONE else View.VISIBLE
            return this
        }

        fun setForceUpdate(force: Boolean): Builder {
            mForceUpdate = force
            // A forced update hides the close button and blocks cancel, so the update button is
            // the only way out.
            mCloseView.visibility = if (force) View.GONE else View.VISIBLE
            setCancelable(!force)
            return this
        }

        fun setDownloadByUrl(downloadByUrl: Boolean): Builder {
            mDownloadByUrl = downloadByUrl
            return this
        }

        fun setDownloadUrl(url: String?): Builder {
            mDownloadUrl = url
            // The listener is keyed by the URL string, so the dialog reacts only to a download of
            // exactly this string, which downApk later passes to downFile.
            ProgressManager.getInstance().addResponseListener(url, object : ProgressListener {
                override fun onProgress(progressInfo: ProgressInfo) {
                    mDownloading = true
                    // Example: percent 37 leaves complete false and the button shows the running
                    // text with 37; percent 100 switches it to the success text.
                    mDownloadComplete = progressInfo.percent == 100
                    mCloseView.visibility = View.GONE
                    mProgressView.visibility = View.VISIBLE
                    mProgressView.progress = progressInfo.percent
                    mUpdateView.text = if (mDownloadComplete) context.getString(R.string.update_status_successful) else context.getString(R.string.update_status_running, progressInfo.percent)

                    // A forced update stays non-cancelable even after the download completes.
                    if (mDownloadComplete && !mForceUpdate) {
                        setCancelable(true)
                    }

                    notificationBuilder?.apply {
                        if (mDownloadComplete) {
                            notificationManager?.apply {
                                // On completion the notification gets a tap action that opens the
                                // same install intent as the button, and auto-cancel so it goes
                                // away when tapped.
                                notify(notificationId, setContentText(context.getString(R.string.update_status_successful))
                                        .setProgress(100, progressInfo.percent, false)
                                        .setContentIntent(PendingIntent.getActivity(context, 1, installIntent(), 1))
                                        .setAutoCancel(true)
                                        .build())
                            }

                        } else {
                            notificationManager?.apply {
                                notify(notificationId, setContentText(context.getString(R.string.update_status_running, progressInfo.percent))
                                        .setProgress(100, progressInfo.percent, false)
                                        .setAutoCancel(false)
                                        .build())
                            }
                        }
                    }


                }

                // Resets to the pre-download state; since mDownloading becomes false, a later tap
                // on the update button can start again.
                override fun onError(id: Long, e: Exception) {
                    context.showToast("下载失败，请前往应用市场重新下载")
                    mDownloading = false
                    mProgressView.progress = 0
                    mProgressView.visibility = View.GONE
                    mUpdateView.text = context.getString(R.string.update_status_failed)
                    if (!mForceUpdate) {
                        setCancelable(true)
                    }

                    notificationManager?.cancel(notificationId)
                }

            })
            return this
        }

        /**
         * Example: with mDownloadByUrl false and the market launch succeeding, no download starts;
         * if the launch returns false, the dialog falls back to downloadApk.
         */
        override fun onClick(view: View) {
            if (view == mCloseView) {
                dismiss()
            } else if (view == mUpdateView) {
                if (mDownloadComplete) {
                    // If the downloaded file is gone, a tap downloads it again instead of
                    // installing.
                    if (mApkFile!!.isFile) {
                        // 安装
                        installApk()
                    } else {
                        downloadApk()
                    }

                } else {
                    if (!mDownloading) {
                        // 跳转到应用市场
                        if (mDownloadByUrl || !MarketUtils.launchAppDetail(context, "com.zalrevel.oqwj")) {
                            // 跳转失败就用 Url 下载
                            downloadApk()
                        }
                    }

                }
            }
        }

        /**
         * 下载 apk
         */
        private fun downloadApk() {
            // Blocks cancel for the whole download; the progress listener re-enables it on
            // completion and onError on failure, both only when the update is not forced.
            setCancelable(false)
            // 创建渠道
            var channelId = ""
            // Notification channels exist only from Android O; below it no channel is created and
            // the channel id passed to the builder goes unused.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                        context.getString(R.string.update_notification_channel_id),
                        context.getString(R.string.update_notification_channel_name),
                        NotificationManager.IMPORTANCE_HIGH)
                // Lights, vibration and sound are all turned off so the repeated progress updates
                // stay silent.
                notificationChannel.enableLights(false)
                notificationChannel.enableVibration(false)// 去掉震动
                notificationChannel.vibrationPattern = longArrayOf(0)
                notificationChannel.setSound(null, null)
                notificationManager!!.createNotificationChannel(notificationChannel)
                channelId = notificationChannel.id
            }

            // Kept in a field so the progress listener can post an update with each percent.
            notificationBuilder = NotificationCompat.Builder(context, channelId)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(context.getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                    .setDefaults(8)
                    .setVibrate(longArrayOf(0))
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)

            // Without a URL the notification builder is prepared but nothing is downloaded.
            mDownloadUrl?.let {
                downFile(it)
            }
        }

        private fun downFile(url: String) {
            // The body is opened as a stream on the io scheduler and written by writeFile on the
            // computation scheduler, and the empty success handler runs on the main thread; errors
            // here are only printed.
            repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .download(url)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .map { it ->
                        return@map it.byteStream()
                    }
                    .observeOn(Schedulers.computation())
                    .doOnNext { inputStream -> writeFile(inputStream, "mokeng.apk") }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, { e -> e.printStackTrace() })

        }

        private fun writeFile(inputString: InputStream, fileName: String) {
            // If external storage is unavailable the method returns, and nothing is written or
            // installed.
            val externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return
            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdirs()
            }
            val file = File(externalFilesDir, fileName)
            mApkFile = file

            // Any previous APK under this name is removed before writing.
            if (mApkFile!!.exists()) {
                mApkFile?.delete()
            }

            var out: OutputStream? = null
            try {
                out = FileOutputStream(mApkFile)
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                val buffer = ByteArray(1024)
                var len = inputString.read(buffer)
                while (len != -1) {
                    out.write(buffer, 0, len)
                    len = inputString.read(buffer)
                }
                inputString.close()
                out.close()

            } catch (e: IOException) {
                e.printStackTrace()
                return
            } finally {
                inputString.close()
                out?.close()
            }
            // Installing starts only after the whole copy finished without an exception.
            installApk()

        }

        /**
         * 安装 Apk
         */
        private fun installApk() {
            context.startActivity(installIntent())
        }

        /**
         * Builds the installer intent shared by installApk and the completion notification; it
         * reads mApkFile, so writeFile must have set the file first.
         */
        private fun installIntent(): Intent {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val uri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 如果在Android7.0以上,使用FileProvider获取Uri
                uri = FileProvider.getUriForFile(context, context.packageName + ".provider", mApkFile!!)
                // Lets the installer read the content URI issued by the FileProvider.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            } else {
                // 否则使用Uri.fromFile(file)方法获取Uri
                uri = Uri.fromFile(mApkFile)
            }
            // The package-archive MIME type makes the system route the intent to its package
            // installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            // Lets startActivity launch the installer even when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }


     }

}
