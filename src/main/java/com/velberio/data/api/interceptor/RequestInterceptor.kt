/*
 * OkHttp interceptor that signs each outgoing call. It strips the query string from the request
 * URL, appends a Unix-seconds timestamp and computes an HMAC-SHA256 hex digest. The digest is sent
 * as hash|timestamp in X-VelberioKey, next to fixed version and platform headers. A token stored
 * in PreferencesManager is added as X-VelberioApp when present.
 */
package com.velberio.data.api.interceptor

import com.velberio.common.PreferencesManager

import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import okhttp3.Interceptor
import okhttp3.Response

import org.apache.commons.codec.binary.Hex

class RequestInterceptor(var preferencesManager: PreferencesManager) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        // Whole seconds since the epoch; the same string is hashed and then repeated after the
        // pipe.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        var urlRequest: String = request.url.toString()

        // The signature covers the URL without its query string
        if (urlRequest.contains("?")) {
            val index: Int = urlRequest.indexOf("?")
            urlRequest = urlRequest.substring(0, index)
        }

        val signature: String = encode(urlRequest, timestamp)

        // addHeader appends rather than replaces, so existing headers with these names stay
        // alongside the new ones.
        val newRequest = request.newBuilder().addHeader("X-VelberioKey",signature).build()
            .newBuilder().addHeader("X-Version", "1.7.10").build()
            .newBuilder().addHeader("X-Platform", "android").build()

        val token = preferencesManager.token
        // Without a stored token the request goes out lacking X-VelberioApp.
        if(token != null){
            return chain.proceed(newRequest.newBuilder().addHeader("X-VelberioApp", token).build())
        }
        return chain.proceed(newRequest)
    }

    /**
     * These exceptions are not IOExceptions, so a failure here propagates out of intercept
     * unchanged.
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeyException::class)
    fun encode(data: String, timestamp: String): String  {
        val sha256_HMAC: Mac = Mac.getInstance("HmacSHA256")
        val secret_key = SecretKeySpec("<HMAC_SECRET_KEY>".toByteArray(StandardCharsets.UTF_8), "HmacSHA256")
        sha256_HMAC.init(secret_key)
        val hash = Hex.encodeHexString(sha256_HMAC.doFinal(data.plus(timestamp).toByteArray(StandardCharsets.UTF_8)))
        return "$hash|$timestamp"
    }
}
