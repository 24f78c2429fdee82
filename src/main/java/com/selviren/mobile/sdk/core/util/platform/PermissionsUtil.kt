package com.selviren.mobile.sdk.core.util.platform

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsResultCallback

/**
 * Asks the user for runtime permissions from an activity.
 */
internal object PermissionsUtil {

    /**
     * Asks for the [permissions] not granted yet and tells [callback] whether all are granted.
     * The request runs through a fragment without a view, so the activity needs to be a
     * [FragmentActivity]; from another activity the permissions count as refused.
     *
     * @param component the component asking, which the log lines name
     */
    fun requestPermissions(
        component: SdkComponent?,
        activity: Activity,
        permissions: Array<String>,
        callback: PermissionsResultCallback
    ) {
        // Only permissions not yet granted are asked for. When all are granted, the callback
        // answers at once without a fragment.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.onResult(true)
            return
        }
        val logger = component ?: this
        // The fragment needs a support fragment manager, which only a FragmentActivity has.
        if (activity !is FragmentActivity) {
            logger.logError("Cannot ask for permissions from ${activity.javaClass.name}, it is not a FragmentActivity.")
            callback.onResult(false)
            return
        }
        try {
            val fragment = PermissionsFragment()
            fragment.callback = callback
            // commitNow attaches the fragment synchronously, because asking for permissions from
            // an unattached fragment throws.
            activity.supportFragmentManager.beginTransaction().add(fragment, PermissionsFragment.TAG).commitNow()
            fragment.requestPermissions(missing.toTypedArray(), PermissionsFragment.REQUEST_CODE)
        } catch (e: Throwable) {
            logger.logError("Failed to ask for permissions: ${e.message}")
            callback.onResult(false)
        }
    }
}

/**
 * A fragment without a view that receives the answer to a permission request, hands it to its
 * callback and removes itself.
 */
internal class PermissionsFragment : Fragment() {

    var callback: PermissionsResultCallback? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the answer to this fragment's own request code is handled.
        if (requestCode != REQUEST_CODE) {
            return
        }
        // An empty result means the request was interrupted, which counts as refused.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        callback?.onResult(granted)
        // Removal allows state loss, since the answer can arrive after the activity's state is
        // saved.
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    companion object {
        const val TAG = "PermissionsFragment"
        /**
         * Fragment request codes must fit in the lower 16 bits, and 61002 does.
         */
        const val REQUEST_CODE = 61002
    }
}
