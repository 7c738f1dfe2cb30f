package com.dralania.mokeng.app.utils.oss

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.dralania.mokeng.app.event.UploadEvent
import org.simple.eventbus.EventBus
import java.util.concurrent.Executors

/**
 * Uploads files to Aliyun OSS. startService uploads the beans one after another on a worker
 * thread, each picPath to the object key serviceName, and then posts one UploadEvent on
 * "TAG_Upload" (on the main thread): success, or the first failure with its message. Beans with no
 * serviceName are already on the server and are skipped.
 */
object OssService {
    private const val TAG_UPLOAD = "TAG_Upload"
    private val worker = Executors.newSingleThreadExecutor()
    private var config: OssConfig? = null
    private var client: OSSClient? = null

    @JvmStatic
    fun init(config: OssConfig) {
        this.config = config
        client = null
    }

    @JvmStatic
    fun startService(context: Context?, beans: List<PicUpLoadBean>) {
        val appContext = context?.applicationContext
        val files = beans.toList()
        worker.execute {
            val error = if (appContext == null) "上传失败" else upload(appContext, files)
            Handler(Looper.getMainLooper()).post {
                EventBus.getDefault().post(UploadEvent(error == null, error ?: ""), TAG_UPLOAD)
            }
        }
    }

    /** Uploads the files; the message of the first failure, or null when all went up. */
    private fun upload(context: Context, beans: List<PicUpLoadBean>): String? {
        val conf = config ?: return "上传服务未初始化"
        val oss = client ?: OSSClient(context, conf.endpoint, conf.credentialProvider).also { client = it }
        for (bean in beans) {
            val key = bean.serviceName
            if (key.isNullOrEmpty()) continue
            val path = bean.picPath
            if (path.isNullOrEmpty()) return "文件不存在"
            try {
                oss.putObject(PutObjectRequest(conf.bucket, key, path))
            } catch (e: ClientException) {
                return e.message ?: "网络异常，上传失败"
            } catch (e: ServiceException) {
                return e.rawMessage ?: e.errorCode ?: "上传失败"
            } catch (e: Exception) {
                return e.message ?: "上传失败"
            }
        }
        return null
    }
}
