package com.selviren.mobile.sdk.core.natives.delegates

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * A fragment without a view that starts an activity for its result on behalf of a listener, hands
 * the result to the listener and removes itself.
 */
class ActivityResultFragment : Fragment() {

    /**
     * Receives the result of the activity the fragment started.
     */
    interface ActivityResultFragmentListener {

        fun onActivityResult(resultCode: Int, data: Intent?)

        fun onActivityResultFailure(description: String)

        fun onStartedActivityForResult()
    }

    /**
     * Held weakly, so a listener with no other reference receives no result.
     */
    private var listener: ActivityResultFragmentListener? by WeakReferenceDelegate()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for another request code passes through and leaves the fragment in place.
        if (requestCode != REQUEST_CODE) {
            return
        }
        listener?.onActivityResult(resultCode, data)
        // Allows state loss because the result can arrive after the activity has saved its state,
        // when a plain commit would throw.
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    internal companion object {

        private const val REQUEST_CODE = 61001

        private const val TAG = "ActivityResultFragment"

        /**
         * Starts [intent] from [activity] and hands its result to [listener]; a failure to start
         * reaches the listener too.
         */
        fun startActivityForResult(
            activity: FragmentActivity,
            intent: Intent,
            listener: ActivityResultFragmentListener
        ): Boolean {
            return try {
                val fragment = ActivityResultFragment()
                fragment.listener = listener
                // The fragment must be attached at once, since it cannot start an activity for a
                // result before it is added.
                activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNow()
                fragment.startActivityForResult(intent, REQUEST_CODE)
                listener.onStartedActivityForResult()
                true
            } catch (e: Throwable) {
                listener.onActivityResultFailure("Failed to start the activity for its result: ${e.message}")
                false
            }
        }
    }
}
