package com.selviren.mobile.sdk.core.util

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs the call without blocking the coroutine and gives its response; a failed call throws its
 * [IOException]. Cancelling the coroutine cancels the call.
 */
internal suspend fun Call.await(): Response {
    // The cancel hook is set before enqueue, so cancelling the coroutine at any point cancels the
    // call.
    return suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { cancel() }
        enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // An HTTP error status still resumes normally, since only transport failures
                // throw. The caller must close the response.
                continuation.resume(response)
            }

            override fun onFailure(call: Call, e: IOException) {
                continuation.resumeWithException(e)
            }
        })
    }
}
