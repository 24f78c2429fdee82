/*
 * Runs the page's "httpRequest" with OkHttp. The request is built right away and then enqueued,
 * and the answer is sent from OkHttp's callback, so it reaches the page later and on another
 * thread.
 */
package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Makes the HTTP request the page asks for ("url", "method", "body", "contentType") and answers
 * with the response's "statusCode" and "body", or with the "error" when it failed.
 */
internal class HttpRequestDelegate : NativeFunctionsDelegate() {

    override fun canHandleMessage(message: WebViewMessage): Boolean = message.action == "httpRequest"

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        // Building fails on a missing or malformed url, because OkHttp rejects an empty string, or
        // on a body that does not suit the method, e.g. a body sent with GET. The failure is
        // answered as "error" and no request is sent.
        val request = try {
            val method = message.params["method"] ?: "GET"
            val body = message.params["body"]?.toRequestBody(message.params["contentType"]?.toMediaTypeOrNull())
            Request.Builder()
                .url(message.params["url"].orEmpty())
                .method(method, body)
                .build()
        } catch (e: Throwable) {
            nativeFunctionsController.respond(message, mapOf("error" to e.message))
            return
        }
        // Uses the network manager's client when there is one, otherwise the one NetworkManager
        // gives.
        val client = networkManager?.client() ?: NetworkManager.client(this)
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                nativeFunctionsController.respond(message, mapOf("error" to e.message))
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after the body is read; a response without a body is
                // answered with a null body.
                val body = response.use { it.body?.string() }
                nativeFunctionsController.respond(
                    message,
                    mapOf("statusCode" to response.code.toString(), "body" to body)
                )
            }
        })
    }
}
