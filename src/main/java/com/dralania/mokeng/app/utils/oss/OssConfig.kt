package com.dralania.mokeng.app.utils.oss

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider

/**
 * Where OssService uploads to: the OSS endpoint, the bucket and the credentials.
 */
class OssConfig private constructor(
    val endpoint: String,
    val bucket: String,
    val credentialProvider: OSSCredentialProvider
) {

    class Builder(
        private val endpoint: String,
        private val bucket: String,
        private val credentialProvider: OSSCredentialProvider
    ) {
        fun build() = OssConfig(endpoint, bucket, credentialProvider)
    }

    /** Signs with a fixed access key id and secret. */
    class DefaultPlainTextAKSKCredentialProvider(accessKeyId: String, accessKeySecret: String) :
        OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret)
}
