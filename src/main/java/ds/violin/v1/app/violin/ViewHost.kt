/*
 * Shared behaviour of activity and fragment hosts. Child hosts form a tree in violins, each
 * pointing back through violin, and hidden and visible changes, back presses and events are passed
 * down it. A host also finds and inflates views, shows dialogs by tag, asks for runtime
 * permissions and finishes its activity with a result. Permission completions wait in the
 * process-wide Permissions object under request codes, and the host's permission-result callback
 * must hand them to Permissions.deliver, as ViolinFragment does. violinActivity is cast to both
 * Activity and Context, so it must be both.
 */
package ds.violin.v1.app.violin

import android.app.Activity
import android.app.DialogFragment
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ds.violin.v1.activity.api.ViolinActivity
import java.io.Serializable

/**
 * A screen part: every activity (through ViolinActivity) and every fragment (through
 * ViolinFragment). Child hosts are kept in [violins] by screen name.
 */
interface ViewHost {

    var violinActivity: ViolinActivity

    var rootView: View?

    val themeId: Int?

    var violin: ViewHost?

    val violins: HashMap<String, ViewHost>

    /**
     * Every callback here receives each event passed to dispatchEvent, before any child host does.
     */
    val callbacks: Map<String, ViolinCallback>

    /** False until the first [onRefresh] has run its one-time work. */
    var isInitialized: Boolean

    var screenName: String

    val layoutId: Int?

    /** Binds the views; subclasses guard one-time work with `!isInitialized` and call super last. */
    fun onRefresh() {
        // ViolinFragment.resumeViolin reads this flag, and until it is true each ready resume is
        // treated as a first start.
        isInitialized = true
    }

    fun onViolinStart() {
    }

    fun restoreValue(value: Serializable?) {
    }

    fun updateHidden(hidden: Boolean) {
        for (child in violins.values) child.updateHidden(hidden)
    }

    fun updateVisible(visible: Boolean) {
        for (child in violins.values) child.updateVisible(visible)
    }

    /** True while the host may act on its views. */
    fun checkState(): Boolean = !(violinActivity as Activity).isFinishing

    /** True when a child host consumed the back press. */
    fun consumeBack(): Boolean = violins.values.any { it !== this && it.consumeBack() }

    /**
     * Returns null before rootView is set, or when no view under it has the id.
     */
    fun findViewById(id: Int): View? = rootView?.findViewById(id)

    /**
     * It inflates with the activity as context, so views take the activity's theme.
     */
    fun inflateView(id: Int, container: ViewGroup?, attachToRoot: Boolean): View =
            LayoutInflater.from(violinActivity as Context).inflate(id, container, attachToRoot)

    /**
     * Returns the dialog shown under [tag] (a show still pending included), creating and showing one
     * of [dialogClass] if none is; its show runs on a later pass, after the caller has set it up.
     */
    fun showDialog(dialogClass: Class<*>, tag: String): DialogFragment {
        val manager = (violinActivity as Activity).fragmentManager
        // Running queued commits first means a dialog whose show was committed but not yet run is
        // found by its tag and not shown twice.
        manager.executePendingTransactions()
        val shown = manager.findFragmentByTag(tag) as DialogFragment?
        if (shown != null) return shown
        // dialogClass must be a DialogFragment with a public no-argument constructor; otherwise
        // this line throws.
        val dialog = dialogClass.newInstance() as DialogFragment
        dialog.show(manager, tag)
        return dialog
    }

    fun dispatchEvent(code: Int, arg: Int, obj: Any?) {
        // Callbacks go first, then each child recursively; the self check stops a host listed
        // among its own children from looping. With HashMap order, siblings get the event in no
        // fixed order.
        for (callback in callbacks.values) callback.onViolinEvent(code, arg, obj)
        for (child in violins.values) if (child !== this) child.dispatchEvent(code, arg, obj)
    }

    fun bindViolin(violin: ViewHost) {
        // Hosts are keyed by screenName, so a second host with the same name replaces the first in
        // the map, though the first keeps its parent link.
        violins[violin.screenName] = violin
        violin.violin = this
    }

    fun unbindViolin(violin: ViewHost) {
        // Only this exact host is removed, so unbinding a host that was already replaced under its
        // name leaves the replacement bound.
        if (violins[violin.screenName] === violin) violins.remove(violin.screenName)
        if (violin.violin === this) violin.violin = null
    }

    fun requestPermissions(permissions: Array<String>) {
        // The joined names serve as the id, and the completion ignores the outcome.
        checkPermissions(permissions.joinToString(), permissions) { _, _ -> }
    }

    /** Runs [onAgreed] once the permission named [permissionPackId] is granted. */
    fun requirePermission(permissionPackId: String, onAgreed: () -> Unit) {
        // The permission id doubles as the one permission asked for. onAgreed runs now if it is
        // granted, or later only if every result is granted; an empty result array, which Android
        // gives for a cancelled request, runs nothing.
        val granted = checkPermissions(permissionPackId, arrayOf(permissionPackId)) { _, results ->
            if (results.isNotEmpty() && results.all { it == PackageManager.PERMISSION_GRANTED }) onAgreed()
        }
        if (granted) onAgreed()
    }

    /** True if all are granted; otherwise asks for the missing ones and reports to [completion]. */
    fun checkPermissions(permissionPackId: String, permissions: Array<String>,
                         completion: (Array<String>, IntArray) -> Unit): Boolean {
        val activity = violinActivity as Activity
        // Only the missing permissions are requested; for example, three asked with one already
        // granted requests two.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
        // When nothing is missing, completion is never called and the true return is the only
        // answer.
        if (missing.isEmpty()) return true
        // The code links the system's answer back to this completion through Permissions.deliver.
        val code = Permissions.add(completion)
        // The smart cast makes this the fragment's own request, so the answer comes to the
        // fragment's result callback rather than the activity's.
        if (this is Fragment) requestPermissions(missing, code)
        else ActivityCompat.requestPermissions(activity, missing, code)
        return false
    }

    /** Finishes the host activity, handing [result] back as its "transport-data". */
    fun goBack(result: Serializable? = null) {
        val activity = violinActivity as Activity
        // Without a result, the activity ends with its default result, RESULT_CANCELED.
        if (result != null) activity.setResult(Activity.RESULT_OK, Intent().putExtra("transport-data", result))
        activity.finish()
    }

    interface ViolinCallback {
        fun onViolinEvent(code: Int, arg: Int, obj: Any?)
    }

    /** Completions of permission requests in flight, by request code. */
    object Permissions {
        /**
         * Shared by all hosts in the process; an entry leaves only when deliver is called with its
         * code.
         */
        private val pending = HashMap<Int, (Array<String>, IntArray) -> Unit>()
        private var nextCode = 0x7100

        @JvmStatic
        fun add(completion: (Array<String>, IntArray) -> Unit): Int {
            val code = nextCode
            // Codes cycle through 0x7100 to 0x7fff, which is 3840 values; after wrapping, a code
            // still waiting is overwritten.
            nextCode = if (nextCode == 0x7fff) 0x7100 else nextCode + 1
            pending[code] = completion
            return code
        }

        /** Runs and forgets the completion stored for [code]; false if there was none. */
        @JvmStatic
        fun deliver(code: Int, permissions: Array<String>, results: IntArray): Boolean {
            // A code not issued here, or already delivered, returns false without calling
            // anything.
            val completion = pending.remove(code) ?: return false
            completion(permissions, results)
            return true
        }
    }
}
