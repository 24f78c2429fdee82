/*
 * Sets FLAG_SECURE on the hosting Activity's window while a view is attached, and clears it on
 * detach unless the window already had it. Both callbacks find the Activity by walking the context
 * chain. The window's own flag bit is stored in originalSecureFlag on the first attach and read on
 * detach. Nothing changes when isDebug is true or no Activity is found.
 */
package com.selviren.mobile.sdk.core.webview

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.Window
import android.view.WindowManager

internal class FlagSecureListener(
    private val isDebug: Boolean
) : View.OnAttachStateChangeListener {

    /**
     * Holds the secure flag value in the beginning to recover
     */
    private var originalSecureFlag: Int? = null

    /**
     * Masks out every other flag, so the result is either 0 or the FLAG_SECURE value itself.
     */
    private fun readSecureFlag(window: Window): Int {
        return window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE
    }

    private fun isSecureFlagSet(window: Window): Boolean {
        return readSecureFlag(window) != 0
    }

    override fun onViewAttachedToWindow(view: View) {
        // Walk up the ContextWrapper chain to find the hosting Activity
        val activity: Activity? = view.context.let {
            var context: Context = it
            var found: Activity? = null
            // The walk stops at the first Activity. A wrapper whose baseContext is itself, or a
            // context that is not a wrapper, ends it with null.
            while (true) {
                if (context is ContextWrapper) {
                    if (context is Activity) {
                        found = context
                        break
                    }
                    if (context != context.baseContext) {
                        context = context.baseContext
                        continue
                    }
                }
                break
            }
            found
        }

        if (activity != null && !isDebug) {
            val window = activity.window
            // Only the first attach records the state. A later attach, after this listener set the
            // flag, does not take it as the original.
            if (originalSecureFlag == null) {
                originalSecureFlag = readSecureFlag(window)
            }

            window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        // Walk up the ContextWrapper chain to find the hosting Activity
        val activity: Activity? = view.context.let {
            var context: Context = it
            var found: Activity? = null
            while (true) {
                if (context is ContextWrapper) {
                    if (context is Activity) {
                        found = context
                        break
                    }
                    if (context != context.baseContext) {
                        context = context.baseContext
                        continue
                    }
                }
                break
            }
            found
        }

        if (activity != null && !isDebug) {
            val window = activity.window

            // A null original means no attach stored a value, and the flag is still cleared. A
            // nonzero original leaves it set.
            if (originalSecureFlag == null || originalSecureFlag == 0) {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }
}
